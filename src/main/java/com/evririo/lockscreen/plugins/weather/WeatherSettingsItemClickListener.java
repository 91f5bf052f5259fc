package com.evririo.lockscreen.plugins.weather;

import android.view.View;
import android.widget.AdapterView;

class WeatherSettingsItemClickListener implements AdapterView.OnItemClickListener {

    final WeatherSettingsActivity activity;
    
    WeatherSettingsItemClickListener(WeatherSettingsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The list position maps straight to a unit, so the row order must match
        // TemperatureUnit.fromOrdinal.
        activity.selectedUnit = TemperatureUnit.fromOrdinal(pos);
        // Redraws the rows so the new selection is shown.
        activity.unitsList.invalidateViews();

    }
}
