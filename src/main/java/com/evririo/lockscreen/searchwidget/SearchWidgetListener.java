/*
 * Selection listener that logs a first tap and opens search on the widget for any selected item.
 */
package com.evririo.lockscreen.searchwidget;

import com.evririo.lockscreen.statistics.AnalyticsTracker;
import com.evririo.lockscreen.ui.gesture.SelectionListener;

class SearchWidgetListener implements SelectionListener<BaseWidget> {

    final SearchWidget widget;

    SearchWidgetListener(SearchWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onSelect(Object item) {
        onSearchAction(item);
    }

    public void onSearchAction(Object bo) {
    	// The first-tap log precedes the widget's own action log in onSearchOpened.
    	AnalyticsTracker.getInstance(widget.getContext()).trackFirstTap();
        widget.onSearchOpened();
    }
}
