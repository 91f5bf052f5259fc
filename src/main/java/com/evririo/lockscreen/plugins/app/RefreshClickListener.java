package com.evririo.lockscreen.plugins.app;

import android.view.View;
import android.widget.Toast;

import com.evririo.lockscreen.lib.R;
import com.brilerex.plugin.network.NetworkChecker;

/**
 * Click listener for the settings screen's refresh button. It checks network availability, asks
 * the plugin for a forced update when connected, and toasts the outcome.
 */
class RefreshClickListener implements View.OnClickListener {

    final AppSettingsActivity activity;

    RefreshClickListener(AppSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        String message = null;

        boolean isConnected = NetworkChecker.getInstance().isNetworkAvailable(activity.getApplicationContext());
        if (isConnected) {
            // Only queues a load, which is ignored if one is already running; the toast appears
            // before any result arrives.
            this.activity.plugin.update(0, true);
            message = activity.getApplicationContext().getString(R.string.app_has_been_refreshed);
        } else {
            message = activity.getApplicationContext().getString(R.string.plugin_settings_failed_to_refresh_message);
        }

        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
