/*
 * Handles the "action_config_changed" broadcast (matched ignoring case) and applies whether
 * user-activity events may be stored locally, through EventStatistics.setReportAllowed. Each
 * setting comes from an intent extra when that extra is non-empty, and otherwise from the plugin
 * customizer, which falls back to a string resource default.
 */
package com.evririo.lockscreen.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evririo.lockscreen.customization.CustomizationManager;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.PluginCustomizer;
import com.brilerex.plugin.urls.PluginPrefKeys;

public class UserActivityBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action != null && action.equalsIgnoreCase("action_config_changed")) {
            // EventStatistics.init must have run before this broadcast arrives, because the
            // instance returned here is dereferenced at the end.
            EventStatistics instance = EventStatistics.getInstance();
            PluginCustomizer pluginCustomizer = CustomizationManager.getInstance(context);

            String userActivityUrl = intent.getStringExtra("user_activity_url");
            if (PluginPrefKeys.isNullOrEmpty(userActivityUrl)) {
                pluginCustomizer.resolveString("user_activity_url",
                        context.getString(R.string.config_customization_user_actions_url_default_value));
            }

            String minEventsToReportArg =
                    intent.getStringExtra("user_activity_minimum_events_to_report");
            String minEventsToReportDefaultValue =
                    pluginCustomizer.resolveString(
                            "user_activity_minimum_events_to_report",
                            context.getString(R.string.config_customization_user_actions_min_events_to_report_default_value));
            int minEventsToReport = -1;
            if (!PluginPrefKeys.isNullOrEmpty(minEventsToReportArg)) {
                try {
                    minEventsToReport = Integer.parseInt(minEventsToReportArg);
                } catch (Exception ignore) {}
            }
            if (minEventsToReport == -1) {
                try {
                    minEventsToReport = Integer.parseInt(minEventsToReportDefaultValue);
                } catch (Exception ignore) {}
            }

            String isUserActivityGatheringAllowed =
                    intent.getStringExtra("is_user_acitivty_report_allowed");
            // The fallback is parsed with Boolean.valueOf, which yields true only for "true" in
            // any letter case, so any other text means not allowed.
            boolean isUserActivityGatheringAllowedDefaultValue = Boolean.valueOf(
                    pluginCustomizer.resolveString(
                            "is_user_acitivty_report_allowed",
                            context.getString(
                                    R.string.config_customization_user_actions_is_allowed)));
            boolean isAllowed = isUserActivityGatheringAllowedDefaultValue;
            if (!PluginPrefKeys.isNullOrEmpty(isUserActivityGatheringAllowed)) {
                // A non-empty extra overrides the fallback under the same parsing rule, so "yes"
                // yields false.
                isAllowed = Boolean.parseBoolean(isUserActivityGatheringAllowed);
            }

            instance.setReportAllowed(isAllowed);
        }
    }


}
