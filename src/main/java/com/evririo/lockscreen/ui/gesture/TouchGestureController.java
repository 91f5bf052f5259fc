/*
 * Turns MotionEvents into press, scroll, fling, tap-selection and long-press callbacks for one
 * target. ACTION_DOWN resets state, posts a delayed long-press message and records the anchor.
 * ACTION_MOVE locks onto the configured direction once past slop, then reports deltas. ACTION_UP
 * reports a fling if scrolling, or a selection otherwise. clear is the shared reset, also called
 * from LongPressHandler.
 */
package com.evririo.lockscreen.ui.gesture;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;

public class TouchGestureController<ControlledType> implements GestureController<ControlledType> {

    private Direction direction = Direction.NONE;
    private boolean scrolling = false;
    private boolean pressed = false;
    /**
     * Moving anchor, reset when the direction locks and after each scroll step; startX and startY
     * stay at the press point for the slop test.
     */
    private int downX;
    private int downY;
    private long downTime;
    private int startX;
    private int startY;
    protected ScrollListener scrollListener;
    protected SelectionListener<ControlledType> selectionListener;
    protected PressListener pressListener;
    protected CancelListener<ControlledType> cancelListener;
    protected VelocityTracker velocityTracker;
    /**
     * Passed as the units to computeCurrentVelocity, so velocities are in pixels per 750 ms.
     */
    protected int maxVelocity = 750;
    protected LongPressListener<ControlledType> longPressListener;
    Object target;
    boolean longPressFired = false;
    private Handler handler;

    public TouchGestureController(Context context, ControlledType controlledType) {
        target = controlledType;
        handler = new LongPressHandler(this, context.getMainLooper());
    }

    private boolean isBeyondSlop(int x, int y) {
        // Movement must exceed 5 pixels on either axis from the press point.
        return Math.abs(x - startX) > 5.0F || Math.abs(y - startY) > 5.0F;
    }

    // True when the movement since the last anchor matches the configured scroll direction
    private boolean isDirectionLocked(int x, int y) {
        int deltaX = Math.abs(x - downX);
        int deltaY = Math.abs(y - downY);
        Direction locked = Direction.NONE;
        // One axis must exceed twice the other. dx 12 with dy 4 locks horizontal, while dx 6 with
        // dy 4 locks nothing and so never matches a set direction.
        if (deltaX > deltaY * 2.0F && isBeyondSlop(x, y)) {
            locked = Direction.HORIZONTAL;
        } else if (deltaY > deltaX * 2.0F && isBeyondSlop(x, y)) {
            locked = Direction.VETICAL;
        }
        return locked == direction;
    }

    @Override
    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    @Override
    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void setPressListener(PressListener pressListener) {
        this.pressListener = pressListener;
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        boolean result = false;
        boolean rV = false;
        int x = (int)event.getX();
        int y = (int)event.getY();
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing first drops any leftover press state and any pending long-press message
                // from an earlier gesture.
                clear();
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                if (scrollListener != null) {
                    scrollListener.onPress();
                }
                // The long press fires 1500 ms later unless a release, a direction lock or clear
                // removes the message first.
                if (longPressListener != null) handler.sendMessageDelayed(handler.obtainMessage
                        (LongPressHandler.LONG_PRESS),
					1500);
                if (pressListener != null) {
                    pressListener.onPress();
                }
                startX = x;
                startY = y;
                downTime = System.currentTimeMillis();
                downX = x;
                downY = y;
                longPressFired = false;
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
                // Skipped when no press is active, as after a long press or a cancel has cleared
                // it.
                if (!pressed) {
                    break;
                }
                if (pressListener != null) {
                    pressListener.onRelease();
                }
                handler.removeMessages(LongPressHandler.LONG_PRESS);
                if (scrolling) {
                    velocityTracker.computeCurrentVelocity(maxVelocity);
                    if (velocityTracker != null) {
                        // Here downX and downY hold the last move position, not the original touch
                        // point.
                        scrollListener.onFling(downX, downY, (int)velocityTracker.getXVelocity(),
								(int)velocityTracker.getYVelocity());
                        result = true;
                    }
                } else if (selectionListener != null) {
                    selectionListener.onSelect(target);
                    result = true;
                }
                clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pressed) {
                    break;
                }
                // With direction NONE or no scroll listener, moves are ignored entirely.
                if (direction != Direction.NONE && scrollListener != null) {
                    if (!scrolling) {
                        if (isDirectionLocked(x, y)) {
                            handler.removeMessages(LongPressHandler.LONG_PRESS);
                            scrolling = true;
                            // Re-anchoring at the lock point keeps the slop distance out of the
                            // first scroll delta.
                            downX = x;
                            downY = y;
                        }
                    } else {
                        int delta = 0;
                        if (direction == Direction.HORIZONTAL) {
                            // The delta is positive when the finger moves left or up: downX 300 to
                            // x 280 gives 20.
                            delta = downX - x;
                        } else {
                            delta = downY - y;
                        }
                        downX = x;
                        downY = y;
                        if (delta != 0) {
                            scrollListener.onScroll(delta);
                        }
                    }
                }
                break;
            // ACTION_CANCEL and any other action value end the gesture through cancel.
            default:
                cancel();
        }
        // The event counts as consumed if a fling or selection was reported, scrolling is active,
        // or a long press has fired.
        rV = (result || scrolling || longPressFired);
        return rV;
    }

    @Override
    public void setSelectionListener(SelectionListener<ControlledType> selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void cancel() {
        // Only an active press is cancelled, so repeated cancels notify the listener once.
        if (pressed) {
            clear();
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        }
    }

    /**
     * Leaves the direction and listeners untouched. The velocity tracker is recycled here and
     * obtained again on the next touch-down.
     */
    protected void clear() {
        pressed = false;
        scrolling = false;
        longPressFired = false;
        handler.removeMessages(LongPressHandler.LONG_PRESS);
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
