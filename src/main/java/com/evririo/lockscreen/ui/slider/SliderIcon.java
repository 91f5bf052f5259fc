/*
 * Draws the slider's handle: a rounded rectangle in the highlight colour with the icon on top,
 * placed to the left or right of an anchor. Construction scales the icon on some low-density
 * displays and starts it dimmed. setSide positions the icon and the rectangle for one side, while
 * the activation and highlight methods only change how draw paints them.
 */
package com.evririo.lockscreen.ui.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Shows an icon that can change state between active and inactive
 * 
 */
class SliderIcon {
    private int offsetX = 0;
    int height;
    int width;
    private RectF bounds;
    private float cornerRadius;
    private Drawable mIcon;
    private SliderView.Side side;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean highlighted = false;
    /**
     * A value above 0 keeps the handle at full alpha; deactivate dims it only while the value is 0
     * or less.
     */
    private int activeValue = 0;
    private boolean noOverlay = false;

    /**
     * Creates new icon
     * 
     * @param icon
     * @param highlightColor
     * @param context
     */
    public SliderIcon(Drawable icon, int highlightColor, Context context) {
        mIcon = icon;

        // Get border radius of rounded corners.
        cornerRadius = context.getResources().getDimension(com.evririo.lockscreen.lib.R.dimen.courner_slider_radius);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        float factor = 1;

        // Scales down only when ydpi is below densityDpi and densityDpi is 240 or less, and never
        // below 0.9: densityDpi 240 with ydpi 200 gives 0.83, raised to 0.9, so a 60-pixel icon
        // becomes 54.
        if ((metrics.ydpi < metrics.densityDpi) && (metrics.densityDpi <= 240))
        {
            factor = Math.max(metrics.ydpi / metrics.densityDpi, 0.9f);
        }

        width = (int) (icon.getIntrinsicWidth() * factor);
        height = (int) (icon.getIntrinsicHeight() * factor);

        // The rectangle is one corner radius wider than the icon, so its rounded end reaches past
        // the anchor.
        bounds = new RectF(0, 0, width + cornerRadius, height);
        paint.setColor(highlightColor);

        this.deactivate();
    }

    /**
     * Changes alpha
     * 
     * @param alpha
     */

    private void setAlpha(float alpha) {
        // Alpha applies to both the background and the icon; 0.7 gives 178.
        paint.setAlpha((int) (255 * alpha));
        mIcon.setAlpha((int) (255 * alpha));

    }

    public void setNoOverlay(boolean value) {
        noOverlay = value;
    }

    public void setSide(SliderView.Side type) {
        this.side = type;

        // Reapplies full alpha if the handle is active.
        setActiveValue(activeValue);

        switch (side) {
        case Right:
            // Right: the icon spans -width to 0, and the rectangle reaches cornerRadius past the
            // anchor.
            offsetX = -width;
            mIcon.setBounds(0, 0, width, height);
            break;

        case Left:
            // Left: the rectangle starts cornerRadius before the anchor, and the icon spans 0 to
            // width.
            offsetX = (int) -cornerRadius;
            mIcon.setBounds((int) cornerRadius, 0, width + (int) cornerRadius, height);
            break;
        }

        bounds.set(0, 0, width + cornerRadius, height);
    }

    public void clearHighlight() {
        highlighted = false;
    }

    public void activate() {
        setAlpha(1);
    }

    public void setActiveValue(int value) {
        activeValue = value;

        if (activeValue > 0) {
            activate();
        }
    }

    public void deactivate() {

        if (activeValue <= 0 ) {
            setAlpha(0.7f);
        }
    }

    /**
     * Draws the slider icon
     * 
     * @param canvas
     */
    public void draw(Canvas canvas) {
        canvas.save();

        canvas.translate(offsetX, 0);

        // draw higlighted border

        if (highlighted && !noOverlay) {

            // The extra rectangle covers everything below the top corner radius, so a highlighted
            // handle keeps rounded corners only at the top.
            canvas.save();

            canvas.translate(0, cornerRadius);

            canvas.drawRect(0, 0, width + cornerRadius, height
                    - cornerRadius, paint);
            canvas.restore();

        }

        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

        // Draw icon
        mIcon.draw(canvas);

        canvas.restore();
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * highlights the view
     */
    public void highlight() {
        highlighted = true;
    }
}
