/*
 * Settings screen for the Twitter plugin, working on the shared TwitterPlugin instance from
 * LockscreenApp. onCreate binds the layout and labels the sign-in/out button from
 * plugin.isAuthorized(). It shows the update interval in minutes from default SharedPreferences
 * and wires clicks: the sign toggle, refresh, and the interval caption, which opens
 * showIntervalDialog. Results from the login activity come back to onActivityResult, are forwarded
 * to the plugin, and then the slider opens and this screen closes.
 */
package com.evririo.lockscreen.plugins.twitter;

import android.app.Activity;
import android.app.AlertDialog;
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

public class TwitterSettingsActivity extends Activity {

    private Button signInOutButton;
    private Button refreshButton;
    /**
     * Package-visible so the separate listener classes can reach the label, prefs and plugin.
     */
    TextView intervalText;
    SharedPreferences prefs;
    TwitterPlugin plugin;

    View.OnClickListener signInOutListener = new SignInToggleClickListener(this);
    View.OnClickListener refreshListener = new RefreshClickListener(this);

    /**
     * Show interval change dialog
     */
    final void showIntervalDialog() {
        // Labels come from one resource array and int values from another; the dialog listener
        // receives the value array with the activity.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(this.getString(R.string.plugin_settings_refresh_dialog_title));

        int[] valuesData =
                getApplicationContext().getResources().getIntArray(R.array.plugin_update_intervals_values);
        String[] selectData =
                getApplicationContext().getResources().getStringArray(R.array.plugin_settings_update_intervals_text);
        b.setItems(selectData, new UpdateIntervalDialogListener(this, valuesData));

        b.show();
    }

    private void updateSignInButton() {
        if (this.plugin.isAuthorized()) {
            this.signInOutButton.setText(this.getString(R.string.plugin_settings_btn_sign_out));
        } else {
            this.signInOutButton.setText(this.getString(R.string.plugin_settings_btn_sign_in));
        }
    }

    /**
     * The interval is in minutes under a key taken from a string resource; 15 when unset.
     */
    private int getUpdateInterval() {
        return prefs.getInt(getApplicationContext().getString(R.string.twitter_update_interval_key),
                15);
    }

    private void openSlider(){
        // Starts LockerActivity with the action "intent_action_show_slider".
        Intent actionIntent = new Intent(getApplicationContext(), LockerActivity.class);
        actionIntent.setAction("intent_action_show_slider");
        startActivity(actionIntent);
    }

    final void logOut() {
        // The button label is refreshed after the plugin clears its tokens, so it reads sign-in.
        this.plugin.logOut();
        updateSignInButton();
        Toast.makeText(getApplicationContext(),
                this.getString(R.string.plugin_settings_sign_out_message),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Every result is forwarded, and the plugin ignores other request codes; this activity
        // then opens the slider and finishes even on cancel.
        plugin.onActivityResult(requestCode, resultCode, data);
        updateSignInButton();
        openSlider();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_plugin_settings_layout);

        // These are the app's default prefs, separate from the plugin's private file that holds
        // tokens.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.plugin = LockscreenApp.getInstance().getTwitterPlugin();

        this.intervalText = (TextView) this.findViewById(R.id.plugin_interval_text);

        LinearLayout intervalCaption = (LinearLayout) this.findViewById(R.id.plugin_interval);
        TextView title = (TextView) this.findViewById(R.id.shortcuts_customize_title);
        TextView desc = (TextView) this.findViewById(R.id.plugin_update_interval_title);
        this.signInOutButton = (Button) this.findViewById(R.id.plugin_settings_btn_sign_in_out);
        this.refreshButton = (Button) this.findViewById(R.id.plugin_settings_btn_refresh);

        updateSignInButton();
        refreshButton.setText(R.string.twitter_settings_btn_update);
        // With nothing stored this shows "15 m".
        this.intervalText.setText(getUpdateInterval() + " m");

        title.setText(R.string.plugin_settings_refresh_dialog_title);
        desc.setText(R.string.twitter_update_interval_title);

        signInOutButton.setOnClickListener(this.signInOutListener);
        refreshButton.setOnClickListener(this.refreshListener);
        intervalCaption.setOnClickListener(new SettingsClickListener(this));
    }
}
