package com.evririo.lockscreen;

import android.content.DialogInterface;

/**
 * Listener to be used to confirming the switching the locker on and off.
 */
/* package */ class ToggleConfirmListener implements DialogInterface.OnClickListener {
    /** Reference to a toggle click listener which actually processes the click event. */
    final ToggleClickListener toggleListener;

    /* package */ ToggleConfirmListener(ToggleClickListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    /**
     * This method will be invoked when a button in the dialog is clicked.
     * @param dialog The dialog that received the click.
     * @param which The button that was clicked (e.g. {@link DialogInterface#BUTTON1}) or
     * the position of the item clicked.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
        // Only the positive button applies a change. Any other button or list position leaves the
        // setting and the checkbox as they are.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE : {
                toggleListener.applyEnabled(false);
            } break;
        }
    }
}
