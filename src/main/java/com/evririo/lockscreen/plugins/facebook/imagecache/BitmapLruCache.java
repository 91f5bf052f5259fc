/*
 * Memory tier of the bitmap cache, sized in bytes rather than entries.
 */
package com.evririo.lockscreen.plugins.facebook.imagecache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapLruCache extends LruCache<String, Bitmap> {

    final BitmapCache owner;

    BitmapLruCache(BitmapCache owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(String url, Bitmap bitmap) {
        // Counts each bitmap by its pixel bytes, so a 100x100 ARGB_8888 bitmap with 400 row bytes
        // costs 40,000 of the limit.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
