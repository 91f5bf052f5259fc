/*
 * Listens to the maximum-shortcut slider. Each progress change is stored as progress plus 2 under
 * the open category's "max_shortcuts_" key. If the limit was lowered, shortcuts beyond the new
 * limit are trimmed, and the leaf list is then rebuilt from the database.
 */
package com.evririo.lockscreen.settings;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

class ShortcutSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final ShortcutSettingsActivity activity;
    final TextView countView;
    final CategoryPreferences.PanelCategory shortcutType;

    ShortcutSeekBarListener(final ShortcutSettingsActivity activity, final TextView countDescription, final CategoryPreferences.PanelCategory shortcutType) {
        super();
        this.activity = activity;
        this.countView = countDescription;
        this.shortcutType = shortcutType;

    }
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // The slider runs from 0 to 6, so the shown count runs from 2 to 8; progress 3 shows 5.
        countView.setText("" + (progress + 2));
        // The old value is read before the write so the code can tell whether the limit dropped; 8
        // is the default when nothing is stored.
        final int oldMaxShortcuts = activity.mPreferences.getInt("max_shortcuts_" + activity.lastShortcutType.toString(), 8);
        final SharedPreferences.Editor edit = activity.mPreferences.edit();
        edit.putInt("max_shortcuts_" + activity.lastShortcutType.toString(), progress + 2);
        edit.commit();

        // Only a decrease trims. Lowering from 8 to 5 (progress 3) removes stored shortcuts whose
        // order plus one exceeds 5.
        if (progress + 2 < oldMaxShortcuts) {
            activity.trimShortcuts(activity.lastShortcutType, progress);
        }

        activity.showLeafList(activity.lastShortcutType);
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        // empty
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // empty
    }

}
