package com.evririo.lockscreen.settings;

import android.content.DialogInterface;

class PluginDialogClickListener implements DialogInterface.OnClickListener {
    final PluginSettingActivity.PluginItem state;

    PluginDialogClickListener(final PluginSettingActivity.PluginItem plugin) {
        this.state = plugin;
    }

    /**
     * Any button confirms. Only RSS plugins act on it, and other types ignore the click.
     */
    @Override
    public void onClick(final DialogInterface diMight, final int n) {
        if (state.type == PluginSettingActivity.PluginItem.PluginInterfaceType.RSS) {
            state.rssFeed.onDialogConfirmed();
        }
    }
}
