/*
 * Spreads children evenly across the width at 35% of the height. prepare computes the points once
 * and apply only reads them, so apply needs prepare to have run with more than index children.
 */
package com.evririo.lockscreen.ui.effect;

import android.graphics.Point;

import com.evririo.lockscreen.ui.SwipePage;
import com.evririo.lockscreen.ui.widget.BaseWidget;

public class FixedPointsEffect extends ViewEffect {

    protected Point[] points;

    public FixedPointsEffect(SwipePage view) {
        super(view);
    }

    @Override
    public synchronized void apply(int index, BaseWidget view, float progress) {
        view.setPosition(points[index].x, points[index].y);
    }

    @Override
    public synchronized void prepare(SwipePage view, int width, int height) {
        super.prepare(view, width, height);
        points = new Point[childCount];
        if (points.length > 0) {
            // A width of 1080 with three children gives slots of 360, placing the centres at x
            // 180, 540 and 900.
            int slot = width / childCount;
            for (int i = 0; i < points.length; i++) {
                points[i] = new Point(slot * i + (slot / 2), (int)(height * 0.35f));
            }
        }
    }
}
