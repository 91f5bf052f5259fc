package com.vector.svg;

import android.content.res.Resources;

/**
 * Stand-in: the readable name of the SVG library's loader; parsing is {@link com.f.a.d}'s.
 */
public class SvgLoader {

    public static SvgImage fromResource(final Resources resources, final int resId,
            final int searchColor, final int replaceColor) {
        return new SvgImage(com.f.a.d.a(resources, resId, searchColor, replaceColor).b());
    }
}
