/*
 * Maps progress to a child's scale factor through piecewise-linear keyframes, held sorted in a
 * TreeMap and copied into parallel arrays for apply.
 */
package com.evririo.lockscreen.ui.effect;

import com.evririo.lockscreen.ui.SwipePage;
import com.evririo.lockscreen.ui.widget.BaseWidget;

import java.util.TreeMap;

public class ScaleEffect extends LayoutEffect {

    private float[] keyPositions;

    private float[] scaleValues;

    private TreeMap<Float, Float> keyframes = new TreeMap<>();

    public ScaleEffect(SwipePage view) {
        super(view);
        keyPositions = new float[0];
        scaleValues = new float[0];
    }

    @Override
    public void apply(int index, BaseWidget view, float progress) {
        // Scans for the first key position above progress. For example, keyframes (-1, 0.5) and
        // (0, 1.0) with progress -0.5 cover half the span, giving scale 0.75. Progress below the
        // first key takes that key's value.
        for (int i = 0; i < keyPositions.length; i++) {
            if (progress < keyPositions[i]) {
                if (i > 0) {
                    float left = keyPositions[i - 1];
                    float right = keyPositions[i];
                    float localProgress = (progress - left) / (right - left);
                    float localScale = scaleValues[i - 1];
                    float endScale = scaleValues[i];
                    localScale = (localScale + (endScale - localScale) * localProgress);
                    view.setScale(localScale);
                } else {
                    view.setScale(scaleValues[i]);
                }
                return;
            }
        }
        // Reached when progress equals or exceeds every key, so at least one keyframe must have
        // been added.
        view.setScale(scaleValues[scaleValues.length - 1]);
    }

    public ScaleEffect addKeyframe(float position, float value) {
        // A repeated position overwrites its earlier value, and the arrays are regenerated in
        // ascending key order.
        keyframes.put(position, value);
        keyPositions = new float[keyframes.size()];
        scaleValues = new float[keyPositions.length];
        int count = 0;
        for (Float fPositionObj : keyframes.keySet()) {
            keyPositions[count] = fPositionObj;
            scaleValues[count] = keyframes.get(fPositionObj);
            count++;
        }
        return this;
    }
}
