/*
 * Reports a click on the slider to LockerActivity's statistics, using the current screen's package
 * name, or "Add new" when the plugin gives none.
 */
package com.evririo.lockscreen.ui.slider;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.ui.listpager.ClickDetector;

class SliderClickHandler implements ClickDetector.ClickListener {
    final SliderBlock owner;

    SliderClickHandler(SliderBlock owner) {
        this.owner = owner;
    }

    @Override
    public void onClick() {
        String pkg = owner.plugin.getPackageName(owner.currentIndex);
        LockerActivity.getStatistics().reportSliderClick(pkg == null ? "Add new" : pkg);
    }
}
