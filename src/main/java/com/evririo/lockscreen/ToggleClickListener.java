package com.evririo.lockscreen;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.evririo.lockscreen.settings.DefaultAppDialog;

/**
 * Implements actions to be done when the main toggle checkbox is clicked.
 */
/* package */ class ToggleClickListener implements Preference.OnPreferenceClickListener {
    /** Referenced activity instance. */
    final PreferencesActivity activity;
    /** Referenced Lockscreen instance. */
    final Lockscreen lockscreen;
    /** Referenced checkbox instance. */
    final CheckBoxPreference checkBox;

    ToggleClickListener(PreferencesActivity activity, Lockscreen lockscreen, CheckBoxPreference checkBox) {
        this.activity = activity;
        this.lockscreen = lockscreen;
        this.checkBox = checkBox;
    }

    /**
     * Applies the enabled(disabled) state (after a user confirmed the change either by manual click or in a confirmation dialog).
     * @param enabled the state to apply (TRUE=enable; FALSE=disable)
     */
    /* package */ final void applyEnabled(boolean enabled) {
        checkBox.setEnabled(false); // disable for the time of applying the change
        // The task runs synchronously on this thread and re-enables the checkbox when it finishes,
        // unless the activity forces the setting off.
        final ToggleApplyTask task = new ToggleApplyTask(this, enabled);
        task.run();
    }

    @Override public boolean onPreferenceClick(Preference preference) {
        // Returns true in every case, so the click counts as handled. A mode other than BUNDLED or
        // STANDALONE does nothing.
        switch (lockscreen.getMode()) {
            case BUNDLED: {
                final boolean isChecked = ((CheckBoxPreference) preference).isChecked();
                // forceDisabled overrides the checkbox, so a forced-off activity never reaches the
                // dialog branch.
                final boolean enable = isChecked && !activity.forceDisabled;
                if (enable) {
                    // Show a confirmation dialog before applying the change
                    final DefaultAppDialog dialog = new DefaultAppDialog(activity, new ToggleConfirmListener(this));
                    dialog.show();
                } else {
                    applyEnabled(true);
                }
            } break;
            case STANDALONE: {
                final boolean isChecked = ((CheckBoxPreference) preference).isChecked();
                // Inverse of the BUNDLED value. For example, checked and not forced gives false,
                // and unchecked gives true.
                final boolean enable = !(isChecked && !activity.forceDisabled);
                applyEnabled(enable);
            } break;
        }
        return true;
    }

}
