package com.evririo.lockscreen.ui;

import com.evririo.lockscreen.ui.widget.BaseWidget;

/**
 * Selection callbacks for the lock badge: selecting it scrolls the overlay's page stack back one
 * page, and clicking it returns the stack to page 0.
 */
class ItemVisibilityListener implements BaseWidget.SelectionListener {
    final UnlockOverlay outer;

    ItemVisibilityListener(UnlockOverlay outer) {
      this.outer = outer;
    }

    @Override
    public void onSelected(BaseWidget child) {
        outer.childStack.scrollToPrevious();
    }

    @Override
    public void onClicked(BaseWidget widget) {
        outer.childStack.scrollToPage(0);
    }
  }
