/*
 * A draggable widget that draws a single drawable and turns a press-and-release inside its bounds
 * into a callback to the ItemClickListener set with setPopup. onMeasure sizes the drawable,
 * centerOrigin copies its bounds into the hit rectangle and setPosition moves that rectangle, so
 * measuring must happen before the hit area is meaningful.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.evririo.lockscreen.ui.widget.BaseWidget;
import com.evririo.lockscreen.ui.widget.DraggableWidget;

public class IconItem extends DraggableWidget
{   
    public static int defaultSize = 48;

	private Drawable mIcon;
	protected Rect bounds = new Rect();
	private ItemClickListener listener;
	private boolean useDefaultSize;
	boolean pressed = false;
	
	public interface ItemClickListener 
	{
		public void onItemClick(BaseWidget item);
	}

	public IconItem(Context context, Drawable icon, boolean useDefaultSize, int id) 
	{
		super(context, id);
		this.mIcon = icon;
		this.useDefaultSize = useDefaultSize;
		
	}

	private void onClick()
	{
		if (listener != null) {
			listener.onItemClick(this);
		}
	}

	public void setPopup(ItemClickListener listener) 
	{
		this.listener = listener;
	}
	
	@Override
	public boolean onTouchEvent2(android.view.MotionEvent event)
	{
		boolean result = false;
		// Only the inherited offset is removed, because bounds already carry the widget position
		// from setPosition, so both sides are in the same space. A DOWN outside, or any event
		// outside during a press, ends the press without a click and returns false.
		int x = (int) (event.getX() - offsetX);
		int y = (int) (event.getY() - offsetY);

		if (pressed || event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!bounds.contains(x,y)) {
				pressed = false;
			} else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressed = true;
					break;
				case MotionEvent.ACTION_CANCEL:
					pressed = false;
					break;
				case MotionEvent.ACTION_UP:
					pressed = false;
					onClick();
					break;
				}
				result = true;
			}
		}
		return result;
	}

    @Override
	public boolean needsRedraw() {
		return false;
	};
	
	@Override
	public int getHeight() {
		return height;
	}
	
	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public void centerOrigin()
	{
		super.centerOrigin();
        mIcon.copyBounds(bounds);
	}

	@Override
	public void setPosition(int x, int y)
	{
		super.setPosition(x, y);
		// Moves the hit rectangle's top-left corner to the new position while keeping its size.
		bounds.offsetTo(x, y);
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		mIcon.setAlpha(opacity);
		mIcon.draw(canvas);
	}
	
    @Override
    public void onMeasure(int widthSpec, int heightSpec)
    {
		// When the flag is false the icon is forced to a defaultSize square (48 unless changed);
		// when true its intrinsic size is used.
		if (!useDefaultSize) {
            height = defaultSize;
            width = defaultSize;
		} else {
            height = mIcon.getIntrinsicHeight();
            width = mIcon.getIntrinsicWidth();
		}
        mIcon.setBounds(0, 0, width, height);

        // The drag limit is three quarters of the smaller side, e.g. 36 for a 48 square.
        setMaxDistance((int)((height > width ? width : height) * 0.75));
    }
}
