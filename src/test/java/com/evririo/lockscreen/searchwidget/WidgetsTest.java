package com.evririo.lockscreen.searchwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugincontroller.LivescreenIntentService;
import com.evririo.lockscreen.plugins.search.SearchProvider;
import com.evririo.lockscreen.plugins.search.SearchWidgetActivity;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.UnlockOverlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The widgets on the lock screen (clock, date, battery, search), drawn by the overlay's widget
 * host, and the search they open.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private Application app;
    private SharedPreferences prefs;
    private LockerActivity locker;
    private SurfaceView surface;
    private UnlockOverlay overlay;
    private ShadowLegacyCanvas lastFrame;

    @Before
    public void startLockScreen() throws Exception {
        CoreTestSupport.resetSingletons();
        // the default search provider is made once per process, and making it turns the search
        // widget on
        Field provider = SearchProvider.class.getDeclaredField("defaultProvider");
        provider.setAccessible(true);
        provider.set(null, null);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean(app.getString(R.string.setting_screen_widgets_battery_meter_enabled_key), true).commit();
        Lockscreen.init(app);
        Lockscreen.getInstance().setBrandAttribution(
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)),
                "Brand search", null);
        locker = Robolectric.buildActivity(LockerActivity.class).setup().get();
        surface = CoreTestSupport.showSurface(locker);
        overlay = surface.getDrawController();
    }

    @After
    public void stopSurface() {
        CoreTestSupport.hideSurface(surface);
    }

    /** The texts of one frame of the lock screen. */
    private List<String> frame() {
        shadowOf(Looper.getMainLooper()).idle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        overlay.draw(canvas);
        lastFrame = Shadow.extract(canvas);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < lastFrame.getTextHistoryCount(); i++) {
            texts.add(lastFrame.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private static <T extends BaseWidget> T widget(Class<T> type) {
        for (BaseWidget widget : BatteryListener.getWidgets()) {
            if (type.isInstance(widget)) {
                return type.cast(widget);
            }
        }
        return null;
    }

    private static Intent battery(int level, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
    }

    @Test
    public void enabledWidgetsShowInTheChosenSizeAndColour() {
        List<String> texts = frame();
        String day = android.text.format.DateFormat.format("EEE", System.currentTimeMillis()).toString();
        assertTrue(texts.contains(day));
        assertTrue(texts.contains(SearchProvider.getInstance(app).getHint()));
        assertTrue(texts.contains("Brand search"));

        float large = lastFrame.getDrawnTextEvent(0).paint.getTextSize();
        prefs.edit().putBoolean(app.getString(R.string.setting_screen_widgets_date_enabled_key), false)
                .putInt(app.getString(R.string.setting_screen_widget_clock_size_key), 100)
                .putInt(app.getString(R.string.setting_color_selection_key), Color.GREEN).commit();

        texts = frame();
        assertFalse(texts.contains(day));
        assertEquals(large / 2, lastFrame.getDrawnTextEvent(0).paint.getTextSize(), 0.01f);
        assertEquals(Color.GREEN, lastFrame.getDrawnTextEvent(0).paint.getColor());
    }

    @Test
    public void configurationSwitchesWidgetsUnlessTheUserDidOrItEnforces() {
        String date = app.getString(R.string.setting_screen_widgets_date_enabled_key);
        String battery = app.getString(R.string.setting_screen_widgets_battery_meter_enabled_key);
        String clock = app.getString(R.string.setting_screen_widgets_clock_enabled_key);
        prefs.edit().putBoolean(battery + "_byuser", true).putBoolean(clock + "_byuser", true).commit();
        Intent config = new Intent("action_config_changed")
                .putExtra("is_" + BatteryListener.buildPrefix("DateWidget") + "_enabled", "false")
                .putExtra("is_" + BatteryListener.buildPrefix("BatteryWidget") + "_enabled", "false")
                .putExtra("is_" + BatteryListener.buildPrefix("ClockWidget") + "_enabled", "false")
                .putExtra("is_enforcing_" + BatteryListener.buildPrefix("ClockWidget"), "true");

        Robolectric.buildIntentService(LivescreenIntentService.class, config).create().handleIntent();

        assertFalse(prefs.getBoolean(date, true));
        assertTrue(prefs.getBoolean(battery, false));
        assertFalse(prefs.getBoolean(clock, true));
        assertFalse(frame().contains("%"));
    }

    @Test
    public void batteryWidgetFollowsTheBatteryBroadcasts() {
        app.sendStickyBroadcast(battery(40, 0));
        assertTrue(frame().contains("40%"));

        app.sendStickyBroadcast(battery(75, BatteryManager.BATTERY_PLUGGED_AC));
        assertTrue(frame().contains("75%"));
    }

    @Test
    public void clockFollowsTheMinuteTick() {
        frame();
        String before = lastFrame.getDrawnTextEvent(0).text;
        assertTrue(before, before.endsWith("M"));
        // the next minute is drawn in the 24-hour format the user has just chosen
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        frame();

        String after = lastFrame.getDrawnTextEvent(0).text;
        assertFalse(after, after.endsWith("M"));
    }

    @Test
    public void tappingTheSearchWidgetSearchesWithTheProvidersUrl() {
        SearchWidget search = widget(SearchWidget.class);
        assertTrue(search.isEnabled());
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            MotionEvent event = MotionEvent.obtain(now, now, action, search.getX() + 40, search.getY() + 10, 0);
            surface.dispatchTouchEvent(event);
            event.recycle();
        }

        ShadowActivity.IntentForResult open = shadowOf(locker).getNextStartedActivityForResult();
        assertEquals(1769, open.requestCode);
        assertEquals(SearchWidgetActivity.class.getName(), open.intent.getComponent().getClassName());

        Activity searchBox = Robolectric.buildActivity(SearchWidgetActivity.class, open.intent).setup().get();
        EditText query = (EditText) searchBox.findViewById(R.id.search_box);
        assertEquals(SearchProvider.getInstance(app).getHint(), query.getHint().toString());
        query.setText("red shoes");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent results = shadowOf(searchBox).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, results.getAction());
        String url = results.getDataString();
        assertTrue(url, url.contains(Uri.encode("red shoes")));
        assertFalse(url.contains("__search_term__"));
    }
}
