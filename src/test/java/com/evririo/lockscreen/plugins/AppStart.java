package com.evririo.lockscreen.plugins;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.location.LockscreenCache;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.ViewCache;
import com.evririo.lockscreen.ui.listpager.ScrollingContainerView;
import com.evririo.lockscreen.ui.slider.SliderView;
import com.seldedex.lockscreen.LockscreenMainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the program as its user does, from the launcher activity, whose first run builds the
 * lock screen application and its plugins, after the singletons and caches of the last test are
 * dropped (and then the location cache's fix and listeners). The lock screen's drawers are then
 * worked with a finger on its surface.
 */
public final class AppStart {

    private AppStart() {
    }

    public static LockscreenApp launch() throws Exception {
        CoreTestSupport.resetSingletons();
        Robolectric.buildActivity(LockscreenMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ReflectionHelpers.setField(LockscreenCache.getInstance(), "lastLocation", null);
        ReflectionHelpers.setField(LockscreenCache.getInstance(), "locationAvailable", false);
        ((Set<?>) ReflectionHelpers.getField(LockscreenCache.getInstance(), "listeners")).clear();
        return LockscreenApp.getInstance();
    }

    /**
     * The lock screen, once its deferred start (a background task) has handed the drawers the
     * activity; the activities started until then are left out.
     */
    public static ActivityController<LockerActivity> lockScreen() throws Exception {
        ActivityController<LockerActivity> locker = Robolectric.buildActivity(LockerActivity.class, Lockscreen.getLaunchLockscreenIntent()).setup();
        assertTrue(CoreTestSupport.await(() -> ((AtomicBoolean) ReflectionHelpers.getField(locker.get(), "resumed")).get()));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return locker;
    }

    /**
     * Drags the plugin's tab across the surface and draws frames until its drawer is open.
     * @return the top left corner of the drawer's content on the surface
     */
    public static Point openDrawer(SurfaceView surface, ILockScreenPlugin plugin) throws Exception {
        SliderView tab = null;
        for (SliderView each : new ArrayList<SliderView>(ReflectionHelpers.<List<SliderView>>getField(LockerActivity.getSliderPanel(), "mChilds"))) {
            tab = each.getPlugin() == plugin ? each : tab;
        }
        int direction = tab.getSide() == SliderView.Side.Left ? 1 : -1;
        int x = tab.getX() + direction * 2;
        int y = tab.getY() + tab.getHandleHeight() / 2;
        long down = SystemClock.uptimeMillis();
        touch(surface, down, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 5; step++) {
            touch(surface, down, MotionEvent.ACTION_MOVE, x + direction * step * 20, y);
        }
        touch(surface, down, MotionEvent.ACTION_UP, x + direction * 100, y);
        SliderView opened = tab;
        // the frame that ends the slide lays out the drawer's content too
        assertTrue(CoreTestSupport.await(() -> {
            frame(surface);
            return opened.isExpanded();
        }));
        int left = direction > 0 ? tab.getX() + tab.getHandleWidth() - tab.getContentSize().width : tab.getX() - tab.getHandleWidth();
        return new Point(left, tab.getY() + tab.getHandleHeight());
    }

    /** Draws a frame of the surface, as its draw thread does; true while something moves. */
    public static boolean frame(SurfaceView surface) {
        return surface.getDrawController().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
    }

    /** A finger's tap near the top of the list's row in the open drawer (the list not scrolled). */
    public static void tapRow(SurfaceView surface, Point content, ScrollingContainerView list, int index) {
        ViewCache rows = ReflectionHelpers.getField(ReflectionHelpers.getField(list, "adapterView"), "viewCache");
        int top = 0;
        for (int i = 0; i < index; i++) {
            top += rows.getCachedView(i).getHeight();
        }
        tap(surface, content.x + 20, content.y + top + 10);
    }

    /** A finger's tap on the surface at (x, y). */
    public static void tap(SurfaceView surface, int x, int y) {
        long down = SystemClock.uptimeMillis();
        touch(surface, down, MotionEvent.ACTION_DOWN, x, y);
        touch(surface, down, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(SurfaceView surface, long down, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        surface.dispatchTouchEvent(event);
        event.recycle();
    }
}
