/*
 * Abstract LayoutEffect adding no members; the position-setting effects extend it.
 */
package com.evririo.lockscreen.ui.effect;

import com.evririo.lockscreen.ui.SwipePage;

public abstract class ViewEffect extends LayoutEffect {

    public ViewEffect(SwipePage view) {
        super(view);
    }
}
