/*
 * Runs when the SliderBlock's tween finishes: it sets the block's state to its pending
 * targetState. If a screen listener is set, it then reports the current screen as shown after
 * expanding or as hidden after collapsing.
 */
package com.evririo.lockscreen.ui.slider;

class AnimationEndHandler implements Tween.OnFinishListener {
    final SliderBlock owner;

    AnimationEndHandler(SliderBlock owner) {
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        owner.state = owner.targetState;

        if (owner.screenListener != null) {
            if (owner.state == SliderBlock.SliderState.Expanded) {
                owner.screenListener.onScreenChanged(owner.currentIndex, true, owner.state);
            } else if (owner.state == SliderBlock.SliderState.Collapsed) {
                owner.screenListener.onScreenChanged(owner.currentIndex, false, owner.state);
            }
        }
    }
}
