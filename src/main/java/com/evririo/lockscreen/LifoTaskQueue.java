package com.evririo.lockscreen;

import java.util.concurrent.LinkedBlockingDeque;

final class LifoTaskQueue extends LinkedBlockingDeque<Runnable> {

    public boolean addFirstTask(Runnable e) {
        return super.offerFirst(e);
    }

    public Runnable takeFirstTask() {
        return super.removeFirst();
    }

    /**
     * this method used as part of runnable handling when someone is using
     * runnable(Executor.execute())
     */
    public boolean offer(Runnable e) {
        // ThreadPoolExecutor enqueues through offer and workers take from the head, so the newest
        // task runs first.
        return this.addFirstTask(e);
    }

    /**
     * removes and returns the first runnable of the queue.
     */
    public Runnable remove() {
        // removeFirst throws NoSuchElementException on an empty queue instead of returning null.
        return this.takeFirstTask();
    }
}
