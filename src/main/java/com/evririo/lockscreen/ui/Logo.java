/*
 * Picks the lock-screen logo drawable, records whether it is effectively transparent, and draws it
 * centered on a point. loadLogo must run first because it stores the context and chooses the
 * source. A non-default theme's logo wins. Otherwise the source is the icon held by
 * ShortcutIconHolder (newly received icons are copied into the cache directory), then that cached
 * file, then the dark theme's logo. It then samples the bitmap's alpha and writes the result to
 * the default shared preferences. isEmpty combines that flag with the current theme's hidden-logo
 * setting, and drawing waits until setPosition has given a center point.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.ShortcutIconHolder;
import com.evririo.lockscreen.theme.ThemeManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Logo {

    /**
     * File name under the cache directory; saveLogoToCache and loadLogoFromCache build the same
     * path from it.
     */
    private final String logoFileName = "logo";

    /**
     * Current logo
     */
    private Drawable logo;
    /**
     * Stored by loadLogo and used later by saveLogoVisibility.
     */
    private Context mContext;

    /**
     * Center point for drawing; null until setPosition runs, and draw and drawCentered return
     * early while it is null.
     */
    private Point position;
    // Is current logo mostly transparent?
    private boolean logoTransparent;

    /**
     * Writes current logo into temporary file in cache dir.
     */
    private void saveLogoToCache(Context ctx) {
        File logoFile = new File(ctx.getCacheDir() + "/" + logoFileName);
        Bitmap bitmap = ((BitmapDrawable) logo).getBitmap();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(logoFile);
            // PNG is lossless, so the quality value of 90 is ignored by the encoder.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
        } catch (Exception e) {
            Log.e("UILogo", "Problem saving icon to cache file!", e);
            e.printStackTrace();
        } finally {
            // The stream is closed in finally even when compress throws; a failing close is only
            // printed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Drawable loadLogoFromCache(Context ctx) {
        final Resources resources = ctx.getResources();
        File logoFile = new File(ctx.getCacheDir() + "/" + logoFileName);
        Drawable icon = null;
        // When the file is absent, or reading throws, icon stays null and loadLogo falls back to
        // the dark theme's logo.
        if (logoFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(logoFile);
                Bitmap bi;
                try {
                    bi = BitmapFactory
                            .decodeStream(fis);
                } finally {
                    // The inner finally closes the stream as soon as decoding returns, before the
                    // drawable is wrapped.
                    fis.close();
                }
                icon = new BitmapDrawable(resources, bi);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("UILogo",
                        "Problem decoding bitmap from file.\nError: "
                                + e.getMessage());
            }
        }
        return icon;
    }

    /**
     * Checks whether this image is mostly transparent.
     * @param image Icon to be checked.
     * @return true if it's transparent.
     */
    private boolean isTransparent(Drawable image) {
        // A null image counts as transparent.
        boolean val = true;
        if (image != null) {
            BitmapDrawable imageDrawable = (BitmapDrawable)image;
            Bitmap bitmap = imageDrawable.getBitmap();
            // A 1x1 bitmap counts as transparent; otherwise every third pixel is sampled.
            if (bitmap != null && (bitmap.getWidth() != 1 || bitmap.getHeight() != 1)) {
                int height = bitmap.getHeight();
                int width = bitmap.getWidth();
                // Sampling every third column and row of a 9x9 bitmap checks x and y in {0, 3, 6},
                // which is nine pixels; any sample with alpha above 10 (of 255) sets val to false,
                // and nothing sets it back to true.
                for (int i = 0; i < width; i += 3) {
                    for (int j = 0; j < height; j += 3) {
                        if (Color.alpha(bitmap.getPixel(i, j)) > 10) {
                            val = false;
                            break;
                        }
                    }
                }
            }
        }
        return val;
    }

    /**
     * Saves info about transparency of current logo into the default shared preferences.
     */
    private void saveLogoVisibility() {
        // Relies on mContext, so it only works after loadLogo has assigned it.
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = mPrefs.edit();
        // The transparency flag is written under the key read from setting_logo_visible_key;
        // commit writes synchronously.
        editor.putBoolean(mContext.getString(R.string.setting_logo_visible_key), logoTransparent);
        editor.commit();
    }

    public void loadLogo(Context ctx) {
        mContext = ctx;

        // The themes are compared by reference; when they differ, the light theme's logo is taken
        // directly and the cache is neither read nor written.
        if (LockscreenApp.getLightTheme() != LockscreenApp.getDarkTheme()) {
            Log.d("UILogo", "Theme not default. Get Logo from theme.");
            logo = LockscreenApp.getLightTheme().getLogo();
        } else {
            if (!ShortcutIconHolder.isIconEmpty()) {
                boolean isNew = ShortcutIconHolder.isDirty();
                Log.d("UILogo", "Theme is default and we have a Logo from server. Is Logo new? " + isNew);
                logo = ShortcutIconHolder.getIcon();
                // Cache a newly received server icon.
                if (isNew) {
                    // Only a dirty icon is written, so an unchanged server icon is not re-encoded
                    // on every load.
                    saveLogoToCache(ctx);
                }
            } else if ((logo = loadLogoFromCache(ctx)) != null) {
                Log.d("UILogo", "mLogo loaded from file.");
            } else {
                Log.d("UILogo", "mLogo loaded from resources.");
                logo = LockscreenApp.getDarkTheme().getLogo();
            }
        }
        // Recomputed on every load, so the stored flag follows whichever source was chosen.
        logoTransparent = isTransparent(logo);
        saveLogoVisibility();
    }

    public void drawCentered(final Canvas canvas, final int width,
            final int height) {
        if ((logo == null) || (position == null)) {
            return;
        }
        // With position (200, 300), width 80 and height 40, the bounds become (160, 280) to (240,
        // 320).
        final int x = getX() - width / 2;
        final int y = getY() - height / 2;
        logo.setBounds(x, y, x + width, y + height);
        logo.draw(canvas);
    }

    public void draw(final Canvas canvas) {
        if ((logo == null) || (position == null)) {
            return;
        }
        // Uses the drawable's intrinsic size, so the logo is drawn unscaled.
        drawCentered(canvas, getWidth(), getHeight());
    }

    public int getHeight() {
        return logo == null ? 0 : logo.getIntrinsicHeight();
    }

    public int getWidth() {
        return logo == null ? 0 : logo.getIntrinsicWidth();
    }

    public boolean isEmpty() {
        return logoTransparent || ThemeManager.getCurrentTheme().isLogoHidden();
    }

    /**
     * getX and getY read position directly, so setPosition must be called before them.
     */
    public int getX() {
        return position.x;
    }

    public int getY() {
        return position.y;
    }

    public void setPosition(final int x, final int y) {
        this.position = new Point(x, y);
    }
}
