/*
 * Lets a pull-to-refresh header request a forced weather update.
 */
package com.evririo.lockscreen.plugins.weather;

import com.evririo.lockscreen.ui.listpager.RefreshHeader;

class WeatherRefreshCallback implements RefreshHeader.RefreshListener {
    
    final WeatherPlugin.WeatherUpdateRunnable weatherPlugin;
    
    WeatherRefreshCallback(WeatherPlugin.WeatherUpdateRunnable callback) {
        this.weatherPlugin = callback;
    }
    
    @Override
    public void refresh() {
        // Reaches the plugin through the runnable's field and always updates index 0.
        weatherPlugin.plugin.update(0, true);
    }
}
