/*
 * Confirms the dialog for one plugin entry. When clicked, an RSS plugin passes the confirmation to
 * its feed's onDialogConfirmed, and every other plugin type ignores the click.
 */
package com.evririo.lockscreen.settings;

import android.content.DialogInterface;

class PluginDialogClickListener implements DialogInterface.OnClickListener {
    final PluginSettingActivity.PluginItem plugin;

    PluginDialogClickListener(final PluginSettingActivity.PluginItem plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (plugin.type == PluginSettingActivity.PluginItem.PluginInterfaceType.RSS) {
            plugin.rssFeed.onDialogConfirmed();
        }
    }
}
