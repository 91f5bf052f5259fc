/*
 * Appends an item's rating to the title shown in its row, e.g. the title News with rating 3.5
 * becomes "News 3.5".
 */
package com.evririo.lockscreen.plugins.rss.listeners;

import com.evririo.lockscreen.plugins.rss.DateFormatter;

import java.util.concurrent.Callable;

class TitleUpdater implements Callable {
    final RssListAdapter adapter;
    final RssListAdapter.ViewHolder holder;
    final RssItem item;

    TitleUpdater(RssListAdapter adapter, RssListAdapter.ViewHolder holder, RssItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    public Boolean updateTitle() {
        DateFormatter.setTextOrHide(holder.titleView, item.title + " " + item.rating);
        // Always returns true, so the call can sit inside an assert in getView.
        return true;
    }

    @Override
    public Object call() throws Exception {
        return updateTitle();
    }
}
