/*
 * Drives edit mode for one panel's icon grid. Turning edit mode on swaps the live icons for
 * editable ones built from the panel's shortcut list, and turning it off restores them and
 * refreshes the panel. While it is on, clicking a filled slot deletes its shortcut, and clicking
 * an empty slot opens AppSelectDialog, whose choice comes back through onShortcutSelected. Both
 * paths update ShortcutDatabase, MissedNotificationTracker and the grid slot at the shortcut's
 * order. appSettings is created only when edit mode turns on, so the click and selection callbacks
 * rely on that having happened first.
 */
package com.evririo.lockscreen.launcher2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.VibrationManager;
import com.evririo.lockscreen.accessibility.AccessibilityDialog;
import com.evririo.lockscreen.accessibility.MissedNotificationTracker;
import com.evririo.lockscreen.accessibility.NotificationBubble;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.AppSelectDialog;
import com.evririo.lockscreen.settings.AppSelectDialog.ShortcutCallback;
import com.evririo.lockscreen.settings.ShortcutHelper;
import com.evririo.lockscreen.settings.ShortcutItem;
import com.evririo.lockscreen.settings.ShortcutItem.ShortcutStatus;
import com.evririo.lockscreen.settings.ShortcutLoader;
import com.evririo.lockscreen.settings.db.ShortcutDatabase;
import com.evririo.lockscreen.settings.CategoryPreferences.PanelCategory;
import com.evririo.lockscreen.ui.EditModeHintView;
import com.evririo.lockscreen.ui.IconItem;
import com.evririo.lockscreen.ui.IconItem.ItemClickListener;
import com.evririo.lockscreen.ui.RotatingDeleteIcon;
import com.evririo.lockscreen.ui.SwipePage;
import com.evririo.lockscreen.ui.SwipePage.EditModeListener;
import com.evririo.lockscreen.ui.UnlockOverlay;
import com.evririo.lockscreen.ui.widget.BaseWidget;
import com.evririo.lockscreen.utils.AppUtils;
import com.brilerex.plugin.urls.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public final class AppShortcutsEditor implements ShortcutCallback, ItemClickListener, EditModeListener {

    private Context mContext;
    private final PanelManager host;
    private final SwipePage iconGrid;
    private PanelCategory type;
    private ShortcutLoader appSource;
    private UnlockOverlay homeScreen;
    private ShortcutDatabase appSettings;
    /**
     * Holds the live icons while edit mode is on. It is filled on each activation and replaced
     * with a new list on deactivation.
     */
    private ArrayList<BaseWidget> savedViews;

    public AppShortcutsEditor(Context context, PanelManager manager, SwipePage iconGrid, PanelCategory type, ShortcutLoader appSource, UnlockOverlay homeScreen) {
        super();
        mContext = context;
        this.host = manager;
        this.iconGrid = iconGrid;
        this.type = type;
        this.appSource = appSource;
        this.homeScreen = homeScreen;

        savedViews = new ArrayList<BaseWidget>(8);
    }

    /**
     * A null or empty shortcut gets the plain add icon, and a filled one gets a RotatingDeleteIcon
     * with the app's drawable. The shortcut, possibly null, is stored as the tag that onItemClick
     * reads back.
     */
    @SuppressWarnings("deprecation")
    private IconItem createIcon(ShortcutItem shortcut) {
        IconItem resultIcon;
        if (shortcut == null || shortcut.isEmpty()) {
            Drawable ct_editmode_icon_add = mContext.getResources().getDrawable(R.drawable.ct_editmode_icon_add);
            resultIcon = new IconItem(mContext, ct_editmode_icon_add, false, 0);
        } else {
            Drawable icon = shortcut.getDrawable();
            resultIcon = new RotatingDeleteIcon(mContext, icon, false, 0);
        }
        // replace tag (it may be categoryId before)
        resultIcon.setTag(shortcut);
        resultIcon.setPopup(this);

        return resultIcon;
    }

    @Override
    public void onShortcutSelected(ShortcutItem selectedItem) {
        // Looks up what occupies the target slot, by category and order, before anything changes.
        final ShortcutItem oldShortcut = appSettings.getShortcut(selectedItem.getCategory(), selectedItem.getOrder());

        // An empty selection clears the slot. Tracking of the package stops, and the lock icon is
        // refreshed, only when no other shortcut still uses that package.
        if (selectedItem.isEmpty()) {
            if (oldShortcut != null) {
                appSettings.removeShortcut(oldShortcut);

                if (!appSettings.hasShortcut(oldShortcut.getPackageName())) {
                    MissedNotificationTracker.getInstance().removePackage(oldShortcut.getPackageName());
                    homeScreen.refreshLockIcon();
                }
            }
        } else {
            List<ShortcutItem> duplicate = appSettings.getShortcutsByName(selectedItem.getPackageName());
            final boolean isWhiteApp = AppUtils.isWhiteApp(mContext, selectedItem.getPackageName());
            final boolean jellyBeanPlus = DeviceInfo.isSamsungSpecialModel();
            // A package already on a panel keeps the status of its first existing shortcut. A new
            // package is Checked only when AppUtils whitelists it and
            // DeviceInfo.isSamsungSpecialModel() is false, and is otherwise Disabled. Example: a
            // whitelisted app added for the first time on a non-special model becomes Checked, and
            // adding it to a second slot copies that Checked status.
            ShortcutStatus dupStatus = (duplicate.isEmpty() ? (isWhiteApp && !jellyBeanPlus) ? ShortcutStatus.Checked : ShortcutStatus.Disabled : duplicate.get(0).getStatus());

            // Only a package that is Checked for the first time triggers the accessibility dialog,
            // and only when AppUtils reports that the permission is still needed.
            if (duplicate.isEmpty() && dupStatus == ShortcutStatus.Checked && AppUtils.needsAccessibilityPermission(mContext)) {
                AccessibilityDialog dialog = new AccessibilityDialog(LockerActivity.getInstance());
                dialog.show();
            }

            selectedItem.setStatus(dupStatus);
            appSettings.replaceShortcut(selectedItem);
            MissedNotificationTracker tracker = MissedNotificationTracker.getInstance();
            // Saves the checked packages from the database and reloads them, so the tracker picks
            // up the new shortcut's status.
            tracker.saveCheckedPackages(appSettings);
            tracker.reloadTrackedPackages();
        }

        // Runs for both branches, so the slot shows either the add icon or the new app's icon.
        IconItem icon = createIcon(selectedItem);

        iconGrid.setChildAt(selectedItem.getOrder(), icon);
        homeScreen.invalidateSurface();
    }

    @Override
    public void onItemClick(BaseWidget selectedItem) {
        ShortcutItem shortcut = (ShortcutItem) selectedItem.getTag();
        if (shortcut == null) {
            return;
        }

        if (!shortcut.isEmpty()) {
            appSettings.removeShortcut(shortcut);

            if (!appSettings.hasShortcut(shortcut.getPackageName())) {
                MissedNotificationTracker.getInstance().removePackage(shortcut.getPackageName());
                homeScreen.refreshLockIcon();
            }

            // The deleted slot becomes an empty shortcut with the same order and category, shown
            // as the add icon.
            IconItem icon = createIcon(new ShortcutItem(mContext, shortcut.getOrder(), shortcut.getCategory()));
            iconGrid.setChildAt(shortcut.getOrder(), icon);
        } else {
            // ShortcutHelper.refresh runs for the category before the dialog opens. The dialog
            // reports its choice back to onShortcutSelected.
            ShortcutHelper.refresh(mContext, shortcut.getCategory());
            AppSelectDialog selectDialog = new AppSelectDialog(mContext, shortcut, appSettings, this);
            homeScreen.showDialog(selectDialog);
        }
    }

    @Override
    public void onEditModeChanged(boolean active) {
        // The notification bubble is told of every change, whether edit mode is turning on or off.
        NotificationBubble.getInstance(mContext, R.id.popup_id).onEditModeChanged(active);

        if (active) {
            // Vibrates for 30 ms as feedback that edit mode has started.
            VibrationManager.getInstance().vibrate(30L);
            ShortcutHelper.loadInstalledApps(mContext);
            appSettings = new ShortcutDatabase(mContext);

            // The existing icons are kept before the grid is cleared, so deactivation can put the
            // same objects back.
            int childCount = iconGrid.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                savedViews.add(iconGrid.getChild(i));
            }

            List<ShortcutItem> shortcuts = appSource.createShortcutList(type);
            List<BaseWidget> icons = new ArrayList<BaseWidget>(shortcuts.size());
            for (ShortcutItem item : shortcuts) {
                BaseWidget icon = createIcon(item);
                icons.add(icon);
            }

            iconGrid.clearChildren();
            iconGrid.addChildren(icons);

            homeScreen.setOverlay(new EditModeHintView(mContext, 0, iconGrid));
        } else {
            // host.refreshCategory(type) runs before the saved icons go back into the grid, and
            // any open dialogs are dismissed.
            host.refreshCategory(type);
            homeScreen.dismissAll();

            iconGrid.clearChildren();
            // The icons saved on activation are restored, and the list is emptied for the next
            // activation.
            iconGrid.addChildren(savedViews);
            savedViews = new ArrayList<BaseWidget>(8);
            // Edit mode always ends with the first page in view.
            homeScreen.getChildStack().scrollToPage(0);
        }
    }
}
