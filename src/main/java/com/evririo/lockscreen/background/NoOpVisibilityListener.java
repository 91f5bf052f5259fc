/*
 * An empty VisibilityListener, used as FullscreenController's default.
 */
package com.evririo.lockscreen.background;

final class NoOpVisibilityListener implements FullscreenController.VisibilityListener {
    @Override
    public void onVisibilityChanged(boolean visible) {
    }
}
