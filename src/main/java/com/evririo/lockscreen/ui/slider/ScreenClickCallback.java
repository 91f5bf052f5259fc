package com.evririo.lockscreen.ui.slider;

import com.evririo.lockscreen.ui.gesture.SelectionListener;
import com.evririo.lockscreen.ui.widget.BaseWidget;

/**
 * Turns a gesture controller's selection into a click on the owning PlaceholderScreen's view; the
 * selected object is passed along but performClickOnView does not use it.
 */
class ScreenClickCallback implements SelectionListener<BaseWidget> {
    final PlaceholderScreen owner;

    ScreenClickCallback(PlaceholderScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onSelect(Object obj) {
        performClickOnView((BaseWidget) obj);
    }

    /**
     * perform click on the owner's view
     * @param obj
     */
    public void performClickOnView(BaseWidget obj) {
        owner.view.performClick();
    }
}
