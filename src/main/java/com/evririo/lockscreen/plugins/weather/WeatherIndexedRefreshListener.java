/*
 * Turns a gesture selection on a widget into a forced weather update for one fixed index, which is
 * captured at construction along with the plugin.
 */
package com.evririo.lockscreen.plugins.weather;

import com.evririo.lockscreen.ui.gesture.SelectionListener;
import com.evririo.lockscreen.ui.widget.BaseWidget;

class WeatherIndexedRefreshListener implements SelectionListener<BaseWidget> {

    final WeatherPlugin plugin;
    final int index;
    
    WeatherIndexedRefreshListener(WeatherPlugin plugin, int index) {
        this.plugin = plugin;
        this.index = index;
    }
    
    @Override
    public void onSelect(Object obj) {
        // The cast throws ClassCastException if the selected object is not a BaseWidget.
        BaseWidget widget = (BaseWidget)obj;
        refreshWeatherIndex(widget);
    }
    
    /**
     * Refresh weather data for the stored index
     */
    public void refreshWeatherIndex(BaseWidget widget) {
        // The widget is ignored, so the update always targets the stored index.
        plugin.update(index, true);
    }
}
