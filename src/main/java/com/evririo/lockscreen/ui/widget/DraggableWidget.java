/*
 * Shifts a widget's drawing toward the pointer and lets it spring back when the pointer moves
 * away. onMoved and onReleased store the pointer in downX/downY, and handleMove compares its
 * distance from the widget position with maxDistance to pick the selection, confirmation or
 * dragging zone. handleMove then sets moveX/moveY to match, and onDraw translates by them while
 * flingAnimator returns any leftover shift to zero. onPressed uses the zone left by the last move
 * to decide whether a press is a click.
 */
package com.evririo.lockscreen.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

import com.evririo.lockscreen.statistics.AnalyticsTracker;
import com.evririo.lockscreen.ui.animation.PointAnimation;
import com.evririo.lockscreen.ui.util.IconHelper;

public abstract class DraggableWidget extends BaseWidget
{
    private int moveX = 0;
    private int moveY = 0;
    private int downX;
    private int downY;
    private AnalyticsTracker.Listener touchListener;
    // Maximum distance for the shift
    protected int maxDistance = 0;
    private boolean allowX = true;
    private boolean allowY = true;

    private static final int STATE_DRAGGING = 0;
    private static final int STATE_CONFIRMATION_ZONE = 1;
    private static final int STATE_SELECTION_ZONE = 2;

    public DraggableWidget(Context context, int id)
    {
        super(context, id);
    }

    private PointAnimation flingAnimator = new PointAnimation(200L, null);
    private int state = STATE_DRAGGING;

    private void updateState(final int distance)
    {
        // With maxDistance 90, below 45 is selection, 45 to 89 is confirmation and 90 or more is
        // dragging; a maxDistance of 0 makes every distance dragging.
        if (distance < maxDistance / 2)
        {
            state = STATE_SELECTION_ZONE;
        }
        else if (distance < maxDistance)
        {
            state = STATE_CONFIRMATION_ZONE;
        }
        else
        {
            state = STATE_DRAGGING;
        }

        // The popup shows below maxDistance − maxDistance/3, for example below 60 of 90, and is
        // reset beyond that.
        if (state == STATE_SELECTION_ZONE || (state == STATE_CONFIRMATION_ZONE && distance < maxDistance - maxDistance / 3))
        {
            vibrateAndShowPopup();
        }
        else
        {
            resetPopup();
        }
    }

    private void handleMove()
    {
        // Get the distance
        final int distance = IconHelper.distance(downX, downY, getX(), getY());
        updateState(distance);

        switch (state)
        {
            case STATE_DRAGGING:
            {
                if (moveX != 0 || moveY != 0)
                {
                    // Leaving the zones animates any remaining shift back to zero.
                    flingAnimator.setRange(moveX, 0, moveY, 0);
                    flingAnimator.start();
                }
            }
                break;
            case STATE_CONFIRMATION_ZONE:
            {
                // distance is at least maxDistance/2 here. The shift points at the pointer and has
                // length remainingDist: a pointer 60 px to the right with maxDistance 90 gives
                // moveX = 30 × 60 / 60 = 30, shrinking to 0 at maxDistance.
                final int remainingDist = maxDistance - distance;
                if (allowX)
                {
                    moveX = remainingDist * (downX - getX()) / distance;
                }
                if (allowY)
                {
                    moveY = remainingDist * (downY - getY()) / distance;
                }
            }
                break;
            case STATE_SELECTION_ZONE:
            {
                if (allowX)
                {
                    // The shift equals the pointer offset, so the drawing sits under the pointer
                    // on each enabled axis.
                    moveX = downX - getX();
                }

                if (allowY)
                {
                    moveY = downY - getY();
                }
            }
                break;

            default:
                break;
        }
    }

    public void setPopup(AnalyticsTracker.Listener listener)
    {
        touchListener = listener;
    }

    public final void setMaxDistance(int value)
    {
        maxDistance = value;
    }

    public final void setAxisEnabled(boolean x, boolean y)
    {
        allowX = x;
        allowY = y;
    }

    // ////////////////////////////////////////////////////////////////////
    // / Motion events mean
    // ////////////////////////////////////////////////////////////////////
    @Override
    public boolean onPressed(int x, int y)
    {
        downX = x;
        downY = y;
        boolean needsRedraw = true;

        // Get the distance
        final int distance = IconHelper.distance(downX, downY, getX(), getY());
        if (selectionListener != null)
        {
            // Same test as in updateState, using the state from the last move and the distance of
            // the press point; only a widget with a selection listener can be clicked.
            if (state == STATE_SELECTION_ZONE || (state == STATE_CONFIRMATION_ZONE && distance < maxDistance - maxDistance / 3))
            {
                if (touchListener != null)
                {
                    touchListener.onComplete();
                }
                selectionListener.onClicked(this);
                resetPopup();
            }
        }

        if (moveX != 0 || moveY != 0)
        {
            flingAnimator.setRange(moveX, 0, moveY, 0);
            flingAnimator.start();
        }
        // The return value reflects the zone before the press, and the state stays dragging until
        // the next move.
        needsRedraw = (state == STATE_SELECTION_ZONE);
        state = STATE_DRAGGING;

        return needsRedraw;
    }

    @Override
    public boolean onReleased(int x, int y)
    {
        // A release is handled as a final move to the release point.
        return onMoved(x, y);
    }

    @Override
    public boolean onMoved(int x, int y)
    {
        downX = x;
        downY = y;
        handleMove();
        return (state == STATE_SELECTION_ZONE);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (flingAnimator.isRunning())
        {
            // While the animator runs, its point replaces the shift on each frame.
            Point p = flingAnimator.getPoint();
            moveX = p.x;
            moveY = p.y;
        }

        if (moveX != 0 || moveY != 0)
        {
            // The translation stays on the canvas until BaseWidget.draw restores it after onDraw.
            canvas.translate(moveX, moveY);
        }
    }
}
