/*
 * Draws one filled rectangle whose colour comes from setBackgroundColor and whose alpha is
 * animated by fader. fadeIn sets the fade range from 0 up to the colour's own alpha. show makes
 * the widget visible and runs that range forward. hide runs it in reverse, and
 * HighlightFadeListener hides the widget when that run finishes. Size and position are pushed in
 * from outside, since onMeasure does nothing.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.ui.widget.BaseWidget;
import com.evririo.lockscreen.ui.animation.AnimatedValue;

public class HighlightView extends BaseWidget {

    private int width;
    private int height;
    private int color, alpha;
    private float offsetX = 0, offsetY = 0;
    Paint paint = new Paint();

    private AnimatedValue.OnFinishListener fadeListener  = new HighlightFadeListener(this);

    /** animates the alpha of the highlight **/
    AnimatedValue fader = new AnimatedValue();

    @Override
    public boolean needsRedraw() {
        // Frames are requested only while the fade is animating.
        return fader.isRunning();
    }

    public HighlightView(Context context, int id) {
        super(context, id);
        setVisible(false);
    }

    @Override
    public void onMeasure(int width, int height) {
    }

    public void hide() {
        /** hide at once while the lock screen is not showing, else fade out */
        if(!LockerActivity.isShowing()) {
            setVisible(false);
        } else {
            fader.setListener(fadeListener);
            fader.start(System.currentTimeMillis(), true);
        }
    }

    public void fadeIn() {
        // Reads the colour at call time, so setBackgroundColor must come first; e.g. alpha 128
        // gives a fade between 0 and 128.
        alpha = Color.alpha(color);
        fader.setRange(200, 0, alpha);
    }

    public void setBackgroundColor(int color) {
        this.color = color;
    }

    /** offsets the item from (0,0) */
    @Override
    public void setPosition(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (fader.isRunning()) {
            // Outside an animation the last computed alpha is kept, so the rectangle stays at the
            // level the fade reached.
            alpha = fader.getValue(System.currentTimeMillis());
        }

        paint.setColor(Color.argb(alpha, Color.red(color),
                Color.green(color), Color.blue(color)));

        canvas.drawRect(offsetX, offsetY, offsetX + width, offsetY + height, paint);
    }

    public void show() {
        setVisible(true);
        // Detaches the fade-out listener so a finishing fade-in leaves the view visible.
        fader.setListener(null);
        fader.start(System.currentTimeMillis(), false);
    }
}
