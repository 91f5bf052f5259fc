package com.evririo.lockscreen.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores background images as files under getFilesDir(), by name, and loads them back.
 */
public class BackgroundLoader {

    /**
     * Writes the bitmap as a JPEG file named name in the files dir and returns its full path.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) throws IOException {
        final File file = new File(context.getFilesDir(), name);
        final FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * The path is relative to the files dir. Returns null when the file is missing or unreadable.
     */
    public static Drawable loadDrawable(Context context, String path) {
        final File file = new File(context.getFilesDir(), path);
        final Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The drawable's own bitmap, or the drawable drawn at its intrinsic size; null for null.
     */
    public static Bitmap loadBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
