/*
 * Forwards a click on a PlaceholderScreen's view to the click listener set on that screen, passing
 * the screen itself.
 */
package com.evririo.lockscreen.ui.slider;

import android.view.View;

class ViewClickHandler implements View.OnClickListener {
    final PlaceholderScreen owner;

    ViewClickHandler(PlaceholderScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.clickListener.onSelect(owner);
    }
}
