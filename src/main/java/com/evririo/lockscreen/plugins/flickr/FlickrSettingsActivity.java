/*
 * Settings screen for the Flickr plugin. It shows a sign-in or sign-out button, a refresh button
 * and the current update interval. It gets the plugin instance from the application singleton and
 * reads the interval from the default shared preferences. The click handlers are separate listener
 * classes that get this activity, and they call back into showRefreshDialog and logOut.
 */
package com.evririo.lockscreen.plugins.flickr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.lib.R;

/**
 * Flickr settings view
 *
 */
public class FlickrSettingsActivity extends Activity {

    TextView intervalText;

    SharedPreferences sharedPreferences;
    FlickrPlugin flickrPlugin;

    private Button signInOutButton;

    private Button refreshButton;

    /**
     * Built when the activity object is constructed, before onCreate. It holds this activity for
     * later callbacks.
     */
    View.OnClickListener signInClickListener = new FlickrLoginClickListener(this);

    View.OnClickListener refreshClickListener = new FlickrRefreshClickListener(this);

    /**
     * show title and dialog of refrash
     */
    final void showRefreshDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.plugin_settings_refresh_dialog_title));

        // The integer values and the text labels are parallel arrays. The listener maps the tapped
        // label index to the value at the same index.
        int updateIntervals[] = getApplicationContext().getResources().getIntArray(
                R.array.plugin_update_intervals_values);

        builder.setItems(getApplicationContext().getResources().getStringArray(
                R.array.plugin_settings_update_intervals_text),
                new FlickrIntervalClickListener(this, updateIntervals));

        builder.show();
    }

    /**
     * get shared Preferences updateInterval
     *
     * @return update interval in minutes
     */
    private int getUpdateInterval() {
        // Falls back to 15 minutes when no interval has been saved under the key.
        return sharedPreferences.getInt(getApplicationContext().getString(
                R.string.flickr_update_interval_key), 15);
    }

    final void logOut() {
        // Clears the stored login and the counter in the plugin first, then updates this screen's
        // button and shows a toast.
        flickrPlugin.logOut();
        signInOutButton.setText(getString(R.string.plugin_settings_btn_sign_in));
        Toast.makeText(getApplicationContext(),
                getString(R.string.plugin_settings_sign_out_message), Toast.LENGTH_SHORT).show();
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_plugin_settings_layout);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        flickrPlugin = LockscreenApp.getInstance().getFlickrPlugin();

        intervalText = (TextView) findViewById(R.id.plugin_interval_text);
        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.plugin_interval);

        TextView refreshDialogTitle = (TextView) findViewById(R.id.shortcuts_customize_title);
        TextView refreshTitle = (TextView) findViewById(R.id.plugin_update_interval_title);
        signInOutButton = (Button) findViewById(R.id.plugin_settings_btn_sign_in_out);
        refreshButton = (Button) findViewById(R.id.plugin_settings_btn_refresh);

        // The button label shows the login state when the screen is created. Later sign-in and
        // sign-out change it only through the listeners and logOut.
        if (flickrPlugin.isLogged()) {
            signInOutButton.setText(getString(R.string.plugin_settings_btn_sign_out));
        } else {
            signInOutButton.setText(getString(R.string.plugin_settings_btn_sign_in));
        }

        refreshButton.setText(R.string.flickr_settings_btn_update);
        // Shown as minutes with an " m" suffix, for example "15 m".
        intervalText.setText(getUpdateInterval() + " m");
        refreshDialogTitle.setText(R.string.plugin_settings_refresh_dialog_title);
        refreshTitle.setText(R.string.flickr_update_interval_title);

        signInOutButton.setOnClickListener(signInClickListener);
        refreshButton.setOnClickListener(refreshClickListener);
        buttonLayout.setOnClickListener(new FlickrSettingsClickListener(this));
    }
}
