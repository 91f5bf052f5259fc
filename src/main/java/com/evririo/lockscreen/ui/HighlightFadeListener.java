/*
 * Finish callback for a highlight's alpha animation that makes the highlight invisible once a
 * reverse (fade-out) run ends.
 */
package com.evririo.lockscreen.ui;

import com.evririo.lockscreen.ui.animation.AnimatedValue;

class HighlightFadeListener implements AnimatedValue.OnFinishListener {
    final HighlightView highlight;
    
    HighlightFadeListener(HighlightView highlight) {
        this.highlight = highlight;
    }
    
    @Override
    public void onFinish() {
        if (highlight.fader.isReverse())
            highlight.setVisible(false);
    }
}
