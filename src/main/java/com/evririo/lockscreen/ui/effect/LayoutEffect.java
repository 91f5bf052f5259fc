/*
 * Base for per-child effects. prepare stores the page's child count for subclasses, then apply
 * adjusts one child for a given progress.
 */
package com.evririo.lockscreen.ui.effect;

import com.evririo.lockscreen.ui.SwipePage;
import com.evririo.lockscreen.ui.widget.BaseWidget;

public abstract class LayoutEffect {

    protected int childCount;

    public LayoutEffect(SwipePage view) {
    }

    public abstract void apply(int index, BaseWidget view, float progress);

    public void prepare(SwipePage view, int width, int height) {
        childCount = view.getChildCount();
    }
}
