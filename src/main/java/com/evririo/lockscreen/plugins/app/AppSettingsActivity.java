/*
 * Shows the settings screen for the app plugin by reusing the shared plugin settings layout, with
 * the sign-in/out button hidden. The current update interval, in minutes, is read from the default
 * SharedPreferences and falls back to 15. The refresh button delegates to RefreshClickListener,
 * which asks the application's AppPlugin to update. Tapping the interval row opens a dialog
 * through ShowIntervalDialogListener, and IntervalSelectListener stores the chosen value. Those
 * listener classes read the package-private fields directly, so onCreate must have set them before
 * any click arrives.
 */
package com.evririo.lockscreen.plugins.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.lib.R;

public class AppSettingsActivity extends Activity {
    /**
     * Package-private so the separate listener classes can read and write through them.
     */
    SharedPreferences preferences;
    TextView intervalText;
    AppPlugin plugin;
    View.OnClickListener refreshListener = new RefreshClickListener(this);
    private Button refreshButton;

    private int getUpdateInterval() {
        // Returns 15 when the interval key has never been written.
        return preferences.getInt(getApplicationContext().getString(R.string.app_update_interval_key), 15);
    }

    final void showIntervalDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.plugin_settings_refresh_dialog_title));

        // The chosen dialog position indexes this values array, so it must have the same order and
        // length as the text array shown in the dialog.
        final int[] intervals = getApplicationContext().getResources().getIntArray(R.array.plugin_update_intervals_values);

        alert.setItems(getApplicationContext().getResources().getStringArray(
                        R.array.plugin_settings_update_intervals_text),
                new IntervalSelectListener(this, intervals)
        );

        alert.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ct_plugin_settings_layout);

        // Must be set before getUpdateInterval is called below, or that call fails on a null
        // field.
        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        // The listeners use this instance to trigger refreshes; it comes from the application
        // singleton, not from this activity.
        plugin = LockscreenApp.getInstance().getAppPlugin();

        intervalText = (TextView)findViewById(R.id.plugin_interval_text);
        LinearLayout clickableLayout = (LinearLayout)findViewById(R.id.plugin_interval);

        TextView refreshDialogTitle = (TextView)findViewById(R.id.shortcuts_customize_title);
        TextView updateIntervalTitle = (TextView)findViewById(R.id.plugin_update_interval_title);

        findViewById(R.id.plugin_settings_btn_sign_in_out).setVisibility(View.GONE);
        refreshButton = (Button)findViewById(R.id.plugin_settings_btn_refresh);
        refreshButton.setText(R.string.app_settings_btn_update);

        // Displays the interval as minutes, for example "15 m" on a fresh install.
        intervalText.setText(getUpdateInterval() + " m");
        refreshDialogTitle.setText(R.string.plugin_settings_refresh_dialog_title);
        updateIntervalTitle.setText(R.string.app_update_interval_title);

        refreshButton.setOnClickListener(refreshListener);
        clickableLayout.setOnClickListener(new ShowIntervalDialogListener(this));
    }
}
