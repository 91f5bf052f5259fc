/*
 * Configures SliderView as a slider that starts visible, with the pager and content disabled. Its
 * description view is a SearchSliderChild that also serves as the pager. The slider registers
 * itself as its own PluginAware listener and passes each expansion's plugin on to the description,
 * and isExpanded always reports false.
 */
package com.evririo.lockscreen.ui.slider;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;

public class PluginSlider extends SliderView implements PluginAware {

    public PluginSlider(Context context, Drawable icon, int duration, int height, int offset) {
        super(context, icon, duration, height, offset);
        // The slider registers itself as its own plugin listener.
        addListener(this);
    }

    @Override
    public void onSliderExpanded(ILockScreenPlugin plugin) {
        ((PluginAware)descriptionView).onSliderExpanded(plugin);
    }

    @Override
    public void onSliderCollapsed() {
    }

    @Override
    protected void initBeforeViews() {
        pagerEnabled = false;
        contentEnabled = false;
        visible = true;
    }

    @Override
    protected void createDescription() {
        descriptionView = new SearchSliderChild(travel, getContext());
    }

    @Override
    protected void createPager() {
        // Creates the description first when needed, so pager and descriptionView end up as the
        // same object.
        if (descriptionView == null) {
            createDescription();
        }
        pager = (ScreenController)descriptionView;
    }

    @Override
    public boolean isExpanded() {
        return false;
    }



}
