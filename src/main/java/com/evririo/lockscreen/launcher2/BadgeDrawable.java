package com.evririo.lockscreen.launcher2;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws an icon with a red count badge in its top right corner; a null label draws the plain icon.
 */
public class BadgeDrawable extends Drawable {
    private final Drawable icon;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String label;

    public BadgeDrawable(Drawable icon, Resources resources) {
        this(icon, resources, 12);
    }

    /**
     * size is the label's text size in dp.
     */
    public BadgeDrawable(Drawable icon, Resources resources, int size) {
        this.icon = icon;
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(size * resources.getDisplayMetrics().density);
    }

    public void setLabel(String label) {
        this.label = label;
        invalidateSelf();
    }

    public String getLabel() {
        return label;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        icon.setBounds(bounds);
        icon.draw(canvas);
        if (label != null) {
            float radius = Math.max(textPaint.getTextSize() * 0.8f, textPaint.measureText(label) / 2 + 4);
            float cx = bounds.right - radius;
            float cy = bounds.top + radius;
            canvas.drawCircle(cx, cy, radius, badgePaint);
            canvas.drawText(label, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return icon.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return icon.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        icon.setAlpha(alpha);
        badgePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        icon.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
