/*
 * On expand, highlights the slider handle. On collapse, rewinds the plugin to screen 0 when the
 * last screen was showing; a single-screen plugin is already at index 0 and is left as it is.
 */
package com.evririo.lockscreen.ui.slider;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;

class ResetListener implements PluginAware {
    final SliderView slider;

    ResetListener(final SliderView view) {
        slider = view;
    }

    @Override
    public void onSliderExpanded(final ILockScreenPlugin p) {
        slider.handle.highlight();
    }

    @Override
    public void onSliderCollapsed() {
        if (slider.isLastScreen()) {
            if (slider.descriptionView.getCurrentIndex() != 0) {
                slider.onScreenChanged(0);
            }
        }
    }

}
