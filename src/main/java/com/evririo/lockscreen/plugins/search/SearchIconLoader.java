package com.evririo.lockscreen.plugins.search;

import android.content.Context;
import android.graphics.Bitmap;

import com.evririo.lockscreen.plugins.facebook.imagecache.BitmapCache;
import com.evririo.lockscreen.plugins.search.provider.SearchProvider;

/**
 * Downloads a provider's icons into the bitmap cache, on the calling thread, where
 * SearchIconProvider finds them.
 */
public final class SearchIconLoader {

    private SearchIconLoader() {
    }

    public static Bitmap loadIcon(Context context, SearchProvider provider) {
        return BitmapCache.getInstance().loadBitmap(provider.getIconUrl(), BitmapCache.LoadMode.SYNCHRONOUS);
    }

    public static Bitmap loadInnerIcon(Context context, SearchProvider provider) {
        return BitmapCache.getInstance().loadBitmap(provider.getInnerIconUrl(), BitmapCache.LoadMode.SYNCHRONOUS);
    }
}
