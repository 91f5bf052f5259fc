/*
 * A translucent, zero-size dialog window owned by LockerActivity that stays above the keyguard and
 * filters key events for it. Menu and back keys are passed to the activity. Volume keys are
 * swallowed unless the activity reports music playing. The options menu is built by the owner
 * activity.
 */
package com.evririo.lockscreen.ui.util;

import android.app.Dialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.evririo.lockscreen.LockerActivity;

public class LockerDialog extends Dialog {

    private LockerActivity activity;

    public LockerDialog(LockerActivity activity) {
        super(activity, android.R.style.Theme_Translucent);
        this.activity = activity;
        final Window window = getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.dimAmount = 0;
        attr.width = 0;
        attr.height = 0;
        attr.gravity = Gravity.BOTTOM;
        window.setAttributes(attr);
        // The 0xffffff mask clears every flag in that range except show-when-locked and
        // not-touch-modal. Not-touch-modal lets touches outside this window reach the windows
        // behind it.
        window.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 0xffffff);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setOwnerActivity(activity);
    }

    @Override
    public final boolean dispatchKeyEvent(final KeyEvent event) {
        boolean result = true;
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                activity.dispatchKeyEvent(event);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Returning false while music plays leaves volume keys to normal handling;
                // otherwise they are consumed and do nothing.
                if (activity.isMusicPlaying()) {
                    result = false;
                }
                break;
            default:
                result = false;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return getOwnerActivity().onCreateOptionsMenu(menu);
    }
}
