package com.evririo.lockscreen.searchwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.evririo.lockscreen.background.BackgroundLoader;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the search widget's brand logos as PNG files in the app's files dir, one per key.
 */
final class BrandLogos {

    private BrandLogos() {
    }

    private static String fileName(String key) {
        return key + ".png";
    }

    /**
     * Returns false when the logo has no size or cannot be written.
     */
    static boolean saveLogo(Context context, String key, Drawable logo) {
        if (!(logo instanceof BitmapDrawable) && (logo.getIntrinsicWidth() <= 0 || logo.getIntrinsicHeight() <= 0)) {
            return false;
        }
        final Bitmap bitmap = BackgroundLoader.loadBitmap(logo);
        FileOutputStream out = null;
        try {
            out = context.openFileOutput(fileName(key), Context.MODE_PRIVATE);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w("BrandLogos", "cannot save " + key, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }

    /**
     * Returns null when no logo is stored under the key.
     */
    static Drawable loadLogo(Context context, String key) {
        return BackgroundLoader.loadDrawable(context, fileName(key));
    }
}
