/*
 * Handles taps in the category list. It fills the customize page for the tapped category, then
 * advances the ViewFlipper only while the main list is showing, so a second tap does not move the
 * flipper again.
 */
package com.evririo.lockscreen.settings;

import android.view.View;
import android.widget.AdapterView;

import com.evririo.lockscreen.lib.R;

class ShortcutItemClickListener implements AdapterView.OnItemClickListener {

    final ShortcutSettingsActivity activity;
    ShortcutItemClickListener(ShortcutSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0,
                            View arg1, int position, long arg3) {

        activity.showShortcutType(position);

        //flip

        if (activity.settingsFlipper.getCurrentView().getId() == R.id.shortcuts_main) {
            activity.settingsFlipper.showNext();
        }

    }
}
