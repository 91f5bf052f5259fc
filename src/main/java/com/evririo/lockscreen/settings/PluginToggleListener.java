/*
 * Turns a plugin on or off from its switch, whose tag must be the PluginItem. Switching on is
 * refused when DrawerLimitDialog reports no room for another drawer: the limit dialog is shown,
 * the switch is turned back off and the item disabled. Switching off always goes through.
 */
package com.evririo.lockscreen.settings;

import android.widget.CompoundButton;

import com.evririo.lockscreen.plugincontroller.DrawerLimitDialog;

class PluginToggleListener implements CompoundButton.OnCheckedChangeListener {
    final PluginSettingActivity.PluginSettingHost host;

    PluginToggleListener(PluginSettingActivity.PluginSettingHost host) {
        this.host = host;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        DrawerLimitDialog drawerLimit = DrawerLimitDialog.getInstance();
        PluginSettingActivity.PluginItem item = (PluginSettingActivity.PluginItem)buttonView.getTag();
        
        if (!drawerLimit.canAddDrawer(host.settingActivity) && isChecked) {
            drawerLimit.showTooManyDrawersDialog(host.settingActivity);
            // If this listener is attached to the button, setChecked(false) calls back in with
            // isChecked false, which only disables the item again.
            buttonView.setChecked(false);
            item.setEnabled(false);
        }
        else
            item.setEnabled(isChecked);
    }
}
