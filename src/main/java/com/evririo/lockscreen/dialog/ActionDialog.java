package com.evririo.lockscreen.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

/**
 * A two-button dialog whose confirm() starts the given action.
 */
public class ActionDialog extends BaseDialog {

    private final int titleRes;
    private final int messageRes;
    private final int confirmRes;
    private final int cancelRes;
    private final Intent action;

    public ActionDialog(Context context, DialogInterface.OnClickListener listener, int titleRes, int messageRes,
            int confirmRes, int cancelRes, Intent action) {
        super(context, listener);
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.confirmRes = confirmRes;
        this.cancelRes = cancelRes;
        this.action = action;
        // System alert type lets the dialog show from a non-activity context.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    @Override
    protected void setupDialog() {
        setTitle(getContext().getString(titleRes));
        setMessage(getContext().getString(messageRes));
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(confirmRes), listener);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(cancelRes), listener);
    }

    public void confirm() {
        getContext().startActivity(action);
        dismiss();
    }
}
