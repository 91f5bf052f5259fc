/*
 * Opens a plugin's settings when its row is tapped, looking the row up by position in the adapter
 * given at construction.
 */
package com.evririo.lockscreen.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

class PluginItemClickListener implements AdapterView.OnItemClickListener {
    final PluginSettingActivity outerActivity;
    final ListAdapter adapter;
    final PluginSettingActivity settingActivity;

    PluginItemClickListener(PluginSettingActivity outerActivity,
            ListAdapter adapter, PluginSettingActivity settingActivity) {
        this.outerActivity = outerActivity;
        this.adapter = adapter;
        this.settingActivity = settingActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Every adapter position must hold a PluginItem, or the cast throws ClassCastException.
        PluginSettingActivity.PluginItem item = (PluginSettingActivity.PluginItem) adapter.getItem(position);
        item.openSettings(settingActivity);
   
    }

}
