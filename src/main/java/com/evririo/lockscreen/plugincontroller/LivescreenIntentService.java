/*
 * Applies a configuration broadcast's extras to each plugin's stored settings, then passes the
 * same intent to the battery listener. onHandleIntent walks the application's plugins. For each
 * one, applyPluginSettings reads four string extras keyed by that plugin's setting key.
 * applyPluginSettingValues then writes them through one editor that is committed at the end. An
 * enabled-state extra overrides a state the user set last only when the enforcing extra is "true".
 */
package com.evririo.lockscreen.plugincontroller;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.searchwidget.BatteryListener;
import com.evririo.lockscreen.settings.PluginSettingActivity;
import com.evririo.lockscreen.statistics.AnalyticsTracker;
import com.brilerex.plugin.urls.PluginPrefKeys;

public class LivescreenIntentService extends IntentService {
    private static final String TAG = LivescreenIntentService.class.getSimpleName();

    public LivescreenIntentService() {
        super(TAG);
    }

    private void applyPluginSettings(Intent intent, ILockScreenPlugin plugin, SharedPreferences prefs) {
        String packageName = PluginPrefKeys.getPluginSettingKey(new PluginSettingActivity.PluginItem(this, plugin));

        // A plugin whose keys are absent from the intent gets nulls here, and with all four null
        // it is left untouched.
        String isEnforcingContentAsStr = intent.getStringExtra(String.format("is_enforcing_%s", packageName));
        String isEnabled = intent.getStringExtra(String.format("is_%s_enabled", packageName));
        String isEnabledInSetting = intent.getStringExtra(PluginPrefKeys.getUserEnabledKeyFormat(packageName));
        String isVisibleInSetting = intent.getStringExtra(String.format("is_%s_visible", packageName));
        
        applyPluginSettingValues(isEnforcingContentAsStr, isEnabled, isEnabledInSetting, isVisibleInSetting, plugin, prefs, packageName);
    }

    private void applyPluginSettingValues(String isEnforcingContentAsStr, String isEnabled,
                                          String isEnabledInSetting, String isVisibleInSetting,
                                          ILockScreenPlugin plugin, SharedPreferences prefs, String packageName) {
        Log.d(TAG, "plugin: " + plugin.getName());
        Log.d(TAG, "isEnforcingContentAsStr: " + isEnforcingContentAsStr);
        Log.d(TAG, "isEnabled: " + isEnabled);
        Log.d(TAG, "isEnabledForUser in setting screen: " + isEnabledInSetting);
        Log.d(TAG, "isVisibleInSetting: " + isVisibleInSetting);

        // Nothing is written, not even the removal of the user-enabled key below, unless at least
        // one of the four extras was sent.
        if (isEnforcingContentAsStr != null || isEnabled != null || isEnabledInSetting != null
                || isVisibleInSetting != null) {
            boolean isEnforcingContent = false;
            if (isEnforcingContentAsStr != null) {
            	// Boolean.valueOf yields true only for "true" in any case, so values such as "yes"
            	// or "1" mean not enforcing.
            	isEnforcingContent = Boolean.valueOf(isEnforcingContentAsStr);
            }

            SharedPreferences.Editor editor = prefs.edit();
            try {

                if (isEnabled != null) {
                    boolean pluginEnabled = Boolean.valueOf(isEnabled);

                    // Unless enforced, a state last set by the user is not overridden by the configuration.
                    String useEnabledKey = PluginPrefKeys.getPackageEnabledKeyForUser(plugin);
                    // The package-level user flag is read first, and the plugin-level flag only
                    // when that one is false; useEnabledKey ends up naming whichever flag was read
                    // last.
                    boolean isLastSetByUser = prefs.getBoolean(useEnabledKey, false);
                    if (!isLastSetByUser) {
                        useEnabledKey = PluginPrefKeys.getPluginEnabledKeyForUser(plugin);
                        isLastSetByUser = prefs.getBoolean(useEnabledKey, false);
                    }
                    Log.d(TAG, "isLastSetByUser: " + isLastSetByUser);
                    // Example: with enforcing "false" and a user flag set, the stored state stays.
                    // With enforcing "true", the state is saved and the flag named by
                    // useEnabledKey is reset. That is the package-level flag when it was true, and
                    // the plugin-level flag otherwise.
                    if (isEnforcingContent || !isLastSetByUser) {
                        PluginSettingActivity.savePluginState(this, plugin, pluginEnabled, false);
	                    AnalyticsTracker stats = LockerActivity.getStatistics();
	    	            String packName = plugin.getPackageName(0);
	    	            // Plugins with no package name at index 0 are reported to analytics under
	    	            // "Add new".
	    	            if (null == packName) {
	    	            	packName = "Add new";
	    	            }
	    	            if (stats != null) {
	    	                stats.trackPluginActiveByConfiguration(packName, pluginEnabled);
	    	            }
	    	            
                    	// Reset flag
                        editor.putBoolean(useEnabledKey, false);
                    }
                }

                if (isEnabledInSetting != null) {
                    boolean isEnabledForUser = Boolean.valueOf(isEnabledInSetting);
                    editor.putBoolean(PluginPrefKeys.getUserEnabledKeyForPlugin(plugin), isEnabledForUser);
                } else {
                    // When this block runs without a user-enabled extra, any stored value is
                    // cleared rather than kept.
                    editor.remove(PluginPrefKeys.getUserEnabledKeyForPlugin(plugin));
                }

                
                if (isVisibleInSetting != null) {
                    boolean isVisible = Boolean.parseBoolean(isVisibleInSetting);
                    editor.putBoolean(String.format("is_%s_visible", packageName), isVisible);
                }
            } finally {
                // Committing in finally also writes the edits made before any exception; the
                // synchronous commit runs on the IntentService worker thread.
                editor.commit();
            }

        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        LockscreenApp application = LockscreenApp.getInstance();
        for (ILockScreenPlugin plugin : application.getPlugins()) {
            applyPluginSettings(intent, plugin, prefs);
        }

        // The battery listener sees the intent only after every plugin's preferences were
        // committed.
        BatteryListener.handleIntent(intent, application.getContext());
    }
}
