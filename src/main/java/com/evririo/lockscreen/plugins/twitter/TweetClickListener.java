package com.evririo.lockscreen.plugins.twitter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evririo.lockscreen.ui.gesture.SelectionListener;

class TweetClickListener implements SelectionListener<View> {
    final TimelineAdapter adapter;
    final String statusPath;

    TweetClickListener(final TimelineAdapter adapter, final String statusPath) {
        super();
        this.adapter = adapter;
        this.statusPath = statusPath;
    }

    @Override
    public void onSelect(final Object pView) {
        onClick((View) pView);
    }

    public void onClick(final View pView) {
        try {
            final Intent intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://" + statusPath));
            // NEW_TASK is required because the adapter's context need not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            adapter.mContext.startActivity(intent);
        } catch (Exception e) {
            final Intent intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://twitter.com/" + statusPath));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            adapter.mContext.startActivity(intent);
        }
    }
}
