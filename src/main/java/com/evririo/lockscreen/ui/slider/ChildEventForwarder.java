/*
 * Reacts to one slider child expanding or collapsing by reordering the panel's vertical slots
 * through reindexAround, then relays the same callback to the panel's childListener, if one is
 * set. It reads the panel's package-visible lists and activeChild directly.
 */
package com.evririo.lockscreen.ui.slider;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;

class ChildEventForwarder implements PluginAware {
    final SliderPanel panel;

    ChildEventForwarder(SliderPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onSliderExpanded(ILockScreenPlugin plugin) {
        SliderView active = panel.activeChild;
        // The expanded child takes slot 0 on its side, and the others on that side move below it.
        if (active != null && !active.isCollapsed())
            panel.reindexAround(active);
        PluginAware listener = panel.childListener;
        if (listener != null) {
            listener.onSliderExpanded(plugin);
        }
    }

    @Override
    public void onSliderCollapsed() {
        SliderView active = panel.activeChild;
        if (active != null && active.isCollapsed()) {
            // Reindexing around the first child of a side gives indices 0..n-1 in list order,
            // which restores the original stacking.
            if (active.getSide() == SliderView.Side.Left)
                panel.reindexAround(panel.leftChildren.get(0));
            else
                panel.reindexAround(panel.rightChildren.get(0));
        }  else
            panel.reindexAround(panel.mChilds.get(0));
        
        PluginAware listener = panel.childListener;
        if (listener != null) {
            listener.onSliderCollapsed();
        }
    }
}
