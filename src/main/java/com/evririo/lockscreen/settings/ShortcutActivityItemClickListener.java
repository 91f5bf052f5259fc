/*
 * Handles taps in the speed-dial contact list. It records the tapped slot on the settings
 * activity, then opens a contact-picking dialog for that slot, using the host activity as both the
 * context and the pick listener.
 */
package com.evririo.lockscreen.settings;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

class ShortcutActivityItemClickListener implements AdapterView.OnItemClickListener {
        final ShortcutSettingsActivity activity;
        final Activity hostActivity;

        ShortcutActivityItemClickListener(ShortcutSettingsActivity activity, Activity aActivity) {
            super();
            this.activity = activity;
            hostActivity = aActivity;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0,
                                View arg1, int position, long arg3) {
            // Stored first so that onActivityResult can save a returned contact into this slot.
            activity.lastClickedPosition = position;
            // The cast requires the host activity to implement PickListener;
            // ShortcutSettingsActivity passes itself for both arguments.
            new ContactPickDialog(hostActivity, position,
                    (com.evririo.lockscreen.settings.ContactPickDialog.PickListener) hostActivity).show();
        }
    }
