package com.evririo.lockscreen.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Handles the upgrade dialog's buttons and stores whether the user accepted.
 */
public class RefreshHelper implements DialogInterface.OnClickListener {

    private static boolean userClickedUpgradeDialog = false;
    private static boolean pendingFlag = false;
    private static int[] shortDelays = { 1, 5 };
    private static final int[] longDelays = { 5, 15 };

    private static void saveBooleanAsync(final Context context, final String key,
            final boolean value) {
        // Low-priority background thread keeps the synchronous preference write off the caller's
        // thread.
        final Thread thread = new Thread(new BooleanPreferenceWriter(context, key, value));
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    private void recordChoice(final ActionDialog dialog, final boolean clicked) {
        setUserClickedUpgradeDialog(dialog.getContext(), clicked);
    }

    public static void setUserClickedUpgradeDialog(final Context context, final boolean clicked) {
        // The in-memory value changes at once; the stored one lands later, so an early read from
        // preferences can see the old value.
        RefreshHelper.userClickedUpgradeDialog = clicked;
        saveBooleanAsync(context, "isUserClickedUpgradeDialog", RefreshHelper.userClickedUpgradeDialog);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final ActionDialog actionDialog = (ActionDialog) dialog;
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            // confirm() runs before the choice is recorded.
            actionDialog.confirm();
            recordChoice(actionDialog, true);
            break;

        case DialogInterface.BUTTON_NEGATIVE:
            recordChoice(actionDialog, false);
            actionDialog.dismiss();
        default:
            break;
        }
    }

}
