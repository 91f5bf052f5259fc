/*
 * Shows every TemperatureUnit as a radio row and saves the chosen one. onCreate reads the stored
 * unit into selectedUnit and then fills the list. onPause writes selectedUnit back under the same
 * "unit" key that WeatherAdapter reads, so the choice reaches the weather rows on their next bind.
 */
package com.evririo.lockscreen.plugins.weather;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;

/**
 * Weather plugin settings activity
 */
public class WeatherSettingsActivity extends Activity {

	private SharedPreferences preferences;
	/**
	 * Package-visible, as is unitsList, so other classes in this package can reach them. A row
	 * shows this unit as checked only when the row is next bound.
	 */
	TemperatureUnit selectedUnit;
	ListView unitsList;

	private void populateUnits() {

		// A layout without the list leaves the screen empty rather than failing.
		if (unitsList != null) {

			unitsList.setAdapter(new UnitAdapter(this, R.layout.ct_setting_theme_item, R.id.theme_name_view,
					TemperatureUnit.values()));

			unitsList.setOnItemClickListener(new WeatherSettingsItemClickListener(this));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		setContentView(R.layout.ct_weather_settings_layout);

		selectedUnit = TemperatureUnit.fromOrdinal(preferences.getInt("unit",
				TemperatureUnit.FARENHEIT.ordinal()));

		unitsList = (ListView) findViewById(R.id.temperature_units_list);

		populateUnits();

	}

	@Override
	protected void onPause() {
		super.onPause();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Written on every pause, whether or not the unit changed, so leaving the screen always
		// stores selectedUnit.
		preferences.edit().putInt("unit", selectedUnit.ordinal()).commit();
	}

	private class UnitAdapter extends ArrayAdapter<TemperatureUnit> {

		public UnitAdapter(Context context, int resource, int textViewResourceId, TemperatureUnit[] objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows reuse the theme settings item layout; its icon is hidden because units have
				// none.
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.ct_setting_theme_item, parent, false);
			}

			TemperatureUnit item = getItem(position);
			TextView unitView = (TextView) convertView.findViewById(R.id.theme_name_view);
			ImageView iconView = (ImageView) convertView.findViewById(R.id.theme_icon_view);
			RadioButton enableView = (RadioButton) convertView.findViewById(R.id.theme_enable);

			// Any unit other than FARENHEIT gets the Celsius label.
			unitView.setText(getString(item == TemperatureUnit.FARENHEIT ? R.string.fahrenheit_label
					: R.string.celsius_label));
			iconView.setVisibility(View.GONE);
			enableView.setChecked(item == selectedUnit);

			return convertView;
		}
	}
}
