/*
 * Hides the target view by calling setInvisible when its fade animation ends.
 */
package com.evririo.lockscreen.ui;

class AnimationEndListener implements UnlockerView.FadeAnimator.AnimationEndListener {
    UnlockerView target;

    @Override
    public void onAnimationEnd() {
        target.setInvisible();
    }
}
