/*
 * Handler job for a plugin update. When the flag is set and the slider is collapsed, it switches
 * the slider to the updated screen; otherwise it only refreshes the slider. In both cases it then
 * wakes the surface's draw thread.
 */
package com.evririo.lockscreen.ui.slider;

import com.evririo.lockscreen.surface.SurfaceView;

class PluginStatusTask implements Runnable {

    final PluginListener owner;
    final boolean visible;
    final int screen;

    PluginStatusTask(final PluginListener listener, final boolean vis, final int scr) {
        owner = listener;
        visible = vis;
        screen = scr;
    }

    @Override
    public void run() {
        if (visible && owner.slider.isCollapsed()) {
            owner.slider.onScreenChanged(screen);
        } else {
            owner.slider.update();
        }
        final SurfaceView surface = SurfaceView.getInstance();
        if (surface != null)
            surface.wakeDrawThread();
    }
}
