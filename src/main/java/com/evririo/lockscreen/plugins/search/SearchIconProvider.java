package com.evririo.lockscreen.plugins.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.facebook.imagecache.BitmapCache;

/**
 * The search icon to draw: the provider's inner icon as SearchIconLoader cached it, or the app's
 * own.
 */
public final class SearchIconProvider {

    public enum IconType {
        DEFAULT, PROVIDER
    }

    private SearchIconProvider() {
    }

    /**
     * Never downloads; a provider icon that is not cached yet gives the app's icon.
     */
    public static Bitmap getIcon(Context context, IconType type) {
        Bitmap icon = null;
        if (type == IconType.PROVIDER) {
            icon = BitmapCache.getInstance().loadBitmap(
                    SearchProvider.getInstance(context).getInnerIconUrl(), BitmapCache.LoadMode.FORBIDDEN);
        }
        return icon != null ? icon
                : BitmapFactory.decodeResource(context.getResources(), R.drawable.ct_slider_icon_search);
    }
}
