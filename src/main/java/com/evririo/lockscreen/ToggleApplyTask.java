package com.evririo.lockscreen;

import com.evririo.lockscreen.accessibility.MissedNotificationTracker;

/**
 * Applies an on/off change in order: app state, missed-notification tracking, components, then the
 * checkbox that started it.
 */
class ToggleApplyTask implements Runnable {
    /** Reference to a toggle click listener which actually processes the action. */
    final ToggleClickListener toggleListener;
    /** The enabled state (TRUE=enable; FALSE=disable) */
    final boolean enabled;


    ToggleApplyTask(ToggleClickListener toggleListener, boolean enabled) {
        this.toggleListener = toggleListener;
        this.enabled = enabled;
    }

    @Override public void run() {
        // Ensure the application is enabled/disabled:
        final LockscreenApp appState = LockscreenApp.getInstance();
        appState.setLockerEnabled(enabled, true, true, "changed_status");
        MissedNotificationTracker.setEnabled(enabled);

        // Ensure components enabled/disabled:
        toggleListener.lockscreen.setEnabled(enabled);
        // Fix the checkbox as a source of the change has been handled by now:
        toggleListener.checkBox.setChecked(enabled);
        // Re-enables the checkbox that applyEnabled disabled, except while the activity forces the
        // setting off.
        toggleListener.checkBox.setEnabled(!toggleListener.activity.forceDisabled);
    }
}
