package com.evririo.lockscreen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.PreferencesActivity;
import com.evririo.lockscreen.launcher2.TelephonyProvider;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.search.SearchWidgetActivity;
import com.evririo.lockscreen.searchwidget.BatteryListener;
import com.evririo.lockscreen.searchwidget.SearchWidget;
import com.evririo.lockscreen.settings.PluginSettingActivity;
import com.evririo.lockscreen.settings.ShortcutSettingsActivity;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.effect.OpacityEffect;
import com.evririo.lockscreen.ui.effect.ScaleEffect;
import com.evririo.lockscreen.ui.slider.SliderPanel;
import com.evririo.lockscreen.ui.slider.SliderView;
import com.evririo.lockscreen.ui.util.LockerDialog;
import com.evririo.lockscreen.ui.widget.BaseWidget;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The lock screen's jobs, driven from LockerActivity by touch events on its surface. The test
 * plays the system's part: it reports the surface size through the holder's callbacks and draws
 * the frames that the draw thread would draw.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockOverlayTest {

    private Application app;
    private LockerActivity locker;
    private SurfaceView surface;
    private UnlockOverlay overlay;
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
    private long downTime;

    @Before
    public void startLockScreen() throws Exception {
        CoreTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        Lockscreen.init(app);
        showLockScreen();
        frame();
    }

    private void showLockScreen() {
        locker = Robolectric.buildActivity(LockerActivity.class).setup().get();
        surface = CoreTestSupport.showSurface(locker);
        overlay = surface.getDrawController();
    }

    @After
    public void stopSurface() {
        CoreTestSupport.hideSurface(surface);
    }

    private void frame() {
        overlay.draw(canvas);
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        surface.dispatchTouchEvent(event);
        event.recycle();
        frame();
    }

    /** A finger put down at the first point, moved through the others and lifted at the last. */
    private void swipe(int... xy) {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length - 2; i += 2) {
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /** Draws frames for the given time, as the draw thread does while something animates. */
    private void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            frame();
            Thread.sleep(16);
        }
    }

    /** Moves the held ring until it hovers over (x, y); the ring follows a third of its height above the finger. */
    private void dragRingTo(int x, int y) {
        BaseWidget ring = overlay.findChildById(R.id.widget_unlock_ring);
        int fingerY = y + ring.getHeight() / 3;
        for (int i = 0; i < 12; i++) {
            touch(MotionEvent.ACTION_MOVE, x, fingerY);
        }
    }

    private int ringY() {
        return overlay.findChildById(R.id.widget_unlock_ring).getY();
    }

    private Intent nextServiceWithAction(String action) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** The lock screen went to the back and the unlock was logged as a partner event. */
    private void assertUnlockedAndCounted() {
        assertTrue(shadowOf(locker).isTaskMovedToBack());
        assertFalse(LockerActivity.isShowing());
        Intent event = nextServiceWithAction("LOG_PARTNER_EVENT");
        assertNotNull(event);
        assertEquals("Unlock actions", event.getStringExtra("partnerEventName"));
    }

    @Test
    public void swipingTheUnlockHandleUnlocksAndIsCounted() {
        // The unlock handle rests on the right edge at the ring's height (the default direction).
        int y = ringY();
        swipe(315, y, 250, y, 200, y, 160, y);

        assertUnlockedAndCounted();
    }

    @Test
    public void droppingTheRingOnTheUnlockHandleUnlocks() throws Exception {
        int y = ringY();
        touch(MotionEvent.ACTION_DOWN, 160, y);
        settle(600);
        dragRingTo(312, y);
        touch(MotionEvent.ACTION_UP, 312, y + 40);

        assertUnlockedAndCounted();
    }

    @Test
    public void swipingTheRingerHandleCyclesTheRingerModeAndItsLabels() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        overlay.resetItemTexts();
        int y = ringY();

        touch(MotionEvent.ACTION_DOWN, 5, y);
        assertEquals(app.getString(R.string.sound_level_drag_to_vibrate), overlay.getPopupView().getText());
        touch(MotionEvent.ACTION_MOVE, 100, y);
        touch(MotionEvent.ACTION_UP, 160, y);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        touch(MotionEvent.ACTION_DOWN, 5, y);
        assertEquals(app.getString(R.string.sound_level_drag_to_mute), overlay.getPopupView().getText());
        touch(MotionEvent.ACTION_MOVE, 100, y);
        touch(MotionEvent.ACTION_UP, 160, y);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertFalse(shadowOf(locker).isTaskMovedToBack());
    }

    @Test
    public void draggingTheSettingsHandleDownOpensSettings() {
        // The settings icon sits in the top right corner; pulling it past twice its size opens
        // the settings.
        swipe(290, 30, 290, 80, 290, 140, 290, 140);

        Intent started = shadowOf(locker).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PreferencesActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("extra_is_from_launcher", true));
        assertFalse(LockerActivity.isShowing());
    }

    @Test
    public void theKeyDialogPassesBackOnAndEatsVolumeKeys() throws Exception {
        android.app.Dialog dialog = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof LockerDialog) {
                dialog = shown;
            }
        }
        assertNotNull(dialog);

        // Hold the ring over the Texts category until its page is in edit mode.
        touch(MotionEvent.ACTION_DOWN, 160, ringY());
        settle(600);
        BaseWidget texts = overlay.getChildStack().getCurrentPage().getChild(1);
        dragRingTo(texts.getX(), texts.getY());
        settle(600);
        touch(MotionEvent.ACTION_MOVE, texts.getX(), texts.getY() + 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        SwipePage page = overlay.getChildStack().getCurrentPage();
        assertEquals(R.id.panel_level_two_emails, page.getId());
        assertTrue(page.isInEditMode());

        // BACK reaches the activity, which leaves edit mode.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(page.isInEditMode());

        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void theRingOpensTheShortcutPagesLaunchesAndEditsThem() throws Exception {
        SwipePager pager = overlay.getChildStack();
        touch(MotionEvent.ACTION_DOWN, 160, ringY());
        settle(600);
        SwipePage shortcuts = pager.getCurrentPage();
        assertEquals(R.id.panel_shortcuts, shortcuts.getId());
        assertEquals(4, shortcuts.getChildCount());

        // Hovering the first category (Phone) opens its page; the category stays its overlay.
        BaseWidget phone = shortcuts.getChild(0);
        dragRingTo(phone.getX(), phone.getY());
        settle(600);
        SwipePage phonePage = pager.getCurrentPage();
        assertEquals(R.id.panel_level_two_telephone, phonePage.getId());
        assertTrue(phonePage.getOverlay() == phone);

        // Holding the ring over it for 3 s enters edit mode, which for the contacts opens their
        // settings.
        touch(MotionEvent.ACTION_MOVE, phone.getX(), phone.getY() + 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        Intent editor = shadowOf(locker).getNextStartedActivity();
        assertNotNull(editor);
        assertEquals(ShortcutSettingsActivity.class.getName(), editor.getComponent().getClassName());

        // Dropping the ring on it starts the category's own intent.
        touch(MotionEvent.ACTION_UP, phone.getX(), phone.getY() + 40);
        Intent started = shadowOf(locker).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_CALL_BUTTON, started.getAction());
    }

    @Test
    public void theLockIconShowsMissedCallsAsABadge() throws Exception {
        BaseWidget lock = overlay.findChildById(R.id.lock_child);
        int plainWidth = lock.getWidth();
        TelephonyProvider calls = Robolectric.setupContentProvider(TelephonyProvider.class, CallLog.AUTHORITY);
        ContentValues call = new ContentValues();
        call.put("number", "5550100");
        call.put("type", CallLog.Calls.MISSED_TYPE);
        call.put("new", 1);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        assertTrue(CoreTestSupport.await(() -> lock.getWidth() != plainWidth));
        calls.shutdown();
        // One badge (the calls) is 49 dp wide.
        assertEquals((int) (49 * app.getResources().getDisplayMetrics().density), lock.getWidth());
    }

    @Test
    public void theOverlayLaysOutTheWidgetsAndPassesTapsToTheSearchWidget() {
        BatteryListener.setEnabled(true, app);
        overlay.getTouchHandler().refresh();
        frame();
        SearchWidget search = null;
        for (com.evririo.lockscreen.searchwidget.BaseWidget widget : BatteryListener.getWidgets()) {
            if (widget.isEnabled() && !(widget instanceof SearchWidget)) {
                // The clock, date and battery are centred under each other.
                assertEquals(160, widget.getX());
                assertTrue(widget.getWidth() > 0);
            }
            if (widget instanceof SearchWidget) {
                search = (SearchWidget) widget;
            }
        }
        assertNotNull(search);
        assertTrue(search.getHeight() > 0);

        swipe(search.getX() + 20, search.getY() + 10, search.getX() + 20, search.getY() + 10);
        Intent started = shadowOf(locker).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SearchWidgetActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void draggingAPluginTabOpensItsScreenAndBackClosesIt() throws Exception {
        // The Twitter plug-in, switched on as its settings screen does, gets a side tab.
        ILockScreenPlugin twitter = LockscreenApp.getInstance().getTwitterPlugin();
        PluginSettingActivity.savePluginState(app, twitter, true, true);
        stopSurface();
        showLockScreen();
        final SliderPanel panel = overlay.getCornerView();
        assertTrue(CoreTestSupport.await(() -> {
            frame();
            return panel.getActiveChild() != null;
        }));
        SliderView tab = panel.getActiveChild();
        assertTrue(tab.getPlugin() == twitter);
        assertFalse(tab.isExpanded());

        int y = tab.getY() + tab.getHandleHeight() / 2;
        swipe(5, y, 60, y, 120, y, 180, y, 200, y);
        settle(400);
        assertTrue(tab.isExpanded());

        locker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle(400);
        assertTrue(tab.isCollapsed());
    }

    @Test
    public void keyframeEffectsInterpolateWithinTheirSpan() {
        final float[] scaleSet = new float[1];
        final int[] opacitySet = new int[1];
        BaseWidget item = new BaseWidget(app, 0) {
            @Override
            public boolean needsRedraw() {
                return false;
            }

            @Override
            public void onDraw(Canvas canvas) {
            }

            @Override
            public void onMeasure(int width, int height) {
            }

            @Override
            public void setScale(float value) {
                scaleSet[0] = value;
            }

            @Override
            public void setOpacity(int value) {
                opacitySet[0] = value;
            }
        };
        SwipePage page = new ContainerView(null, 0);
        // Halfway through the 0.0 to 0.2 span lands halfway between the two keyframes.
        new OpacityEffect(page).addKeyframe(0f, 0).addKeyframe(0.2f, 255).apply(0, item, 0.1f);
        assertEquals(127, opacitySet[0]);
        new ScaleEffect(page).addKeyframe(0f, 0.5f).addKeyframe(0.2f, 1f).apply(0, item, 0.1f);
        assertEquals(0.75f, scaleSet[0], 0.001f);
    }

}
