/*
 * Runs one background thumbnail load: it fetches and scales the image's thumbnail through its
 * ThumbnailCache, stores it there, then calls the cache's listener, if set, with the ID even when
 * fetching returned null and nothing was cached.
 */
package com.evririo.lockscreen.plugins.gallery.picker.cache;

import android.graphics.Bitmap;

/**
 * Task for thumbnail loading.
 */
class ThumbnailTask
implements Runnable
{
    final ThumbnailCache cache;
    final int id;
    final int orientation;

    ThumbnailTask(ThumbnailCache parent, int id, int orientation) {
        this.cache = parent;
        this.id = id;
        this.orientation = orientation;
    }

    @Override
    public void run() {
        // Get thumbnail
        Bitmap thumbnail = cache.fetchThumbnail(id, orientation);
        cache.cacheBitmap(Integer.valueOf(id), thumbnail);

        if (cache.listener != null) {
            cache.listener.onThumbnailReady(id);
        }

    }
};
