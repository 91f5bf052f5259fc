/*
 * Handles screen changes from the content block. It tells the plugin which screen was displayed or
 * hidden, refreshes the notification count and records the index. It then syncs the handle's
 * active and highlight state with the slider state, leaving activation alone when pinned, and
 * requests a redraw.
 */
package com.evririo.lockscreen.ui.slider;

import com.evririo.lockscreen.LockerActivity;

class ScreenDisplayListener implements SliderBlock.ScreenChangeListener {

    final SliderView slider;

    ScreenDisplayListener(final SliderView view) {
        slider = view;
    }

    @Override
    public void onScreenChanged(final int screenId, final boolean displayed, final SliderBlock.SliderState state) {
        slider.plugin.onScreenDisplayStatusChange(screenId, displayed);
        slider.updateNotification();
        slider.screenIndex = screenId;

        if (slider.state == SliderView.SliderState.Collapsed) {
            if (!slider.pinned) slider.handle.deactivate();
            slider.handle.clearHighlight();
        } else {
            if (!slider.pinned) slider.handle.activate();
        }

        LockerActivity.redrawSurface();
    }
}
