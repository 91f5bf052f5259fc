/*
 * Selection handler for a feed row. It stores the post's id as the plugin's current feed id and
 * then calls unlock(0). onSelect casts the selected object to View and forwards it to onClick.
 */
package com.evririo.lockscreen.plugins.facebook.ui;

import android.view.View;

import com.evririo.lockscreen.plugins.facebook.data.FeedLoader;
import com.evririo.lockscreen.ui.gesture.SelectionListener;

class FeedItemClickListener implements SelectionListener<View> {

	final FeedLoader.Post item;
	final FeedAdapter adapter;

	FeedItemClickListener(final FeedAdapter adapter, final FeedLoader.Post item) {
		this.adapter = adapter;
		this.item = item;
	}

	public void onClick(final View clickedObject) {
		adapter.plugin.setCurrentFeedID(item.postId);
		adapter.plugin.unlock(0);
	}

	@Override
	public void onSelect(Object selectedObject) {
		onClick((View)selectedObject);
	}
}
