/*
 * Turns a gesture selection on a widget into a forced weather update for index 0, like the indexed
 * listener but without a stored index.
 */
package com.evririo.lockscreen.plugins.weather;

import com.evririo.lockscreen.ui.gesture.SelectionListener;
import com.evririo.lockscreen.ui.widget.BaseWidget;

class WeatherRefreshListener implements SelectionListener<BaseWidget> {

    final WeatherPlugin plugin;
    
    WeatherRefreshListener(WeatherPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public void onSelect(Object obj) {
        // A selection that is not a BaseWidget fails here with ClassCastException.
        BaseWidget widget = (BaseWidget)obj;
        refreshWeather(widget);
    }
    
    /**
     * Refresh weather data
     */
    public void refreshWeather(BaseWidget widget) {
        plugin.update(0, true);
    }
}
