/*
 * Handles the broadcast that SaveImageTask sends after saving a background: it reports the choice
 * to AnalyticsTracker and makes the light theme reload its USER_BACKGROUND image.
 */
package com.evririo.lockscreen.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.statistics.AnalyticsTracker;
import com.evririo.lockscreen.theme.ThemeImageType;

public class BackgroundReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared ignoring case, and any other action does nothing.
        if (intent.getAction().equalsIgnoreCase("intent_action_save_background")) {
            AnalyticsTracker.getInstance(context).reportUserBackgroundSelected(true);
            LockscreenApp.getLightTheme().reloadImage(ThemeImageType.USER_BACKGROUND);
        }
    }
}
