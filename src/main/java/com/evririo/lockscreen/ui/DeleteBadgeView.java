/*
 * Draws a call-info avatar with a delete icon that wobbles continuously, and reports a tap inside
 * the avatar to the registered click listener. The repeating animation's value is read at each
 * draw as a rotation angle, and needsRedraw stays true while it runs so the owner keeps redrawing.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.animation.CycleInterpolator;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.ui.animation.TimedAnimation;

import java.util.Random;

public class DeleteBadgeView extends CallInfoView
{
    private static final Random random = new Random();

	private Drawable mIcon;
	private IconItem.ItemClickListener listener;
	boolean pressed = false;
    private TimedAnimation animator;

	public DeleteBadgeView(Context context, int id) 
	{
		super(context, id);
		mIcon = context.getResources().getDrawable(R.drawable.ct_icon_delete);
        // Three sine cycles per second over the range 0 to 5, used as degrees of rotation; the
        // start is pushed back a random 0 to 299 ms so several badges do not swing in step.
        animator = new TimedAnimation(1000, new CycleInterpolator(3.0f));
        animator.setRange(0, 5);
        animator.setRepeat(true);
        animator.startAt(System.currentTimeMillis() - random.nextInt(300));
	}

	private void onClick()
	{
		if (listener != null) {
			listener.onItemClick(this);
		}
	}

	public void setPopup(IconItem.ItemClickListener listener) 
	{
		this.listener = listener;
	}
	
	@Override
	public boolean onTouchEvent2(android.view.MotionEvent event)
	{
		boolean result = false;
		// Converts the event to badge-local coordinates so it can be tested against the avatar
		// bounds; a move outside while pressed clears the press and returns false, and an UP
		// inside fires onClick.
		int x = (int) (event.getX() - offsetX - getX());
		int y = (int) (event.getY() - offsetY - getY());

		if (pressed || event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!avatar.getBounds().contains(x,y)) {
				pressed = false;
			} else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressed = true;
					break;
				// A CANCEL inside the bounds drops the press without a click.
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
        return animator.isRunning();
	};

	@Override
	public void centerOrigin()
	{
		super.centerOrigin();
        if (mIcon != null) {
            int iconWidth = mIcon.getIntrinsicWidth();
            int iconHeight = mIcon.getIntrinsicHeight();
            mIcon.setBounds(0, 0, iconWidth, iconHeight);
        }

	}

	@Override
	public void onDraw(Canvas canvas)
	{	
        int value = animator.getValue();
		canvas.save();
        canvas.rotate(value, width / 2, height / 2);
		avatar.draw(canvas);
		mIcon.draw(canvas);
		canvas.restore();

		canvas.save();
		// The label is drawn to the right of the badge at one and one-eighth of its width and
		// centered vertically, e.g. width 80 and height 80 with a 40 px layout give (90, 20).
		canvas.translate(width+width/8, (height - contentLayout.getMeasuredHeight())/2);
		applyAlpha();
		contentLayout.draw(canvas);
		canvas.restore();
	}
}
