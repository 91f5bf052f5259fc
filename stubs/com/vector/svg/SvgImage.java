package com.vector.svg;

import android.graphics.Picture;

/**
 * Stand-in: the readable name under which the overlay uses the SVG library's image type
 * ({@link com.f.a.b}).
 */
public class SvgImage extends com.f.a.b {

    public SvgImage(final Picture picture) {
        super(picture);
    }
}
