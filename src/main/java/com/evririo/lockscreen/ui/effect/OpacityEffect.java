/*
 * Maps progress to a child's opacity through keyframes kept sorted by a TreeMap. Values are
 * clamped to the first and last keyframe and linearly interpolated between neighbouring keyframes.
 */
package com.evririo.lockscreen.ui.effect;

import com.evririo.lockscreen.ui.SwipePage;
import com.evririo.lockscreen.ui.widget.BaseWidget;

import java.util.TreeMap;

public class OpacityEffect extends LayoutEffect {

    private float[] keyPositions;

    private int[] opacityValues;

    private TreeMap<Float, Integer> keyframes = new TreeMap<>();

    public OpacityEffect(SwipePage view) {
        super(view);
        keyPositions = new float[0];
        opacityValues = new int[0];
    }

    /**
     * Rebuilds both arrays from the map after each add so they stay sorted by position. Adding an
     * existing position replaces its opacity.
     */
    public OpacityEffect addKeyframe(float position, int opacity) {
        keyframes.put(position, opacity);
        keyPositions = new float[keyframes.size()];
        opacityValues = new int[keyPositions.length];
        int count = 0;
        for (Float fPositionObj : keyframes.keySet()) {
            keyPositions[count] = fPositionObj;
            opacityValues[count] = keyframes.get(fPositionObj);
            count++;
        }
        return this;
    }

    @Override
    public void apply(int index, BaseWidget view, float progress) {
        // Finds the first keyframe whose position is greater than progress. For example, keyframes
        // (-1, 0) and (0, 255) with progress -0.25 sit 0.75 of the way along, giving opacity 191.
        for (int i = 0; i < keyPositions.length; i++) {
            if (progress < keyPositions[i]) {
                if (i > 0) {
                    float left = keyPositions[i - 1];
                    float right = keyPositions[i];
                    float localProgress = (progress - left) / (right - left);
                    int localOpacity = opacityValues[i - 1];
                    int endOpacity = opacityValues[i];
                    localOpacity = (int)(localOpacity + (endOpacity - localOpacity) * localProgress);
                    view.setOpacity(localOpacity);
                } else {
                    view.setOpacity(opacityValues[i]);
                }
                return;
            }
        }
        // Progress at or past the last position takes the last value, so at least one keyframe
        // must exist before apply.
        view.setOpacity(opacityValues[opacityValues.length - 1]);
    }
}
