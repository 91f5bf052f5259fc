/*
 * Keeps the Honeycomb controller's visible state, the window's fullscreen flag and its listener in
 * step with system UI visibility changes on its view. It reads and writes the controller's
 * package-private fields directly.
 */
package com.evririo.lockscreen.background;

import android.view.View;
import android.view.WindowManager;

class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    final HoneycombFullscreenController owner;

    SystemUiVisibilityListener(HoneycombFullscreenController owner) {
        this.owner = owner;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // system UI got hidden: switch the window to fullscreen
        if ((owner.hideMask & visibility) != 0) {
            owner.mActivity.getWindow()
                           .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Only the first hide reports true; firstHide is then cleared, so later hides report
            // false.
            owner.listener.onVisibilityChanged(owner.firstHide);
            owner.firstHide = false;
            owner.visible = false;
        } else {
            // system UI is visible again: reapply the visible flags
            owner.view.setSystemUiVisibility(owner.visibleUiFlags);
            owner.mActivity.getWindow()
                           .setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            owner.listener.onVisibilityChanged(true);
            owner.visible = true;
        }
    }
}
