package com.evririo.lockscreen.settings;

import android.content.Context;

import com.evririo.lockscreen.dialog.RefreshHelper;

/**
 * App-wide settings that follow the server's version values.
 */
public class AppSettings {

    /**
     * Called when the latest or minimal version changed: the user's answer to the upgrade dialog
     * was about the old version, so it is cleared and the dialog may ask again.
     */
    public static void update(Context context) {
        RefreshHelper.setUserClickedUpgradeDialog(context, false);
    }
}
