package com.evririo.lockscreen.launcher2;

import android.content.Context;
import android.content.Intent;

import com.evririo.lockscreen.VibrationManager;
import com.evririo.lockscreen.settings.CategoryPreferences.PanelCategory;
import com.evririo.lockscreen.settings.ShortcutSettingsActivity;
import com.evririo.lockscreen.ui.SwipePage;
import com.evririo.lockscreen.ui.SwipePage.EditModeListener;
import com.evririo.lockscreen.ui.UnlockOverlay;

/**
 * Edit mode of the telephone panel: the speed-dial contacts are chosen in the shortcut settings,
 * which it opens at once, and on leaving edit mode the contacts are read again.
 */
public final class ContactEditController implements EditModeListener {

    private final Context mContext;
    private final SwipePage panel;
    private final UnlockOverlay homeScreen;
    private final PanelManager host;

    public ContactEditController(Context context, SwipePage panel, UnlockOverlay homeScreen, PanelManager host) {
        mContext = context;
        this.panel = panel;
        this.homeScreen = homeScreen;
        this.host = host;
    }

    @Override
    public void onEditModeChanged(boolean active) {
        if (active) {
            VibrationManager.getInstance().vibrate(30L);
            mContext.startActivity(new Intent(mContext, ShortcutSettingsActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            panel.setEditMode(false);
        } else {
            host.refreshCategory(PanelCategory.Contact);
            homeScreen.dismissAll();
        }
    }
}
