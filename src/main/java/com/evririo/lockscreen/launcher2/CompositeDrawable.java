package com.evririo.lockscreen.launcher2;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its drawables side by side, each in an equal share of the bounds' width.
 */
public class CompositeDrawable extends Drawable {
    private final List<Drawable> drawables = new ArrayList<Drawable>();

    public synchronized void addDrawable(Drawable drawable) {
        if (drawable != null) {
            drawables.add(drawable);
            invalidateSelf();
        }
    }

    public synchronized void clear() {
        drawables.clear();
        invalidateSelf();
    }

    public synchronized int size() {
        return drawables.size();
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int count = drawables.size();
        for (int i = 0; i < count; i++) {
            int left = bounds.left + bounds.width() * i / count;
            int right = bounds.left + bounds.width() * (i + 1) / count;
            Drawable drawable = drawables.get(i);
            drawable.setBounds(left, bounds.top, right, bounds.bottom);
            drawable.draw(canvas);
        }
    }

    @Override
    public synchronized void setAlpha(int alpha) {
        for (Drawable drawable : drawables) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public synchronized void setColorFilter(ColorFilter colorFilter) {
        for (Drawable drawable : drawables) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
