/*
 * Bitmap callback that refreshes a list adapter each time a requested image finishes loading, so
 * rows redraw and pick the bitmap up from the cache; failures leave the list untouched.
 */
package com.evririo.lockscreen.plugins.facebook.imagecache;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

public class AdapterRefreshListener implements BitmapCache.BitmapCallback {

    private final BaseAdapter adapter;

    public AdapterRefreshListener(BaseAdapter adapter) {
        assert adapter != null;
        this.adapter = adapter;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBitmapFailed() {
        // nop
    }
}
