/*
 * Lifts children along a parabola over their index, highest at the middle child and zero at both
 * end children, and scales the lift by (1 + progress) so it fades as progress goes from 0 to -1.
 */
package com.evririo.lockscreen.ui.effect;

import com.evririo.lockscreen.ui.SwipePage;
import com.evririo.lockscreen.ui.widget.BaseWidget;

public class BounceEffect extends ViewEffect {

    private float frequency;

    private float amplitude;

    private float center;

    public BounceEffect(SwipePage view) {
        super(view);
    }

    @Override
    public void apply(int index, BaseWidget view, float progress) {
        float x = frequency * (index - center);
        float y = amplitude - x * x;
        float localAmplitude = progress / (-1) * 1;
        int wY = (int)(y * (1 - localAmplitude));
        view.setPosition(view.getX(), view.getY() - wY);
    }

    @Override
    public void prepare(SwipePage view, int width, int height) {
        super.prepare(view, width, height);
        amplitude = height * 0.125f;
        center = (childCount - 1) / 2f;
        // Frequency makes the curve reach zero at index 0. For example, height 800 and five
        // children give amplitude 100, center 2 and frequency 5, so index 1 lifts 100 - 25 = 75.
        frequency = (float)(2 * Math.sqrt(amplitude) / (childCount - 1));
    }
}
