/*
 * Settings screen for the Facebook plug-in, built on the app-wide FacebookPlugin instance.
 * onCreate loads the layout, reads the default shared preferences, labels the sign-in button from
 * the session state and attaches listeners to the buttons and the interval row. Signing in goes
 * through plugin.unlock(0); the authorization result comes back through onActivityResult, which
 * may enable the plug-in, passes the result on to the plug-in and then opens the slider. Signing
 * out goes through plugin.safeLogout, and only while the network is available.
 */
package com.evririo.lockscreen.plugins.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.PluginSettingActivity;
import com.evririo.lockscreen.ui.adapter.PluginListAdapter;
import com.brilerex.plugin.network.NetworkChecker;

/**
 * Activity with settings for Facebook Plug-in: sign in/out, refresh and
 * update interval.
 */
public class FacebookSettingsActivity extends Activity {

    FacebookPlugin plugin;
    SharedPreferences preferences;
    private Button signInButton;
    TextView intervalText;
    private Button refreshButton;
    /**
     * Toggles the session. When it is valid, the user is logged out. Otherwise unlock(0) opens the
     * Facebook page if the app is not installed, and starts authorization if it is.
     */
    View.OnClickListener signInListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (plugin.isSessionValid()) {
                logOut();
            } else {
                plugin.unlock(0);
            }
            // Checked again after the call. After logOut the token is cleared, so the slider opens
            // only when unlock(0) left a valid session, for example when the session was already
            // valid.
            if (plugin.isSessionValid()) {
                openSlider();
            }
        }
    };
    public FacebookSettingsActivity() {
        super();
    }

    /**
     * Shows dialog to select update interval.
     */
    final void showIntervalDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.plugin_settings_refresh_dialog_title));
        // The dialog shows the entries of the text array. The value array goes to
        // IntervalPickListener alongside it, so both resource arrays are read together.
        final int[] intervals =  getApplicationContext().getResources().getIntArray(
                R.array.plugin_update_intervals_values);
        final String[] intervalText = getApplicationContext().getResources().getStringArray(
                R.array.plugin_settings_update_intervals_text);
        builder.setItems(intervalText, new IntervalPickListener(this, intervals));
        builder.show();
    }

    /**
     * @return current plugin update interval as integer value in minutes
     */
    private int getUpdateInterval() {
        // Falls back to 15 minutes when no interval has been saved. The value is read from the
        // default shared preferences, not from the plug-in's own preference file.
        return preferences.getInt(getApplicationContext().getString(R.string.facebook_update_interval_key),
                15);
    }

    private void openSlider() {
        Intent intent = new Intent(getApplicationContext(), LockerActivity.class);
        // The intent uses a custom action string and carries no extras.
        intent.setAction("intent_action_show_slider");
        startActivity(intent);
    }

    /**
     * Performs logout from the Facebook.
     */
    final void logOut() {
        // Logout is refused while offline, so the saved token and expiry stay in place until the
        // network returns.
        if (!NetworkChecker.getInstance().isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), getString(R.string.plugin_settings_logout_error),
                        Toast.LENGTH_SHORT).show();
        } else {
            plugin.safeLogout();
            signInButton.setText(getString(R.string.plugin_settings_btn_sign_in));
            Toast.makeText(getApplicationContext(), getString(R.string.plugin_settings_sign_out_message),
                        Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Listener for refresh Button. Refreshes the plug-in using unlock.
     */
    View.OnClickListener refreshListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            plugin.unlock(0);
            if (plugin.isSessionValid()) {
                openSlider();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the plug-in is disabled in prefs, it is saved as enabled and added to the slider's
        // popup list before the result is forwarded.
        if (!PluginSettingActivity.isPluginEnabledInPrefs(getApplicationContext(), plugin)) {
            PluginSettingActivity.savePluginState(getApplicationContext(), plugin, true, true);

            PluginListAdapter adapter = LockerActivity.getSliderPanel().getDataSource();
            adapter.addPlugin(plugin, getString(R.string.google_analytics_screen_facebook));
            LockerActivity.getSliderPanel().setPopup(adapter);
        }
        // Forwarding the result lets the Facebook SDK finish authorization and report to the
        // plug-in's auth listener. The slider opens whatever the result code.
        plugin.onActivityResult(requestCode, resultCode, data);
        openSlider();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_plugin_settings_layout);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        plugin = (FacebookPlugin) LockscreenApp.getInstance().getFacebookPlugin();

        intervalText = (TextView) findViewById(R.id.plugin_interval_text);
        LinearLayout spinnerInterval = (LinearLayout) findViewById(R.id.plugin_interval);
        TextView refreshDialogTitle = (TextView) findViewById(R.id.shortcuts_customize_title);
        TextView updateIntervalTitle = (TextView) findViewById(R.id.plugin_update_interval_title);
        signInButton = (Button) findViewById(R.id.plugin_settings_btn_sign_in_out);
        refreshButton = (Button) findViewById(R.id.plugin_settings_btn_refresh);

        if (plugin.isSessionValid()) {
            signInButton.setText(getString(R.string.plugin_settings_btn_sign_out));
        } else {
            signInButton.setText(getString(R.string.plugin_settings_btn_sign_in));
        }
        refreshButton.setText(R.string.facebook_settings_btn_update_plugin);
        // Shows the interval in minutes; with no saved value the text reads "15 m".
        intervalText.setText(getUpdateInterval() + " m");
        refreshDialogTitle.setText(R.string.plugin_settings_refresh_dialog_title);
        updateIntervalTitle.setText(R.string.facebook_settings_update_interval_title);

        // The sign-in button uses LoginToggleListener and the refresh button uses
        // RefreshButtonListener.
        signInButton.setOnClickListener(new LoginToggleListener(this));
        refreshButton.setOnClickListener(new RefreshButtonListener(this));
        spinnerInterval.setOnClickListener(new SettingsActionListener());
    }

    /**
     * Opens the interval dialog when the interval row is tapped.
     */
    @SuppressWarnings("ucd")
    class SettingsActionListener implements View.OnClickListener {
        public void onClick(View v) {
            FacebookSettingsActivity.this.showIntervalDialog();
        }
    }
}
