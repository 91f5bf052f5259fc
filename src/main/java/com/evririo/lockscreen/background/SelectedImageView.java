/*
 * Shows a bitmap scaled and rotated to fit the view, with a selection rectangle in the screen's
 * aspect ratio that the user drags, resizes by edge handles, or pans the image beneath. fitImage
 * derives the base scale and on-screen image bounds from bitmap, rotation and zoom, then rebuilds
 * the draw matrix and clamps the selection; rotate, zoom, setImageBitmap and onLayout all go
 * through it. Touch down picks one mode, moves apply it, and up clears it. getSelectedArea maps
 * the selection back through the inverse matrix to crop the bitmap at display width.
 */
package com.evririo.lockscreen.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evririo.lockscreen.lib.R;
import com.brilerex.plugin.urls.DeviceInfo;

/**
 * A custom view which supports dragging, panning and zooming in the displayed image so that user can
 * select a rectangular area of a bigger image.
 */
public class SelectedImageView extends View {

	// current coordinates of touch event
	private float touchX, touchY;

	// position of previous touch event
	private float lastTouchX, lastTouchY;

	// if user is interacting with wallpaper image or not
	private boolean moving, resizing, scrolling;

	// which handle is active, or none
	private boolean leftHandleActive, rightHandleActive, topHandleActive, bottomHandleActive;

	private Bitmap bitmap = null;

	// bounds of scaled image (image will be translated
	// and scaled to fit into view).
	private RectF imageBounds = new RectF();

	// it will causes zooming onto image
	private float zoomFactor = 1.0f;

	// image is rotated by rotation when drawing
	private int rotation = 0;

	// amount that image is panned in drawing
	private int panX = 0, panY = 0;

	// rectangle which holds rectangular area selected
	// by user to be cropped
	private RectF selectionRect = new RectF();

	private Matrix mMatrix = new Matrix(); // mapping from image data to screen coords
	private Paint bitmapPaint = new Paint();
	private Bitmap horizontalHandleBitmap;
	private Bitmap verticalHandleBitmap;
	/**
	 * Display height divided by width, for example 1920 / 1080 ≈ 1.78; selection heights are
	 * derived from widths with it.
	 */
	private float screenAspectRatio;
	/**
	 * Handle hit distance of 20 dp, for example 40 px at density 2; onLayout derives the minimum
	 * selection width from it.
	 */
	private float touchSlop;
	/**
	 * Fit scale before zoom; scaledWidth and scaledHeight also include zoomFactor.
	 */
	private float baseScale;
	private float scaledWidth, scaledHeight;
	private float maxAreaWidth, maxAreaHeight;
	private int minAreaWidth, minAreaHeight;

	private static Paint outsideShadePaint = new Paint();

	static {
		outsideShadePaint.setColor(0x77000000);
	}

	private static Paint borderPaint;

	static {
		borderPaint = new Paint();
		borderPaint.setColor(0xff7eb5dc);
		borderPaint.setStrokeWidth(3);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public SelectedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		horizontalHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ct_resize_horizontal);
		verticalHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ct_resize_vertical);
		screenAspectRatio = (float) DeviceInfo.getDisplayMetrics(context).heightPixels
				/ (float) DeviceInfo.getDisplayMetrics(context).widthPixels;
		touchSlop = 20f * DeviceInfo.getDisplayMetrics(this.getContext()).density;
	}

	private void resizeSelection(float widthDelta) {
		// Clamp the delta so that the new width stays between minAreaWidth and maxAreaWidth.
		if (selectionRect.width() + widthDelta < minAreaWidth)
			widthDelta = minAreaWidth - selectionRect.width();
		else if (selectionRect.width() + widthDelta > maxAreaWidth)
			widthDelta = maxAreaWidth - selectionRect.width();
		// A negative half-delta inset grows both sides equally about the centre, and the vertical
		// inset is scaled to keep the screen ratio. A width of 400 grown by 40 becomes 440, and
		// the height grows by about 71.
		float widthCut = -widthDelta / 2;

		selectionRect.inset(widthCut, widthCut * screenAspectRatio);
	}

	/**
	 * Handles touch down event.
	 * 
	 * @param event
	 *            The event.
	 */
	private void onTouchDown(MotionEvent event) {
		// Each handle zone spans touchSlop either side of one edge, limited to that edge's extent.
		// Near a corner two handles can be active, and resizeFromHandle uses the first in left,
		// right, top, bottom order.
		if (touchX >= selectionRect.left - touchSlop && touchX <= selectionRect.left + touchSlop
				&& touchY >= selectionRect.top && touchY <= selectionRect.bottom)
			leftHandleActive = true;
		else
			leftHandleActive = false;

		if (touchX >= selectionRect.right - touchSlop && touchX <= selectionRect.right + touchSlop
				&& touchY >= selectionRect.top && touchY <= selectionRect.bottom)
			rightHandleActive = true;
		else
			rightHandleActive = false;

		if (touchY >= selectionRect.top - touchSlop && touchY <= selectionRect.top + touchSlop
				&& touchX >= selectionRect.left && touchX <= selectionRect.right)
			topHandleActive = true;
		else
			topHandleActive = false;

		if (touchY >= selectionRect.bottom - touchSlop && touchY <= selectionRect.bottom + touchSlop
				&& touchX >= selectionRect.left && touchX <= selectionRect.right)
			bottomHandleActive = true;
		else
			bottomHandleActive = false;

		// A touch near a handle wins over one inside the rectangle; a touch outside both starts
		// scrolling.
		resizing = leftHandleActive || rightHandleActive || topHandleActive || bottomHandleActive;

		if (!resizing)
			moving = selectionRect.contains(touchX, touchY);

		if (!moving)
			scrolling = true;

		lastTouchX = touchX;
		lastTouchY = touchY;

		invalidate();
	}

	private void fitImage() {
		if (bitmap == null)
			return;

		int bitmapWidth;
		int bitmapHeight;

		// Quarter turns swap the bitmap's sides: 90 % 180 is 90, so a 2000x1000 bitmap is fitted
		// as 1000x2000.
		if (rotation % 180 > 0) {
			bitmapWidth = bitmap.getHeight();
			bitmapHeight = bitmap.getWidth();
		} else {
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
		}

		float imageRatioX = (float) getMeasuredWidth() / (float) bitmapWidth;
		float imageRatioY = (float) getMeasuredHeight() / (float) bitmapHeight;

		float minRatioX = (float) minAreaWidth / (float) bitmapWidth;
		float minRatioY = (float) minAreaHeight / (float) bitmapHeight;

		// Fits the whole bitmap in the view, but never smaller than the minimum selection. A
		// 1080x1920 view, a 2000x1000 bitmap and a 100 px minimum width give fit ratios 0.54 and
		// 1.92 and minimum ratios 0.05 and about 0.18. baseScale is therefore 0.54, and at zoom 1
		// the image is 1080x540.
		baseScale = Math.max(Math.max(minRatioX, minRatioY), Math.min(imageRatioX, imageRatioY));
		scaledWidth = bitmapWidth * baseScale * zoomFactor;
		scaledHeight = bitmapHeight * baseScale * zoomFactor;

		float horizontalSpace = getMeasuredWidth() - scaledWidth;
		float verticalSpace = getMeasuredHeight() - scaledHeight;

		// Centre the image on an axis where it fits; where it overflows, the bounds are the view's
		// own edges. In the example this gives left 0, right 1080, top 690 and bottom 1230.
		final float left = horizontalSpace >= 0 ? horizontalSpace / 2 : getLeft();
		final float right = horizontalSpace >= 0 ? horizontalSpace / 2 + scaledWidth : getRight();

		final float top = verticalSpace >= 0 ? verticalSpace / 2 : getTop();
		final float bottom = verticalSpace >= 0 ? verticalSpace / 2 + scaledHeight : getBottom();

		imageBounds.set(left, top, right, bottom);

		updateImageMatrix();
		clampSelection();
	}

	private void clampSelection() {
		// Finds the largest screen-ratio selection that fits both the scaled image and the view.
		// For the 1080x540 image, height limits it to 540 and the width becomes 540 / 1.78 ≈ 304.
		if (scaledHeight / scaledWidth > screenAspectRatio) {
			maxAreaWidth = Math.min(scaledWidth, this.getWidth());
			maxAreaHeight = maxAreaWidth * screenAspectRatio;
		} else {
			maxAreaHeight = Math.min(scaledHeight, this.getHeight());
			maxAreaWidth = maxAreaHeight / screenAspectRatio;
		}

		if (selectionRect.width() < minAreaWidth)
			resizeSelection(minAreaWidth - selectionRect.width());
		else if (selectionRect.width() > maxAreaWidth)
			resizeSelection(maxAreaWidth - selectionRect.width());

		// Pull the pan back into 0 through the overflow width, since zoom or rotation may have
		// moved it out of range.
		float scrollX = getScrollPositionX();

		if (scrollX < 0)
			this.scrollBy((int) Math.abs(scrollX), 0);
		else if (scrollX > scaledWidth - (imageBounds.right - imageBounds.left))
			this.scrollBy(-(int) (Math.abs(scrollX) - (scaledWidth - (imageBounds.right - imageBounds.left))), 0);

		float scrollY = getScrollPositionY();

		if (scrollY < 0)
			this.scrollBy(0, (int) Math.abs(scrollY));
		else if (scrollY > scaledHeight - (imageBounds.bottom - imageBounds.top))
			this.scrollBy(0, -(int) (Math.abs(scrollY) - (scaledHeight - (imageBounds.bottom - imageBounds.top))));

		float newLeft = selectionRect.left;
		float newTop = selectionRect.top;

		// Then slide the selection, without resizing it, back inside the image bounds.
		if (selectionRect.left < imageBounds.left)
			newLeft = imageBounds.left;
		else if (selectionRect.right > imageBounds.right)
			newLeft = imageBounds.right - selectionRect.width();

		if (selectionRect.top < imageBounds.top)
			newTop = imageBounds.top;
		else if (selectionRect.bottom > imageBounds.bottom)
			newTop = imageBounds.bottom - selectionRect.height();

		selectionRect.offsetTo(newLeft, newTop);
	}

	private void scrollHorizontally(float panAmount) {
		float scrollX = getScrollPositionX();
		// Pan is clamped to the scroll range 0 through scaledWidth minus the imageBounds width;
		// scrollVertically does the same for height.
		float imageBoundsWidth = scaledWidth;
		float screenWidth = imageBounds.width();

		if (panAmount > 0) {
			if (scrollX + panAmount > imageBoundsWidth - screenWidth)
				this.scrollBy((int) (imageBoundsWidth - screenWidth - scrollX), 0);
			else
				this.scrollBy((int) panAmount, 0);
		} else {
			if (scrollX + panAmount < 0)
				this.scrollBy((int) -scrollX, 0);
			else
				this.scrollBy((int) panAmount, 0);
		}
	}

	private void onTouchMove(MotionEvent event) {
		if (moving)
			moveSelection(event);
		else if (resizing)
			resizeFromHandle(event);
		else if (scrolling) {
			// A drag to the right gives a negative amount, which lowers panX and moves the image
			// right with the finger.
			scrollHorizontally(lastTouchX - touchX);
			scrollVertically(lastTouchY - touchY);
		}

		lastTouchX = touchX;
		lastTouchY = touchY;

		invalidate();
	}

	private void scrollVertically(float panAmount) {
		float scrollY = getScrollPositionY();
		float imageBoundsHeight = scaledHeight;
		float screenHeight = imageBounds.height();

		if (panAmount > 0) {
			if (scrollY + panAmount > imageBoundsHeight - screenHeight)
				this.scrollBy(0, (int) (imageBoundsHeight - screenHeight - scrollY));
			else
				this.scrollBy(0, (int) panAmount);
		} else {
			if (scrollY + panAmount < 0)
				this.scrollBy(0, (int) -scrollY);
			else
				this.scrollBy(0, (int) panAmount);
		}
	}

	/**
	 * Handles touch up event.
	 * 
	 * @param event
	 *            the event.
	 */
	private void onTouchUp(MotionEvent event) {
		moving = false;
		resizing = false;
		scrolling = false;
	}

	private void resizeFromHandle(MotionEvent event) {
		// Top and bottom drags feed their vertical movement in as a width change; resizeSelection
		// then derives the height from the screen ratio.
		if (leftHandleActive)
			resizeSelection(lastTouchX - touchX);
		else if (rightHandleActive)
			resizeSelection(touchX - lastTouchX);
		else if (topHandleActive)
			resizeSelection(lastTouchY - touchY);
		else if (bottomHandleActive)
			resizeSelection(touchY - lastTouchY);

		clampSelection();
	}

	private void moveSelection(MotionEvent event) {
		// When the selection reaches an image edge it is held there, and the same movement pans
		// the image instead.
		selectionRect.offset(touchX - lastTouchX, touchY - lastTouchY);

		if (selectionRect.left < imageBounds.left) {
			selectionRect.offsetTo(imageBounds.left, selectionRect.top);
			scrollHorizontally(touchX - lastTouchX);
		} else if (selectionRect.right > imageBounds.right) {
			selectionRect.offsetTo(imageBounds.right - selectionRect.width(), selectionRect.top);
			scrollHorizontally(touchX - lastTouchX);
		}

		if (selectionRect.top < imageBounds.top) {
			selectionRect.offsetTo(selectionRect.left, imageBounds.top);
			scrollVertically(touchY - lastTouchY);
		} else if (selectionRect.bottom > imageBounds.bottom) {
			selectionRect.offsetTo(selectionRect.left, imageBounds.bottom - selectionRect.height());
			scrollVertically(touchY - lastTouchY);
		}
	}

	public void zoom(float factor) {
		// Zoom is cumulative, and fitImage re-clamps the selection to the new size.
		zoomFactor *= factor;
		fitImage();
		invalidate();
	}

	/**
	 * The rotation is stored first, so setImageBitmap fits the image with it.
	 */
	public void setImageWithRotation(Bitmap bitmap, int rotation) {
		this.rotation = rotation;
		setImageBitmap(bitmap);
	}

	public void updateImageMatrix() {
		if (bitmap == null)
			return;

		mMatrix.reset();

		float actualScale = baseScale * zoomFactor;

		float width = bitmap.getWidth() * actualScale;
		float height = bitmap.getHeight() * actualScale;

		mMatrix.postScale(actualScale, actualScale);
		float rotation = this.rotation;

		// slight extra angle when the rotation is a multiple of 180 degrees
		if (this.rotation % 180 == 0)
			rotation += 0.02f;

		mMatrix.postRotate(rotation, width / 2.0f, height / 2.0f);
		// Scale first, rotate about the scaled bitmap's centre, then centre the result in the view
		// and subtract the pan. getSelectedArea inverts this same matrix, so it must be kept
		// current.
		mMatrix.postTranslate((getWidth() - width) / 2 - panX, (getHeight() - height) / 2 - panY);
	}

	public boolean isMoving() {
		return moving;
	}

	public boolean isResizing() {
		return resizing;
	}

	public float getScrollPositionX() {
		float x = 0;

		if (bitmap != null) {
			float diff = (getWidth() - scaledWidth) / 2;
			// Returns the position within the scroll range; pan 0 centres an overflowing image. A
			// 1080 view and a scaledWidth of 1620 give diff -270, so panX -270 maps to 0 and panX
			// 270 maps to 540, the end of the range.
			x = diff > 0 ? panX : panX - diff;
		}

		return x;
	}

	public float getScrollPositionY() {
		float y = 0;

		if (bitmap != null) {
			float diff = (getHeight() - scaledHeight) / 2;
			y = diff > 0 ? panY : panY - diff;
		}

		return y;
	}

	public Bitmap getSelectedArea() {
		if (bitmap == null)
			return null;

		RectF mapped = new RectF();
		Matrix invertedMatrix = new Matrix();

		mMatrix.invert(invertedMatrix);
		// Inverting the screen matrix turns the selection into bitmap pixel coordinates; the
		// rotation is then reapplied about that area's centre for the cropped copy.
		invertedMatrix.mapRect(mapped, selectionRect);
		invertedMatrix.reset();

		invertedMatrix.postRotate(rotation, mapped.centerX(), mapped.centerY());

		Rect selectionRect = new Rect((int) mapped.left, (int) mapped.top, (int) mapped.right, (int) mapped.bottom);
		boolean imageRotated = rotation % 180 > 0;

		// Scales the crop so its width matches the display width, using the bitmap-space height on
		// quarter turns. A 540-pixel-wide area on a 1080-pixel display is scaled by 2.
		float toRequestedWidth = (float) DeviceInfo.getDisplayMetrics(getContext()).widthPixels
				/ (float) (imageRotated ? selectionRect.height() : selectionRect.width());

		invertedMatrix.postScale(toRequestedWidth, toRequestedWidth, selectionRect.centerX(),
				selectionRect.centerY());

		return Bitmap.createBitmap(bitmap, selectionRect.left, selectionRect.top, selectionRect.width(),
				selectionRect.height(), invertedMatrix, true);
	}

	public void rotate(int degrees) {
		rotation += degrees;
		fitImage();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null)
			return;

		canvas.drawBitmap(bitmap, mMatrix, bitmapPaint);

		canvas.save();
		// Shades everything outside the selection before the border is drawn; handles are hidden
		// while the selection is dragged.
		canvas.clipRect(selectionRect, Region.Op.DIFFERENCE);
		canvas.drawPaint(outsideShadePaint);
		canvas.restore();
		canvas.drawRect(selectionRect, borderPaint);

		if (!moving) {
			canvas.drawBitmap(horizontalHandleBitmap, selectionRect.left - horizontalHandleBitmap.getWidth() / 2,
					selectionRect.centerY() - horizontalHandleBitmap.getHeight() / 2, bitmapPaint);

			canvas.drawBitmap(horizontalHandleBitmap, selectionRect.right - horizontalHandleBitmap.getWidth() / 2,
					selectionRect.centerY() - horizontalHandleBitmap.getHeight() / 2, bitmapPaint);

			canvas.drawBitmap(verticalHandleBitmap, selectionRect.centerX() - verticalHandleBitmap.getWidth() / 2,
					selectionRect.top - verticalHandleBitmap.getHeight() / 2, bitmapPaint);

			canvas.drawBitmap(verticalHandleBitmap, selectionRect.centerX() - verticalHandleBitmap.getWidth() / 2,
					selectionRect.bottom - verticalHandleBitmap.getHeight() / 2, bitmapPaint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// The minimum selection is 2.5 slops (50 dp) wide at the screen ratio; it must be set
		// before fitImage reads it.
		minAreaWidth = (int) (touchSlop * 2.5f);
		minAreaHeight = (int) (minAreaWidth * screenAspectRatio);

		fitImage();

		// The initial selection is 80% of the largest allowed area, centred in the view.
		float width = maxAreaWidth * 0.8f;
		float height = maxAreaHeight * 0.8f;

		selectionRect.left = (getLeft() + getWidth() - width) / 2;
		selectionRect.top = (getTop() + getHeight() - height) / 2;
		selectionRect.right = selectionRect.left + width;
		selectionRect.bottom = selectionRect.top + height;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			onTouchMove(event);
			break;

		case MotionEvent.ACTION_DOWN:
			onTouchDown(event);
			break;

		case MotionEvent.ACTION_UP:
			onTouchUp(event);
			break;

		default:
			// Other actions are not consumed and leave the mode flags unchanged.
			return false;
		}

		return true;
	}

	@Override
	public void scrollBy(int x, int y) {
		// Overrides View scrolling so that the pan moves the image matrix rather than the view's
		// scroll offset.
		if (x != 0 || y != 0) {
			panX += x;
			panY += y;
			updateImageMatrix();
		}
	}

	/**
	 * Sets displayed image.
	 * 
	 * @param bitmap
	 *            The image to display.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		fitImage();
	}
}
