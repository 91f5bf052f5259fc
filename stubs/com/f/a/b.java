package com.f.a;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

/**
 * Stand-in for the outside SVG library's image type (obfuscated name kept for its callers): a
 * parsed SVG recorded as a Picture. a() gives a drawable of it, b() the picture itself. Built by
 * {@link d}.
 */
public class b {
    private final Picture picture;

    public b(final Picture picture) {
        this.picture = picture;
    }

    public PictureDrawable a() {
        return new PictureDrawable(picture);
    }

    public Picture b() {
        return picture;
    }
}
