/*
 * Records slider open and close analytics. RSS plugins are named by the RSS class name plus the
 * plugin id, and other plugins by the package name for the current screen. The tracked flag pairs
 * each close with an earlier open. The static searchActive flag, set when a search plugin opens,
 * suppresses the close report and is cleared on every collapse; a collapse on the last screen also
 * rewinds to screen 0.
 */
package com.evririo.lockscreen.ui.slider;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.rss.RSSPlugin;
import com.evririo.lockscreen.plugins.search.SearchPlugin;

class StatisticsListener implements PluginAware {

    final SliderView slider;
    private boolean tracked;

    StatisticsListener(final SliderView view) {
        slider = view;
        tracked = false;
    }

    /**
     * Reports the slider opening, unless it was already reported.
     */
    @Override
    public void onSliderExpanded(final ILockScreenPlugin p) {
        if (!tracked)
            slider.statistics.trackOpenSlider(slider.plugin instanceof RSSPlugin
                    ? RSSPlugin.class.getSimpleName() + slider.plugin.getPluginId()
                    : slider.plugin.getPackageName(slider.screenIndex));
        if (slider.plugin instanceof SearchPlugin) {
            SliderView.searchActive = true;
        }
        tracked = true;
        slider.handle.highlight();
    }

    @Override
    public void onSliderCollapsed() {
        if (tracked && !SliderView.searchActive)
            slider.statistics.trackCloseSlider(slider.plugin instanceof RSSPlugin ? RSSPlugin.class.getSimpleName() + slider.plugin.getPluginId()
                    : slider.plugin.getPackageName(slider.screenIndex));
        tracked = false;
        SliderView.searchActive = false;
        if (slider.isLastScreen())
            slider.onScreenChanged(0);
    }
}
