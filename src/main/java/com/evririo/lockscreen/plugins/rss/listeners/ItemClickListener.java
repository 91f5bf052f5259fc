package com.evririo.lockscreen.plugins.rss.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evririo.lockscreen.statistics.AnalyticsTracker;

/**
 * Opens the tapped item's link, which already carries the feed's extra URL parameters, and
 * counts the launch.
 */
class ItemClickListener implements View.OnClickListener {
    final RssListAdapter adapter;
    final RssItem item;

    ItemClickListener(RssListAdapter adapter, RssItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        adapter.mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.link))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        AnalyticsTracker.getInstance(adapter.mContext).trackLaunchRssItem(item.title);
    }
}
