/*
 * Reacts to slider panel events. On expand, it points the notification bubble at the plugin and
 * asks that plugin for a custom background. On collapse, it drops the activity's background
 * manager and fades back to a freshly built default background.
 */
package com.evririo.lockscreen;

import com.evririo.lockscreen.accessibility.NotificationBubble;
import com.evririo.lockscreen.background.FittedBitmapDrawable;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.ui.slider.PluginAware;
import com.evririo.lockscreen.ui.slider.SliderPanel;

class PluginPopupListener implements PluginAware {
    final LockerActivity activity;
    final SliderPanel panel;

    PluginPopupListener(LockerActivity activity, SliderPanel panel) {
        this.activity = activity;
        this.panel = panel;
    }

    @Override
    public void onSliderExpanded(ILockScreenPlugin plugin) {
        NotificationBubble.getInstance(LockerActivity.getInstance(),
                        R.id.popup_id).setPlugin3(plugin);
        // A null plugin is still passed to the bubble, but no background is requested.
        if (plugin != null) {
            plugin.getCustomBackground(new PluginBackgroundCallback(this, plugin));
        }
    }

    @Override
    public void onSliderCollapsed() {
        // Collapse handling runs only while a background manager is set; nulling it first turns a
        // repeated collapse into a no-op.
        if (activity.backgroundManager != null) {
            activity.backgroundManager = null;
            NotificationBubble.getInstance(LockerActivity.getInstance(),
                            R.id.popup_id).clearHighlight();
            
            FittedBitmapDrawable background = activity.createBackground();
            // Fades over 2000 ms with a 1000 ms offset, so cleanup runs 4000 ms after the swap
            // starts.
            activity.swapBackground(background, 2000, 1000);
        }
    }
}
