/*
 * Places each child on a circular arc. prepare derives the centre, radius and angular step from
 * the overlay position and the first child's height. apply then puts child index at startAngle
 * plus index steps, optionally counted from the far end of the arc.
 */
package com.evririo.lockscreen.ui.effect;

import com.evririo.lockscreen.ui.SwipePage;
import com.evririo.lockscreen.ui.widget.BaseWidget;

public class CircularLayoutEffect extends ViewEffect {

    private int centerX;

    private int centerY;

    private int radius;

    private float angleStep;

    private float totalAngle;

    private float startAngle;

    private float offsetRatio;

    private float sizeRatio;

    private int segmentCount;

    /**
     * When true, indices are mirrored, so child 0 takes the last arc slot and the last child takes
     * the first.
     */
    private boolean reversed = false;

    public CircularLayoutEffect(SwipePage view, float totalAngle, float startAngle, float unusedRatio, float offsetRatio, float sizeRatio, int segmentCount) {
        super(view);
        this.totalAngle = totalAngle;
        this.startAngle = startAngle;
        this.offsetRatio = offsetRatio;
        this.sizeRatio = sizeRatio;
        this.segmentCount = segmentCount;
    }

    public CircularLayoutEffect(SwipePage view, float totalAngle, float startAngle, int segmentCount, boolean clockwise) {
        // Fixes offsetRatio at 0, so the centre sits exactly at the overlay's position, and fixes
        // sizeRatio at 2.4.
        this(view, totalAngle, startAngle, 0f, 0f, 2.4f, segmentCount);
        reversed = clockwise;
    }

    @Override
    public void apply(int index, BaseWidget view, float progress) {
        int resultIndex = index;
        if (reversed) {
            resultIndex = segmentCount - 1 - index;
        }
        // Angles are in degrees. For example, startAngle 180, totalAngle 90 and four segments give
        // a 30-degree step, so index 1 lands at 210 degrees around the centre.
        int xy[] = {
                (int)(radius * Math.cos(Math.toRadians(startAngle + resultIndex * angleStep)) + centerX),
                (int)(radius * Math.sin(Math.toRadians(startAngle + resultIndex * angleStep)) + centerY)
        };
        view.setPosition(xy[0], xy[1]);
    }

    @Override
    public void prepare(SwipePage view, int width, int height) {
        super.prepare(view, width, height);
        // With no children nothing is recomputed, so the centre, radius and step keep whatever
        // values they had before.
        if (view.getChildCount() > 0) {
            int CX = (int)(view.getChild(0).getHeight() * sizeRatio * offsetRatio);
            int CY = (int)(view.getChild(0).getHeight() * sizeRatio * offsetRatio);
            centerX = view.getOverlay().getX() + CX;
            centerY = view.getOverlay().getY() + CY;
            int addition = (int)(view.getChild(0).getHeight() * sizeRatio);
            radius = (int)Math.sqrt(CX * CX + CY * CY) + addition;
            // The computed radius is replaced by a fixed multiple of the child height
            radius = (int)(view.getChild(0).getHeight() * 2.40f);
            // Dividing by segmentCount - 1 puts the last child exactly on the end angle; with one
            // child angleStep is untouched.
            if (segmentCount > 1) angleStep = totalAngle / (segmentCount - 1);
        }
    }
}
