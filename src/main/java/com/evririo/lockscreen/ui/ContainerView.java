/*
 * Passes each touch to the child widgets in index order until one consumes it; if none does while
 * in edit mode, a tap on empty space ends edit mode. It draws nothing and never requests a redraw.
 */
package com.evririo.lockscreen.ui;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.evririo.lockscreen.ui.widget.BaseWidget;

public class ContainerView extends SwipePage
{

	public ContainerView(BaseWidget overlay,
			int id) {
		super(overlay, id);
	}

	private boolean pressed;

	
	@Override
	public void onDraw(Canvas canvas) {
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		boolean processed = false;
		for (int i = 0; i < getChildCount(); i++) {
			BaseWidget child = getChild(i);
			processed = child.onTouchEvent2(event);
			if (processed) {
				break;
			}
		}
		if (!processed && isInEditMode()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				break;
			case MotionEvent.ACTION_UP:
				if (pressed) {
					pressed = false;
					this.setEditMode(false);
				}
				break;
			}
			// A DOWN reports true, while the UP that ends edit mode reports false because pressed
			// was just reset.
			processed = pressed;
		}
		return processed;
	}

	@Override
	public boolean needsRedraw()
	{
		return false;
	}
}
