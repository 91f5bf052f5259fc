package com.evririo.lockscreen.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * An alert dialog whose subclass sets its texts and buttons in setupDialog, which runs just
 * before the dialog builds its content. The buttons report to listener.
 */
public abstract class BaseDialog extends AlertDialog {

    protected final DialogInterface.OnClickListener listener;

    public BaseDialog(Context context, DialogInterface.OnClickListener listener) {
        super(context);
        this.listener = listener;
    }

    protected abstract void setupDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupDialog();
        super.onCreate(savedInstanceState);
    }
}
