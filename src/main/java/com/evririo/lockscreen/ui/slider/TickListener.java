/*
 * Refreshes the panel when the adapter's data changes, but only while the panel is visible. It
 * updates each child, adds or removes it according to its visibility, then lays out again with the
 * panel's stored size and height.
 */
package com.evririo.lockscreen.ui.slider;

import com.evririo.lockscreen.ui.adapter.ChildAdapter;

class TickListener implements ChildAdapter.DataChangeListener {
    final SliderPanel panel;

    TickListener(SliderPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onDataChanged() {
        if (!panel.visible)
            return;

        for (SliderView child : panel.mChilds) {
            child.update();
            panel.onChildVisibilityChanged(child);
        }
        panel.layout(panel.screenSize, panel.viewHeight);
    }
}
