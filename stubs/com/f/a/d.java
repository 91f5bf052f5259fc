package com.f.a;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Stand-in for the outside SVG library's parser (obfuscated name kept for its callers). It reads
 * an SVG from a raw resource and records it into a Picture. It knows the plain shapes that the
 * project's SVG art uses: rect, circle, ellipse and polygon filled with a #rgb or #rrggbb colour,
 * inside an svg element whose viewBox is scaled to its width and height. The four-argument form
 * draws every use of searchColor (alpha ignored) in replaceColor.
 */
public class d {

    public static b a(final Resources resources, final int resId) {
        return parse(resources, resId, null);
    }

    public static b a(final Resources resources, final int resId, final int searchColor,
            final int replaceColor) {
        return parse(resources, resId, new int[] {searchColor, replaceColor});
    }

    private static b parse(final Resources resources, final int resId, final int[] swap) {
        final Picture picture = new Picture();
        Canvas canvas = null;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        try {
            final InputStream in = resources.openRawResource(resId);
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                final String tag = parser.getName();
                if ("svg".equals(tag)) {
                    final float width = number(parser, "width", 0);
                    final float height = number(parser, "height", 0);
                    canvas = picture.beginRecording((int) width, (int) height);
                    final String viewBox = parser.getAttributeValue(null, "viewBox");
                    if (viewBox != null) {
                        final String[] box = viewBox.trim().split("[\\s,]+");
                        canvas.scale(width / Float.parseFloat(box[2]), height / Float.parseFloat(box[3]));
                        canvas.translate(-Float.parseFloat(box[0]), -Float.parseFloat(box[1]));
                    }
                    continue;
                }
                if (canvas == null || !fill(parser, paint, swap)) {
                    continue;
                }
                if ("rect".equals(tag)) {
                    final float x = number(parser, "x", 0);
                    final float y = number(parser, "y", 0);
                    canvas.drawRect(x, y, x + number(parser, "width", 0), y + number(parser, "height", 0), paint);
                } else if ("circle".equals(tag)) {
                    canvas.drawCircle(number(parser, "cx", 0), number(parser, "cy", 0), number(parser, "r", 0), paint);
                } else if ("ellipse".equals(tag)) {
                    final float cx = number(parser, "cx", 0);
                    final float cy = number(parser, "cy", 0);
                    final float rx = number(parser, "rx", 0);
                    final float ry = number(parser, "ry", 0);
                    canvas.drawOval(new android.graphics.RectF(cx - rx, cy - ry, cx + rx, cy + ry), paint);
                } else if ("polygon".equals(tag)) {
                    final String[] points = parser.getAttributeValue(null, "points").trim().split("[\\s,]+");
                    final Path path = new Path();
                    for (int i = 0; i + 1 < points.length; i += 2) {
                        final float x = Float.parseFloat(points[i]);
                        final float y = Float.parseFloat(points[i + 1]);
                        if (i == 0) {
                            path.moveTo(x, y);
                        } else {
                            path.lineTo(x, y);
                        }
                    }
                    path.close();
                    canvas.drawPath(path, paint);
                }
            }
            in.close();
        } catch (Exception e) {
            throw new IllegalArgumentException("bad SVG in resource " + resId, e);
        }
        if (canvas == null) {
            throw new IllegalArgumentException("no svg element in resource " + resId);
        }
        picture.endRecording();
        return new b(picture);
    }

    private static float number(final XmlPullParser parser, final String name, final float fallback) {
        final String value = parser.getAttributeValue(null, name);
        return value == null ? fallback : Float.parseFloat(value.replaceAll("[a-z%]+$", ""));
    }

    /**
     * Sets the paint from the element's fill; false when the element is not filled.
     */
    private static boolean fill(final XmlPullParser parser, final Paint paint, final int[] swap) {
        String value = parser.getAttributeValue(null, "fill");
        if (value == null) {
            value = "#000";
        }
        if ("none".equals(value)) {
            return false;
        }
        if (value.length() == 4) {
            value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2)
                    + value.charAt(3) + value.charAt(3);
        }
        int color = Color.parseColor(value);
        if (swap != null && (color & 0xffffff) == (swap[0] & 0xffffff)) {
            color = swap[1];
        }
        paint.setColor(color);
        return true;
    }
}
