package com.evririo.lockscreen.plugins.gallery.picker.cache;

import android.graphics.Bitmap;

/**
 * Task for thumbnail loading.
 */
class ThumbnailTask
implements Runnable
{
    final ThumbnailCache dad;
    final int id;
    final int orientation;

    ThumbnailTask(ThumbnailCache parent, int id, int orientation) {
        this.dad = parent;
        this.id = id;
        this.orientation = orientation;
    }

    @Override
    public void run() {
        // Get thumbnail
        Bitmap thumbnail = dad.fetchThumbnail(id, orientation);
        dad.cacheBitmap(Integer.valueOf(id), thumbnail);

        // Called even when loading produced null or another task cached the id first. The listener
        // should re-read through getCached.
        if (dad.listener != null) {
            dad.listener.onThumbnailReady(id);
        }

    }
};
