package com.evririo.lockscreen.plugins.weather;

import android.content.Intent;
import android.provider.Settings;

import com.evririo.lockscreen.plugins.PluginViewFactory;
import com.evririo.lockscreen.ui.gesture.SelectionListener;
import com.evririo.lockscreen.ui.widget.BaseWidget;

/**
 * A tap on the "no location" placeholder opens the location settings while no location source is
 * on, and asks for the weather again otherwise.
 */
class NoLocationClickListener implements SelectionListener<BaseWidget> {

    final WeatherPlugin plugin;

    NoLocationClickListener(WeatherPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onSelect(Object obj) {
        if (PluginViewFactory.isLocationAvailable(plugin.getContext())) {
            plugin.update(0, true);
        } else {
            plugin.getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
