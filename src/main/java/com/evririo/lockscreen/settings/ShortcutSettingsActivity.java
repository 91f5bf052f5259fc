/*
 * Settings screen for shortcut panels. A ViewFlipper switches between a category list and a
 * customize page. Picking a category fills the page with its title, icon and max-count slider,
 * plus either its shortcut list or the saved speed-dial contacts. Slider limits live in default
 * SharedPreferences under "max_shortcuts_" plus the category name, defaulting to 8, while shortcut
 * entries come from ShortcutDatabase. Contact picks come back through onActivityResult, which uses
 * the slot stored in lastClickedPosition. The open category and tapped slot survive recreation
 * through the saved instance state.
 */
package com.evririo.lockscreen.settings;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.accessibility.MissedNotificationTracker;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.db.ShortcutDatabase;
import com.evririo.lockscreen.statistics.AnalyticsTracker;
import com.evririo.lockscreen.ui.util.IconHelper;
import com.brilerex.plugin.urls.DeviceInfo;

import java.util.LinkedList;
import java.util.List;

public class ShortcutSettingsActivity extends Activity implements ContactPickDialog.PickListener {

    private List<ShortcutItem> shortcutItems = new LinkedList<ShortcutItem>();

    /**
     * Static so other code can ask isVisible whether this screen is in front; set in onResume and
     * cleared in onPause.
     */
    private static boolean visible = false;
    /**
     * Speed-dial slot last tapped in the contact list; onActivityResult uses it as the save
     * position, and it is kept across recreation.
     */
    public int lastClickedPosition;
    /**
     * Child 0 is the category list (shortcuts_main); onRestoreInstanceState treats child 1 as the
     * customize page.
     */
    ViewFlipper settingsFlipper;
    private LinearLayout customizeLayout;
    private ListView categoryList;
    private CategoryPreferences shortcutProvider;
    ShortcutDatabase shortcutRepository;
    /**
     * Category currently being customized; set by configureSlider and read by the slider listener,
     * onResume and the back key.
     */
    CategoryPreferences.PanelCategory lastShortcutType;
    SharedPreferences mPreferences;
    private AnalyticsTracker statistics = null;
    /**
     * List position of the open category, or -1 while the category list is shown; saved so the
     * customize page can be rebuilt after recreation.
     */
    private int flipperIndex = -1;

    public ShortcutSettingsActivity() {
    }

    /**
     * Fills the customize page for the category at list position shortcutType. The icon and a
     * localized title go on the header, and the header lines are shown or hidden. The slider is
     * configured, then either the shortcut list or the contact list is filled.
     */
    final void showShortcutType(int shortcutType) {
        flipperIndex = shortcutType;
        CategoryPreferences.PanelCategory category = shortcutProvider.getCategory(shortcutType);
        Drawable drawable = IconHelper.getIconDrawable(this, category);
        TextView tv = (TextView) customizeLayout.findViewById(R.id.shortcuts_customize_name);
        tv.setCompoundDrawables(drawable, null, null, null);
        String categoryName = category.toString();
        // A category not handled here keeps its enum name as the title and leaves the header lines
        // as they were.
        switch (category) {
            case Contact:
                categoryName = getString(R.string.setting_shortcut_activity_contact);
                setTopViewsVisible(false);
                break;
            case Text:
                categoryName = getString(R.string.setting_shortcut_activity_text);
                setTopViewsVisible(true);
                break;
            case Camera:
                categoryName = getString(R.string.setting_shortcut_activity_camera);
                setTopViewsVisible(true);
                break;
            case Apps:
                categoryName = getString(R.string.setting_shortcut_activity_apps);
                setTopViewsVisible(true);
                break;
        }
        tv.setText(categoryName);
        tv.setClickable(false);

        // configureSlider also records lastShortcutType, which the slider listener, onResume and
        // the back key depend on.
        configureSlider(customizeLayout, category);


        if (category != CategoryPreferences.PanelCategory.Contact) {
            showLeafList(category);
        } else {
            showContactList();
        }

    }


    /**
     * Contacts have no adjustable count, so the slider is hidden for them. For other categories,
     * the stored limit (default 8) sets both the count text and the slider position.
     */
    private void configureSlider(ViewGroup container, final CategoryPreferences.PanelCategory shortcutType) {

        lastShortcutType = shortcutType;

        final View sliderContainer = container.findViewById(R.id.slider_with_description);

        if (CategoryPreferences.PanelCategory.Contact == shortcutType) {
            sliderContainer.setVisibility(View.GONE);
        } else {
            sliderContainer.setVisibility(View.VISIBLE);

            final SeekBar maxShortcuts = (SeekBar) container.findViewById(R.id.swd_slider);
            final TextView countDescription = (TextView) container.findViewById(R.id.swd_count_text);
            final TextView priceDescription = (TextView) container.findViewById(R.id.swd_description_text);
            priceDescription.setText(getString(R.string.setting_shortcut_activity_max_shortcuts));

            // Max 6 plus the offset of 2 gives limits from 2 to 8; a stored limit of 5 sets
            // progress 3.
            maxShortcuts.setMax(6);

            int value = mPreferences.getInt("max_shortcuts_" + shortcutType.toString(), 8);
            countDescription.setText("" + value);
            maxShortcuts.setProgress(value - 2);

            // A new listener replaces the earlier one each time a category is shown, so it carries
            // the current category and count view.
            maxShortcuts.setOnSeekBarChangeListener(new ShortcutSeekBarListener(this, countDescription, shortcutType));
        }
    }

    /**
     * Removes each shortcut of the category whose order plus one exceeds progress + 2; with
     * progress 3 (limit 5), orders 5 and above go. When no shortcut with the same package name
     * remains afterwards, that package is also dropped from MissedNotificationTracker.
     */
    void trimShortcuts(final CategoryPreferences.PanelCategory shortcutType, int progress) {
        List<ShortcutItem> shortcuts = shortcutRepository.getShortcutsByCategory(shortcutType);
        for (ShortcutItem shortcut : shortcuts) {

            if (shortcut.getOrder() + 1 > progress + 2) {

                shortcutRepository.removeShortcut(shortcut);
                if (shortcutRepository.getShortcutsByName(shortcut.getPackageName()).isEmpty()) {
                    MissedNotificationTracker.getInstance().removePackage(shortcut.getPackageName());
                }
            }


        }
    }

    /**
     * Static lookup usable without this activity. Contacts always get 8; other categories return
     * their stored limit, or 8 when none is stored.
     */
    public static int getMaxShortcuts(Context context, final CategoryPreferences.PanelCategory category) {
        if (CategoryPreferences.PanelCategory.Contact != category) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            return preferences.getInt("max_shortcuts_" + category.toString(), 8);
        } else {
            return 8;
        }
    }

    /**
     * Builds a fresh adapter from ShortcutDatabase on each call, so the list reflects trims and
     * other database changes. It is called after slider moves and on resume; for the None category
     * the list is hidden instead.
     */
    final void showLeafList(CategoryPreferences.PanelCategory shortcutType) {
        ListView leafList = (ListView) customizeLayout.findViewById(R.id.shortcuts_leaf_list);
        if (shortcutType == CategoryPreferences.PanelCategory.None) {
            leafList.setVisibility(View.GONE);
        } else {
            ShortcutListAdapter shortcutAdapter = new ShortcutListAdapter(this, shortcutType);
            shortcutAdapter.setShortcutDatabase(shortcutRepository);
            shortcutAdapter.update();

            // When DeviceInfo flags the model, the notification hint text is hidden and the flag
            // is passed on to the change listener.
            boolean isSpecialModel = DeviceInfo.isSamsungSpecialModel();
            if (isSpecialModel) {
                ((TextView) findViewById(R.id.notif_app_txt)).setVisibility(View.GONE);
            }

            ShortcutChangeListener shortcutsListener = new ShortcutChangeListener(this, this, isSpecialModel, shortcutAdapter);
            leafList.setAdapter(shortcutAdapter);
            leafList.setVisibility(View.VISIBLE);
            leafList.setOnItemClickListener(new ShortcutItemClickListener2(this, this, shortcutsListener));
        }

    }

    private void setupCategoryList() {
        // The label order must match CategoryPreferences.getCategory positions, because both the
        // adapter and showShortcutType map a row index to a category through it.
        String[] categories = {
                getString(R.string.setting_shortcut_activity_contact),
                getString(R.string.setting_shortcut_activity_text),
                getString(R.string.setting_shortcut_activity_camera),
                getString(R.string.setting_shortcut_activity_apps)
        };

        ShortcutCategoryAdapter adapter = new ShortcutCategoryAdapter(this, categories, shortcutProvider);
        categoryList.setAdapter(adapter);
        categoryList.setOnItemClickListener(new ShortcutItemClickListener(this));
    }

    /**
     * Reloads the saved contacts on every call, so it also serves as the refresh after a pick.
     */
    private void showContactList() {
        ListView leafList = (ListView) customizeLayout.findViewById(R.id.shortcuts_leaf_list);
        leafList.setVisibility(View.VISIBLE);
        List<SpeedDialContact> items = SpeedDialContact.loadSavedContacts(this);
        ShortcutAdapter adapter = new ShortcutAdapter(this, items);
        leafList.setAdapter(adapter);
        leafList.setOnItemClickListener(new ShortcutActivityItemClickListener(this, this));
    }

    public static boolean isVisible() {
        return visible;
    }


    private void setTopViewsVisible(boolean visible) {
        View bottomLine = customizeLayout.findViewById(R.id.bottom_line);
        TextView selectAppText = (TextView) customizeLayout.findViewById(R.id.select_app_txt);
        TextView notifAppText = (TextView) customizeLayout.findViewById(R.id.notif_app_txt);

        // findViewById returns null when the layout lacks a view, so each view is checked before
        // use.
        int visibility = visible ? View.VISIBLE : View.GONE;

        if (bottomLine != null) bottomLine.setVisibility(visibility);
        if (selectAppText != null) selectAppText.setVisibility(visibility);
        if (notifAppText != null) notifAppText.setVisibility(visibility);
    }

    /**
     * Called by ContactPickDialog after a choice, and by onActivityResult, to redraw the contact
     * slots with the newly saved contact.
     */
    @Override
    public void onPicked() {
        showContactList();
    }


    /**
     * Checked packages are saved before the tracker reloads, so the reload sees this screen's
     * changes. LockerActivity is notified after the base finish.
     */
    @Override
    public void finish() {

        MissedNotificationTracker.getInstance().saveCheckedPackages(shortcutRepository);
        MissedNotificationTracker.getInstance().reloadTrackedPackages();
        super.finish();

        LockerActivity.onSettingsClosed();
    }

    /**
     * For request 10001 with an OK result, the Uri comes from getData, or from the EXTRA_STREAM
     * extra when getData is null; with neither, only the base handler runs. The first row's _ID is
     * saved into slot lastClickedPosition. An empty cursor shows a toast instead, and the contact
     * list is redrawn either way.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (10001 == requestCode && resultCode == RESULT_OK && data != null) {
            Uri result = data.getData();
            if (result == null) {
                Bundle extras = data.getExtras();
                result = extras != null ? (Uri) extras.get(Intent.EXTRA_STREAM) : null;
            }
            if (result == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            final ContentResolver resolver = getContentResolver();
            Cursor cur = resolver.query(result, null, null, null, null);
            if (cur.moveToFirst()) {
                String contactId = cur.getString(cur.getColumnIndex(BaseColumns._ID));
                SpeedDialContact.saveContactNumber(this, contactId, lastClickedPosition);
                statistics.trackContactsShortcutSet();
            } else {
                Toast.makeText(this, R.string.can_not_save_contact_toast_text, Toast.LENGTH_SHORT).show();
            }
            cur.close();
            onPicked();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_shortcut_settings);

        // The tracker is stored in a field because onActivityResult uses it later to record a
        // saved contact.
        statistics = AnalyticsTracker.getInstance(this);
        statistics.trackShortcutsSettingOpened();

        shortcutRepository = new ShortcutDatabase(this);

        settingsFlipper = (ViewFlipper) findViewById(R.id.shortcut_setting_flipper);
        categoryList = (ListView) findViewById(R.id.settings_shortcut_list);
        customizeLayout = (LinearLayout) findViewById(R.id.shortcut_customize);
        shortcutProvider = new CategoryPreferences(this);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        setTitle(getString(R.string.setting_shortcut_activity_title));

        // Runs after every field is bound, since the category adapter needs shortcutProvider and
        // its click listener reaches settingsFlipper and customizeLayout.
        setupCategoryList();
        MissedNotificationTracker.getInstance().reloadTrackedPackages();
    }

    /**
     * On back, the current category's limit is sent to analytics when LockerActivity has a
     * tracker. On the customize page the flipper returns to the list and the key is consumed; on
     * the list page the key falls through and closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (lastShortcutType != null) {
                final AnalyticsTracker statistics = LockerActivity.getStatistics();
                if (statistics != null) {
                    statistics.trackShortcutCount(lastShortcutType, mPreferences.getInt("max_shortcuts_" + lastShortcutType.toString(), 8));
                }
            }
            if (settingsFlipper.getCurrentView().getId() != R.id.shortcuts_main) {
                settingsFlipper.showPrevious();
                // Reset so that a later saved state does not reopen the customize page.
                flipperIndex = -1;
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
    }

    /**
     * Runs after onCreate, so the views and preferences already exist. A saved index rebuilds the
     * customize page and switches the flipper to child 1.
     */
    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
        lastClickedPosition = icicle.getInt("state_lastClickedPosition", 0);
        int savedIndex = icicle.getInt("state_flipperIndex", -1);
        if (savedIndex > -1) {
            showShortcutType(savedIndex);
            settingsFlipper.setDisplayedChild(1);
        }
        super.onRestoreInstanceState(icicle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        ShortcutHelper.initialize(this);
        // Rebuilds the shortcut list when a non-contact category is open, so it shows database
        // changes made while the screen was paused.
        if (lastShortcutType != null && lastShortcutType != CategoryPreferences.PanelCategory.Contact) {
            showLeafList(lastShortcutType);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("state_lastClickedPosition", lastClickedPosition);
        outState.putInt("state_flipperIndex", flipperIndex);
        super.onSaveInstanceState(outState);
    }

}
