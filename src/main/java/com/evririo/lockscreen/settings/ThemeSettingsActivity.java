/*
 * Theme chooser screen. Themes come from the app instance after ThemeManager reloads from
 * settings, and the list is rebuilt on create and on every resume. Taps go to
 * ThemeItemClickListener and long presses to ThemeItemLongClickListener; the options dialog offers
 * only deletion, which opens the system uninstall screen. Store links try the market URI scheme
 * first and fall back to a web page when no app handles it. If pendingThemePackage is set when the
 * screen finishes, ThemeSelectionRunnable runs on a new thread; onStart clears the field, so only
 * a choice from the current visit counts.
 */
package com.evririo.lockscreen.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.statistics.AnalyticsTracker;
import com.evririo.lockscreen.theme.ThemeInfo;
import com.evririo.lockscreen.theme.ThemeListAdapter;
import com.evririo.lockscreen.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class ThemeSettingsActivity extends Activity implements Handler.Callback {

    private List<ThemeInfo> themes;
    ListView themeList = null;

    private Button loadMoreButton;

    String pendingThemePackage = null;
    /**
     * Created once and reused on every list rebuild.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new ThemeItemLongClickListener(this);

    /**
     * Starts a store search for the theme name. ActivityNotFoundException means no app handles the
     * market scheme, so the same search opens as a web page instead.
     */
    final void openMarketSearch(final String themeName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + themeName + "&c=apps")));
        } catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=" + themeName + "&c=apps")));
        }
    }

    /**
     * The "package:" URI with ACTION_DELETE asks the system to uninstall that package; the user
     * confirms there.
     */
    final void uninstallTheme(final ThemeInfo selectedTheme) {
        Uri packageUri = Uri.parse("package:" + selectedTheme.getPackageName());
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        startActivity(intent);
    }

    final void openMarketDetails(final String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details" + buildMarketQuery(packageName))));
        } catch (final ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details" + buildMarketQuery(packageName))));
        }
    }

    /**
     * Formats the package name into the localized query-string resource, which is appended to the
     * details path.
     */
    private String buildMarketQuery(final String packageName) {
        String queryString = String.format(getString(R.string.virtual_theme_gp_query_string), packageName);
        return queryString;
    }

    /**
     * Called from both onCreate and onResume, so returning to the screen always shows the theme
     * set as it is then.
     */
    private void loadThemes() {
        ThemeManager.getInstance().initializeFromSettings();
        themes = LockscreenApp.getInstance().getThemes();
        updateThemeList();
    }

    private void updateThemeList() {
        final ThemeListAdapter arrayAdapter = new ThemeListAdapter(this, themes);

        if (themeList != null) {
            themeList.setAdapter(arrayAdapter);

            themeList.setOnItemClickListener(new ThemeItemClickListener(this, arrayAdapter));
            themeList.setOnItemLongClickListener(itemLongClickListener);

        }
    }

    /**
     * An already-selected theme gets no dialog, so the active theme cannot be deleted from here.
     * The dialog has a single Delete entry, handled by ThemeDialogClickListener.
     */
    public void showThemeOptions(ThemeInfo selectedTheme) {


        if (!selectedTheme.isSelected()) { //if selected do nothing...
            final ArrayList<String> options = new ArrayList<String>();
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(selectedTheme.getLabel());
            options.add(getString(R.string.pp_delete));
            builder.setItems(options.toArray(new CharSequence[options.size()]), new ThemeDialogClickListener(this, selectedTheme));
            builder.create().show();
        }
    }

    /**
     * The base finish and the settings-closed callback run first; the pending theme is then
     * handled on a new thread rather than the UI thread.
     */
    @Override
    public void finish() {
        super.finish();

        LockerActivity.onSettingsClosed();

        if (pendingThemePackage != null) {
            new Thread(new ThemeSelectionRunnable(this)).start();
        }
    }

    /**
     * Message 1 shows a rating dialog for the "package_name" and "item_name" in its data, but only
     * while ConnectionStateListener reports a connection. Other codes return false so that other
     * handling can run.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = true;
        switch (msg.what) {
            case 1:
                if (ConnectionStateListener.getInstance().isConnectedNow()) {
                    final Bundle data = msg.getData();
                    final RatingDialog ratingDialog = new RatingDialog(this, data.getString("package_name"), data.getString("item_name"));
                    ratingDialog.show();
                }
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_setting_theme_layout);

        AnalyticsTracker statistics = AnalyticsTracker.getInstance(getApplicationContext());
        statistics.trackThemeSettingOpened();

        loadMoreButton = (Button) findViewById(R.id.load_more_themes);

        if (loadMoreButton != null) {
            loadMoreButton.setOnClickListener(new RateThemeClickListener(this, statistics));
        }

        themeList = (ListView) findViewById(R.id.settings_theme_list);
        // With setItemsCanFocus(false), row taps reach the list's item listeners even if a row
        // contains focusable children.
        themeList.setItemsCanFocus(false);
        loadThemes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadThemes();
    }

    @Override
    protected void onStart() {
        super.onStart();
        pendingThemePackage = null;
    }
}
