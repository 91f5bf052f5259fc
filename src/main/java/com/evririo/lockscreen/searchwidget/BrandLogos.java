package com.evririo.lockscreen.searchwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the search widget's brand logos as PNG files in the app's files dir, one per key.
 */
final class BrandLogos {

    private BrandLogos() {
    }

    private static File logoFile(Context context, String key) {
        return new File(context.getFilesDir(), key + ".png");
    }

    /**
     * Returns false when the logo has no size or cannot be written.
     */
    static boolean saveLogo(Context context, String key, Drawable logo) {
        final Bitmap bitmap;
        if (logo instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) logo).getBitmap();
        } else {
            if (logo.getIntrinsicWidth() <= 0 || logo.getIntrinsicHeight() <= 0) {
                return false;
            }
            bitmap = Bitmap.createBitmap(logo.getIntrinsicWidth(), logo.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            logo.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            logo.draw(canvas);
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(logoFile(context, key));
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
        Bitmap bitmap = BitmapFactory.decodeFile(logoFile(context, key).getPath());
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }
}
