/*
 * Handles the refresh button on the Twitter settings screen: an update is requested only when the
 * user is signed in and the network is connected, and a short toast always follows, saying the
 * feed was refreshed, that refresh failed, or that sign-in is needed.
 */
package com.evririo.lockscreen.plugins.twitter;

import android.view.View;
import android.widget.Toast;

import com.evririo.lockscreen.lib.R;
import com.brilerex.plugin.network.NetworkChecker;

class RefreshClickListener implements View.OnClickListener {
    final TwitterSettingsActivity activity;

    RefreshClickListener(final TwitterSettingsActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(final View v) {
        // Connectivity is read before the sign-in check, so it is queried even for signed-out
        // users.
        final boolean isConnected =
            NetworkChecker.getInstance().isConnected(activity.getApplicationContext());
        String statusMessage;
        if (activity.plugin.isAuthorized()) {
            if (isConnected) {
                activity.plugin.update(0, true);
                statusMessage = activity.getApplicationContext().getString(
                        R.string.twitter_has_been_refreshed);
            } else {
                statusMessage = activity.getApplicationContext().getString(
                        R.string.plugin_settings_failed_to_refresh_message);
            }
        } else {
            statusMessage = activity.getApplicationContext().getString(
                    R.string.plugin_settings_sign_in_message);
        }
        Toast.makeText(activity.getApplicationContext(), statusMessage, Toast.LENGTH_SHORT).show();
    }
}
