/*
 * Defines how system bars over an activity's view are hidden and shown, and picks an
 * implementation by platform level. Callers get an instance from create, install hooks with setup,
 * then call hide, show or toggle. Implementations keep their own visible state and report changes
 * through the shared listener field.
 */
package com.evririo.lockscreen.background;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * The controller to auto-hide/show status bar and navigation bar.
 */
public abstract class FullscreenController {

    /**
     * Receives true when the system bars are reported shown and false when they are hidden, as
     * each implementation decides.
     */
    public static interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    protected Activity mActivity;
    protected View view;
    protected int flags;
    /**
     * One no-op instance is shared by every controller and stands in whenever no listener is set.
     */
    private static VisibilityListener defaultListener = new NoOpVisibilityListener();
    protected VisibilityListener listener = defaultListener;

    /**
     * @param flags
     *            The flag mask to define hide/show behavior.
     */
    protected FullscreenController(Activity owner, View view, int flags) {
        this.mActivity = owner;
        this.view = view;
        this.flags = flags;
    }

    /**
     * Returns the Honeycomb variant on API 11 and later, and the window-flag variant on older
     * platforms.
     */
    public static FullscreenController create(Activity owner, View view, int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? new HoneycombFullscreenController(owner, view, flags)
                : new LegacyFullscreenController(owner, view, flags);
    }

    /**
     * Installs some internal hooks.
     */
    public abstract void setup();

    public abstract void hide();

    public abstract void show();

    public void setVisibilityListener(VisibilityListener listener) {
        // A null argument restores the shared no-op listener rather than storing null.
        this.listener = listener == null ? defaultListener : listener;
    }

    public abstract boolean isVisible();

    /**
     * Relies on each subclass's isVisible state, so one toggle after a hide calls show.
     */
    public void toggle() {
        if (isVisible()) {
            hide();
        } else {
            show();
        }
    }
}
