/*
 * Finishes a slider's collapse or expand animation. When the TimedAnimation stops, it snaps the
 * slider to the resting x for the direction last requested, hides or shows the content block, and
 * notifies each registered PluginAware listener. It then asks the locker surface to redraw.
 */
package com.evririo.lockscreen.ui.slider;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.ui.animation.TimedAnimation;

class AnimationEndListener implements TimedAnimation.Listener {
    final SliderView slider;

    AnimationEndListener(final SliderView view) {
        slider = view;
    }

    @Override
    public void onStart(final TimedAnimation animation) {
    }

    @Override
    public void onStop(final TimedAnimation animation) {
        // Any value other than Collaps, including null, is handled as an expand.
        if (slider.lastAnimation == SliderView.AnimState.Collaps) {
            slider.state = SliderView.SliderState.Collapsed;
            slider.setPosition(slider.collapsedX, slider.getY());

            if (slider.contentView != null)
                slider.contentView.hide();

            for (final PluginAware obj : slider.listeners) {
                obj.onSliderCollapsed();
            }
        } else {
            slider.state = SliderView.SliderState.Expanded;
            slider.setPosition(slider.expandedX, slider.getY());

            if (slider.contentView != null)
                slider.contentView.show();

            for (final PluginAware obj : slider.listeners) {
                obj.onSliderExpanded(slider.plugin);
            }
        }

        LockerActivity.redrawSurface();
    }
}
