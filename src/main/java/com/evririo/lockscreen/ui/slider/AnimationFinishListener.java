/*
 * When the offset Tween finishes, fixes the slider's draw offset at its end value: a full handle
 * width after a collapse (positive on the left side, negative on the right), and zero otherwise.
 */
package com.evririo.lockscreen.ui.slider;

class AnimationFinishListener implements Tween.OnFinishListener {

    final SliderView slider;

    AnimationFinishListener(final SliderView view) {
        slider = view;
    }

    @Override
    public void onFinish() {
        if (slider.pendingAnimation == SliderView.AnimState.Collaps) {
            slider.offset = (slider.side == SliderView.Side.Left ? 1 : -1) * slider.handle.width;
        } else {
            slider.offset = 0;
        }
    }

}
