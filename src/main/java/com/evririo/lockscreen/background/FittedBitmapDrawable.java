/*
 * Draws a bitmap scaled to cover the drawable's bounds, cropping the overflow equally from both
 * sides, with an optional TextOverlay drawn on top in unscaled bounds coordinates. setBounds
 * computes the scale and centring offset and repositions the overlay. draw applies that translate
 * and scale, draws the bitmap, and restores the canvas before drawing the overlay. An overlay set
 * after setBounds keeps its old position until the next setBounds call.
 */
package com.evririo.lockscreen.background;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 *  Fits Bitmap to available view bounds. 
 */
public class FittedBitmapDrawable extends Drawable {

	/** paint of the bitmap */
	private final Paint paint = new Paint();
	
	/** view bounds */
	private final Rect destRect = new Rect();
	
	/** scaling of canvas */
	private float scale;
	
	/** canvas offset */
	private final PointF offset = new PointF();
	
	private Bitmap bitmap;
	/**
	 * null means no overlay; draw, setAlpha and setBounds then skip it.
	 */
	private TextOverlay overlay = null;
	
	/**
	 * Creates a new instance of {@link FittedBitmapDrawable}.
	 * @param bitmap bitmap to be fitted into available view area
	 */
	public FittedBitmapDrawable(Bitmap bitmap) {
		super();
		this.bitmap = bitmap;
	}
	
	/**
	 * Sets current overlay of the drawable.
	 * @param overlay
	 */
	public void setOverlay(TextOverlay overlay) {
		this.overlay = overlay;
	}
	
	/**
	 * Returns current overlay of the drawable or null if no overlay had been set.
	 * @return overlay
	 */
	public TextOverlay getOverlay() {
		return overlay;
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		
		// The translation comes before the scale, so the offset is in scaled pixels and shifts the
		// enlarged image so that its middle lands in the bounds.
		canvas.translate(-offset.x, -offset.y);
		canvas.scale(scale, scale);
	
		if (bitmap != null)
			canvas.drawBitmap(bitmap, destRect.left, destRect.top, paint);
		
		canvas.restore();
		
		// Drawn after restore so the text is not scaled with the bitmap.
		if (overlay != null)
			overlay.draw(canvas);
	}

	@Override
	public boolean equals(Object o) {		
		if (this == o)
			return true;
		
		if (o == null)
			return false;
		
		if (o instanceof FittedBitmapDrawable == false)
			return false;
		
		FittedBitmapDrawable other = (FittedBitmapDrawable) o;
		
		boolean equals;
		
		if (bitmap == null)
			equals = other.bitmap == null;
		else
			equals = bitmap.equals(other.bitmap);
		
		if (!equals)
			return false;
		
		if (overlay == null)
			equals = other.overlay == null;
		else
			equals = overlay.equals(other.overlay);
		
		if (!equals)
			return false;
		
		if (destRect == null)
			equals = other.destRect == null;
		else
			equals = destRect.equals(other.destRect);
		
		if (!equals)
			return false;
		
		if (paint == null)
			equals = other.paint == null;
		else
			equals = paint.equals(other.paint);
		
		if (!equals)
			return false;
		
		// Compares bit patterns so that the result agrees with hashCode, which hashes the same
		// bits.
		if (Float.floatToIntBits(scale) != Float.floatToIntBits(other.scale))
			return false;
		
		if (offset == null)
			equals = other.offset == null;
		else
			equals = offset.equals(other.offset);
		
		if (!equals)
			return false;
		
		return true;
	}

	@Override
	public int getOpacity() {		
		return PixelFormat.UNKNOWN;
	}

	@Override
	public int hashCode() {		
		final int prime = 31;
		int result = 1;
		
		result = prime * result + ((bitmap == null) ? 0 : bitmap.hashCode());
		result = prime * result + ((destRect == null) ? 0 : destRect.hashCode());
		result = prime * result + ((overlay == null) ? 0 : overlay.hashCode());
		result = prime * result + ((paint == null) ? 0 : paint.hashCode());
		result = prime * result + Float.floatToIntBits(scale);
		result = prime * result + ((offset == null) ? 0 : offset.hashCode());
		
		return result;
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha applies to both the bitmap paint and the overlay text.
		paint.setAlpha(alpha);
		
		if (overlay != null)
			overlay.setAlpha(alpha);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		this.destRect.set(left, top, right, bottom);
		
		float hScale = 0f, vScale = 0f;
		
		// With no bitmap both ratios stay 0, scale becomes 0, and the offset keeps its last value.
		if (bitmap != null) {
			hScale = (float)destRect.width() / bitmap.getWidth();
			vScale = (float)destRect.height() / bitmap.getHeight();
		}
		
		// The larger ratio makes the bitmap cover the whole bounds. For example, bounds of
		// 1080x1920 and a 1000x1000 bitmap give hScale 1.08 and vScale 1.92, so scale is 1.92.
		scale = Math.max(hScale, vScale);
		
		if (scale == hScale && bitmap != null) {
			offset.y = Math.abs(bitmap.getHeight() * scale - destRect.height()) / 2;
			offset.x = 0;
		}
		else
			if (bitmap != null) {
				// Centres the overflow. In that example the scaled width is 1920, so offset.x =
				// (1920 - 1080) / 2 = 420, and 420 pixels are cut from each side.
				offset.x = Math.abs(bitmap.getWidth() * scale - destRect.width()) / 2;
				offset.y = 0;
			}
		
		if (overlay != null)
			overlay.updatePosition(destRect);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {		
		paint.setColorFilter(cf);
	}
}
