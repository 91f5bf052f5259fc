package com.evririo.lockscreen.background;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * The controller to auto-hide/show status bar and navigation bar.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HoneycombFullscreenController extends LegacyFullscreenController {

    private int hiddenUiFlags =
            1;
    int visibleUiFlags = 0;
    /**
     * Tested against the bits the system reports; any overlap counts as hidden.
     */
    int hideMask = 1;
    boolean firstHide = true;
    /**
     * Shadows the field in LegacyFullscreenController; isVisible() here reads this one, which only
     * SystemUiVisibilityListener updates.
     */
    boolean visible = true;
    private View.OnSystemUiVisibilityChangeListener visibilityListener = new SystemUiVisibilityListener(this);

    /**
     * @param flags
     *            See {@link FullscreenController} for more details.
     */
    protected HoneycombFullscreenController(Activity owner, View view, int flags) {
        super(owner, view, flags);
    }

    /**
     * Installs some internal hooks.
     */
    @Override
    public void setup() {
        // Without this hook, visible never changes and toggle() always calls hide().
        view.setOnSystemUiVisibilityChangeListener(visibilityListener);
    }

    /**
     * Hide the system UI elements.
     */
    @Override
    public void hide() {
        // Only requests the change; visible and the listener update when the system reports back.
        view.setSystemUiVisibility(hiddenUiFlags);
    }

    /**
     * Display the system UI items.
     */
    @Override
    public void show() {
        view.setSystemUiVisibility(visibleUiFlags);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }
}
