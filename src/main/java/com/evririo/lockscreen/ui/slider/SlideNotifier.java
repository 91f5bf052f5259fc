/*
 * On expand, if a content block exists and the plugin implements SlideListener, queues a SlideTask
 * on the shared queue executor instead of calling onSlide here. Collapse is ignored.
 */
package com.evririo.lockscreen.ui.slider;

import com.evririo.lockscreen.ExecutorManager;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;

class SlideNotifier implements PluginAware {

    final SliderView slider;

    SlideNotifier(final SliderView view) {
        slider = view;
    }

    @Override
    public void onSliderExpanded(final ILockScreenPlugin p) {
        if (p != null && slider.contentView != null) {
            if (p instanceof com.evririo.lockscreen.plugins.SlideListener) {
                final ExecutorManager em = ExecutorManager.INSTANCE;
                em.queueExecutor.submit(new SlideTask(this, p));
            }
        }
    }

    @Override
    public void onSliderCollapsed() {
    }

}
