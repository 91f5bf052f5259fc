/*
 * Refreshes the contact category of the activity's drawers helper, reapplies the theme if it is
 * marked dirty, and then redraws. It does nothing while that helper is null.
 */
package com.evririo.lockscreen;

import com.evririo.lockscreen.settings.CategoryPreferences;

class ContactRefreshTask implements Runnable {
    final LockerActivity.CallLogObserver owner;

    ContactRefreshTask(LockerActivity.CallLogObserver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.activity.drawersHelper != null) {
            owner.activity.drawersHelper.refreshCategory(CategoryPreferences.PanelCategory.Contact);
            owner.activity.drawersHelper.refreshThemeIfDirty();

            // Redraw so that the updated list is displayed immediately
            owner.activity.invalidate();
        }
    }
}
