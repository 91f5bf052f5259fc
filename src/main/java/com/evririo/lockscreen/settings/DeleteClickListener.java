/*
 * Handles the delete entry of the plugin list dialog. It ignores which item was chosen and hands
 * the stored activity, plugin and change listener to PluginDialogs.deletePlugin.
 */
package com.evririo.lockscreen.settings;

import android.app.Activity;
import android.content.DialogInterface;

final class DeleteClickListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final PluginSettingActivity.PluginItem plugin;
    final PluginDialogs.ChangeListener changeListener;

    DeleteClickListener(Activity activity, PluginSettingActivity.PluginItem plugin,
            PluginDialogs.ChangeListener changeListener) {
        this.activity = activity;
        this.plugin = plugin;
        this.changeListener = changeListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PluginDialogs.deletePlugin(activity, plugin, changeListener);
    }
}
