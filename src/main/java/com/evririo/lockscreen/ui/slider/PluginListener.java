/*
 * Passes plugin update callbacks to the UI side: each notifyUpdate posts a PluginStatusTask to the
 * locker activity's handler, and that task refreshes the slider.
 */
package com.evririo.lockscreen.ui.slider;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.PluginUpdate;
import com.evririo.lockscreen.plugins.PluginUpdateListener;

/** Plugin listener */
class PluginListener implements PluginUpdateListener {

    final SliderView slider;

    PluginListener(final SliderView view) {
        slider = view;
    }

    @Override
    public void notifyStateChanged(final PluginUpdate notify) {
    }

    @Override
    public void notifyUpdate(final int screenId, final boolean destroyed) {
        // If no activity instance exists, the update is dropped without any retry.
        LockerActivity instance = LockerActivity.getInstance();
        if (instance != null)
            instance.getHandler().post(new PluginStatusTask(this, destroyed,
                    screenId));
    }

    @Override
    public int getType() {
        return 4;
    }

}
