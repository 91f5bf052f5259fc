/*
 * Holds a short text label drawn at the bottom-right corner of given bounds, which can be clicked.
 * The constructor sets up the paint and measures the text once; updatePosition places the baseline
 * from those measurements, draw paints the text there, and onTouchEvent2 turns a down and an up
 * both inside the label into a click. Equality and the hash use only the text.
 */
package com.evririo.lockscreen.background;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.ui.gesture.TouchHandler;
import com.evririo.lockscreen.utils.AppUtils;
import com.brilerex.plugin.urls.DeviceInfo;

public class TextOverlay implements TouchHandler {
	private String text;
	private Point textPosition = new Point();
	/**
	 * Set by a down inside the label and cleared on every up, so a click needs both ends of the
	 * gesture inside.
	 */
	private boolean pressed = false;
	
	private Paint textPaint = new Paint();
	
	private int textWidth;
	private int textHeight;
	private int paddingY;
	private int paddingX;
	private int textAscent;
	
	private View.OnClickListener mOnClickListener; 

	public TextOverlay(Context context, String text) {		
		this.text = text;
		
		final float density = DeviceInfo.getDisplayMetrics(context).density;
		
		// Sizes are in dp: at density 2 the text is 22 px, with paddings of 20 px horizontally and
		// 10 px vertically.
		textPaint.setTextSize((int) (11 * density));
		textPaint.setColor(Color.WHITE);
		textPaint.setShadowLayer(1.57f, 0.5f, 0.5f, 0xb2000000);
		textPaint.setTypeface(AppUtils.getTypefaceRes(context, R.string.helvetica_neue_cyr_light));
		textPaint.setAntiAlias(true);
		
		textWidth = measureTextWidth(this.text, textPaint);
		textHeight = measureTextHeight(this.text, textPaint);		
		paddingY = (int) (5 * density);		
		paddingX = (int) (10 * density);
		
		textAscent = (int) Math.abs(textPaint.ascent());
	}

	private int measureTextHeight(String text, Paint paint) {
		return (int) (Math.abs(paint.ascent()) + paint.descent());
	}

	private boolean isInside(float x, float y) {
		// A point counts as inside when it is right of the text start and below the text top
		// (baseline minus ascent), and only once a position with positive y has been set.
		return textPosition.y > 0 && x >= textPosition.x && y >= textPosition.y - textAscent;
	}

	private int measureTextWidth(String text, Paint paint) {
		return (int) paint.measureText(text);
	}

	public void updatePosition(final Rect bounds) {
		// With no text or empty bounds, the previous position stays.
		if (text == null || bounds.isEmpty())
			return;
		
		// For example, a bounds right of 1080, text 200 wide and paddingX 20 give x = 860; y is
		// the baseline, which is the bottom minus the text height and padding.
		final int x = bounds.right - textWidth - paddingX;
		final int y = bounds.bottom - textHeight - paddingY;
		
		textPosition.set(x, y);
	}

	@Override
	public boolean onTouchEvent2(final MotionEvent event) {		
		if (text == null)
			return false;
		
		final float x = event.getX(), y = event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isInside(x, y))
				pressed = true;
			
			break;
		
		case MotionEvent.ACTION_UP:			
			// The listener receives null rather than a view.
			if (pressed && isInside(x, y) && mOnClickListener != null)
				mOnClickListener.onClick(null);
			
			pressed = false;
			break;
		}
		
		// Returns true only between an inside down and the next up.
		return pressed;
	}

	@Override
	public void cancel() {
		// nothing to cancel
	}

	public void draw(Canvas canvas) {
		if (text != null)
			canvas.drawText(text, textPosition.x, textPosition.y, textPaint);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		
		if (o == null)
			return false;
		
		if (o instanceof TextOverlay == false)
			return false;
		
		TextOverlay other = (TextOverlay) o;
		
		boolean equals;
		
		if (text == null)
			equals = other.text == null;
		else
			equals = text.equals(other.text);
		
		if (!equals)
			return false;
		
		return true;
	}

	@Override
	public int hashCode() {	
		final int prime = 31;
		int result = 1;
		
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		
		return result;
	}

	public void setAlpha(int alpha) {
		textPaint.setAlpha(alpha);
	}
}
