package com.evririo.lockscreen.launcher2;

import static org.junit.Assert.assertNotNull;

import com.evririo.lockscreen.LockerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShortcutPanelTest {

    @Test
    public void probe() {
        LockerActivity locker = Robolectric.buildActivity(LockerActivity.class).setup().get();
        assertNotNull(LockerActivity.getPanelsHelper());
    }
}
