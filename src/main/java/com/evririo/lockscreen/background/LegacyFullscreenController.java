package com.evririo.lockscreen.background;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * The controller to auto-hide/show status bar and navigation bar before HoneyComb.
 */
public class LegacyFullscreenController extends FullscreenController {

    /**
     * Starts true and only tracks the last hide() or show() call; nothing is read back from the
     * window.
     */
    private boolean visible = true;

    /**
     * @param flags
     *            See {@link FullscreenController} for more details.
     */
    protected LegacyFullscreenController(Activity owner, View view, int flags) {
        super(owner, view, flags);
    }

    /**
     * Installs some internal hooks.
     */
    @Override
    public void setup() {
        // unless bit 1 is set, lay the window out over the whole screen
        if ((flags & 1) == 0)
            mActivity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Hide the system UI elements.
     */
    @Override
    public void hide() {
        // Only notifies and records the state; no window or view flags change here.
        listener.onVisibilityChanged(false);
        visible = false;
    }

    /**
     * Display the system UI items.
     */
    @Override
    public void show() {
        // Notifies before updating visible, so the listener still sees the old isVisible().
        listener.onVisibilityChanged(true);
        visible = true;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }
}
