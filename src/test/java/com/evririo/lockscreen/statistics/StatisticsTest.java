package com.evririo.lockscreen.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;

import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.PreferencesActivity;
import com.evririo.lockscreen.lib.R;
import com.seldedex.lockscreen.LockscreenMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private static void click(PreferencesActivity preferences, int keyRes) {
        Preference preference = preferences.findPreference(preferences.getString(keyRes));
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAV3")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void settingsEventsGoToAnalyticsThePartnerLogAndTheAllowedLocalStore() throws Exception {
        CoreTestSupport.resetSingletons();
        Activity main = Robolectric.buildActivity(LockscreenMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent lockScreen = shadowOf(main).getNextStartedActivity();
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        assertTrue(logged("&t=appview"));

        // reverting the background is a partner event; the local store is off by default
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
        click(preferences, R.string.setting_theme_revert_original_background_key);
        Intent partner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("LOG_PARTNER_EVENT", partner.getAction());
        assertEquals("Personal background setting", partner.getStringExtra("partnerEventName"));
        assertEquals("revert", ((Map<?, ?>) partner.getSerializableExtra("partnerMap")).get("Action"));
        click(preferences, R.string.setting_advanced_key);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("empty", EventStatistics.getInstance().getEvents());

        // the server's config allows the local store
        preferences.sendBroadcast(new Intent("action_config_changed").putExtra("is_user_acitivty_report_allowed", "true"));
        ShadowLooper.idleMainLooper();
        click(preferences, R.string.setting_advanced_key);
        assertTrue(CoreTestSupport.await(() -> EventStatistics.getInstance().getEvents()
                .equals("Application setting:Advanced setting:Open settings")));

        // feed impressions from the lock screen reach the same store
        Robolectric.buildActivity(LockerActivity.class, lockScreen).setup();
        FeedImpressionCache.getInstance().offer("http://feed.example/1");
        assertTrue(CoreTestSupport.await(() -> EventStatistics.getInstance().getEvents()
                .endsWith(",Plugin actions:Feed impression:http://feed.example/1")));
    }
}
