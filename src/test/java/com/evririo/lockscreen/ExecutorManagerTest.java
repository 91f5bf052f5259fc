package com.evririo.lockscreen;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExecutorManagerTest {

    @Test
    public void serialExecutorRunsWaitingTasksNewestFirst() throws Exception {
        final CountDownLatch gate = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(3);
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        ExecutorManager.INSTANCE.serialExecutor.execute(new Runnable() {
            public void run() {
                try { gate.await(); } catch (InterruptedException e) { }
            }
        });
        for (final String name : new String[] {"first", "second", "third"}) {
            ExecutorManager.INSTANCE.serialExecutor.execute(new Runnable() {
                public void run() { order.add(name); done.countDown(); }
            });
        }
        gate.countDown();
        done.await(5, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("third", "second", "first"), order);
    }
}
