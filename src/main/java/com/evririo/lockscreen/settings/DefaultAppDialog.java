/*
 * Builds a two-button confirmation dialog whose message includes the host application's name, and
 * sends both button clicks to the one listener given to the constructor.
 */
package com.evririo.lockscreen.settings;

import android.content.Context;
import android.content.DialogInterface;

import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.dialog.BaseDialog;
import com.evririo.lockscreen.lib.R;

public class DefaultAppDialog extends BaseDialog{

    public DefaultAppDialog(Context context,
            android.content.DialogInterface.OnClickListener listener) {
        super(context, listener);
    }

    /** {@inheritDoc} */
    @Override
    protected void setupDialog() {
        // The name is read from the Lockscreen singleton when setupDialog runs, so it reflects the
        // host application at build time.
        CharSequence applicationName = Lockscreen.getInstance()
                .getHostApplicationName();

        setMessage(getContext().getString(R.string.dfd_description, applicationName));
        // Both buttons share one DialogInterface.OnClickListener, which tells them apart by its
        // which argument: BUTTON_POSITIVE or BUTTON_NEGATIVE.
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.dfd_confirm),
                listener);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.dfd_cancel),
                listener);
    }
}
