package com.evririo.lockscreen.colorPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The saturation/value square of the colour picker for one hue: saturation grows from left to
 * right (white to the pure hue) and value from bottom to top (black to full brightness).
 */
public class ColorPickerKotak extends View {

    private final Paint paint = new Paint();
    private final float[] hsv = { 0.f, 1.f, 1.f };

    public ColorPickerKotak(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHue(float hue) {
        hsv[0] = hue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        final Shader value = new LinearGradient(0.f, 0.f, 0.f, height, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        final Shader saturation = new LinearGradient(0.f, 0.f, width, 0.f, Color.WHITE, Color.HSVToColor(hsv), Shader.TileMode.CLAMP);
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0.f, 0.f, width, height, paint);
    }
}
