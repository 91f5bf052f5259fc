package com.evririo.lockscreen.plugins.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.LocalServer;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.WithLocalServer;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.AppStart;
import com.evririo.lockscreen.plugins.ShadowEndpoints;
import com.evririo.lockscreen.settings.PluginSettingActivity;
import com.evririo.lockscreen.ui.gesture.GestureHost;
import com.evririo.lockscreen.ui.listpager.ScrollingContainerView;
import com.evririo.lockscreen.utils.AppUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEndpoints.class)
public class AppPluginTest extends WithLocalServer {

    private static final String WALL = "{\"ads\":["
            + "{\"rating\":{\"score\":4.5,\"image\":\"\"},\"clickURL\":\"%1$s/click/1\","
            + "\"images\":{\"72x72\":\"\"},\"title\":\"Chess Club\",\"caption\":\"Play chess\"},"
            + "{\"rating\":{\"score\":3,\"image\":\"\"},\"clickURL\":\"%1$s/click/2\","
            + "\"images\":{\"72x72\":\"%1$s/thumb/%2$d/2.png\"},\"title\":\"Notes\",\"caption\":\"Write things down\"}],"
            + "\"batchImpressionsRequest\":{\"postURL\":\"%1$s/impressions\",\"requestBody\":\"ids=1,2\"}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private AppPlugin plugin;

    @Before
    public void setUp() throws Exception {
        server.answer("/ads", 200, String.format(WALL, LocalServer.BASE, System.nanoTime()));
        server.answer("/impressions", 200, "ok");
        plugin = AppStart.launch().getAppPlugin();
        PluginSettingActivity.savePluginState(app, plugin, true, true);
    }

    private ScrollingContainerView list() {
        return (ScrollingContainerView) plugin.getChild(0, LockerActivity.LayoutMode.Slider);
    }

    @Test
    public void appDrawerLoadsTheWallShowsTheAppsAndOpensTheTappedOne() throws Exception {
        // the first slide onto the drawer starts the load
        plugin.onSlide(0);
        assertTrue(CoreTestSupport.await(() -> list().getAdapter() != null));

        String token = AppUtils.getMetaData(app).getString("ocm-access-token");
        String query = server.requests("/ads").get(0).uri;
        assertTrue(query, query.contains("applicationId=" + AppUtils.getMetaData(app).getInt("ocm-application-id")));
        assertTrue(query, query.contains("accessToken=" + token));
        assertTrue(query, query.contains("count=10"));

        View row = list().getAdapter().getView(1, null, null);
        assertEquals("Notes", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Write things down", ((TextView) row.findViewById(R.id.description)).getText().toString());
        assertEquals(3f, ((RatingBar) row.findViewById(R.id.rating)).getRating(), 0.01f);
        assertEquals(View.VISIBLE, row.findViewById(R.id.image).getVisibility());
        assertEquals(1, server.await("/2.png", 1).size());
        // an app without a thumbnail hides the image, and the row shows it again when reused
        View first = list().getAdapter().getView(0, null, null);
        assertEquals(View.GONE, first.findViewById(R.id.image).getVisibility());
        assertEquals(View.VISIBLE, list().getAdapter().getView(1, first, null).findViewById(R.id.image).getVisibility());

        // shown: the batch impression is posted
        plugin.onScreenDisplayStatusChange(0, true);
        assertEquals(1, server.await("/impressions", 1).size());
        assertEquals("POST", server.requests("/impressions").get(0).method);
        assertEquals("ids=1,2", server.requests("/impressions").get(0).body);

        // a tap on the row opens the app's click URL
        tap(row);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(LocalServer.BASE + "/click/2", opened.getDataString());

        // pull-to-refresh loads the wall again
        plugin.refresh();
        assertEquals(2, server.await("/ads", 2).size());
    }

    @Test
    public void appSettingsSetTheIntervalAndRefreshNow() throws Exception {
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        TextView interval = settings.findViewById(R.id.plugin_interval_text);
        assertEquals("15 m", interval.getText().toString());

        settings.findViewById(R.id.plugin_interval).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(2);
        assertEquals(60, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt(app.getString(R.string.app_update_interval_key), 0));
        assertEquals("60 m", interval.getText().toString());
        // the app refresh is rescheduled to the new interval
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        assertEquals(0, server.requests("/ads").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(CoreTestSupport.await(() -> list().getAdapter() != null));

        settings.findViewById(R.id.plugin_settings_btn_refresh).performClick();
        assertEquals(app.getString(R.string.app_has_been_refreshed), ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.await("/ads", 2).size());
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        ((GestureHost<?>) view).onTouchEvent2(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ((GestureHost<?>) view).onTouchEvent2(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
