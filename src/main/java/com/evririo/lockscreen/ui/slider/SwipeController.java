/*
 * Turns horizontal or vertical drags into a page offset, where ±1 is one full page, and animates
 * that offset to a page change or back to 0. onTouchEvent2 tracks the drag through updateDrag and
 * finishDrag, and startAnimation sets up a timed move of the offset. Each isBusy call advances
 * that animation, sends the offset to every SwipeListener, and, once the offset reaches a full
 * page, moves currentIndex and reports the page change. Outside circular mode, indices are kept
 * within minIndex (inclusive) to maxIndex (exclusive).
 */
package com.evririo.lockscreen.ui.slider;

import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class SwipeController implements ScreenController {
    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    public enum Direction {
        FORWARD, BACKWARD
    }

    public interface SwipeListener {
        void onOffsetChanged(float offset);
        void onPageChanged(int page, int index);
    }

    private Orientation orientation = Orientation.HORIZONTAL;

    // animation properties

    protected long animationDuration = 600;

    protected long baseDuration = 600;

    protected Direction direction = Direction.FORWARD;

    protected Interpolator mInterpolator = new LinearInterpolator();

    private List<SwipeListener> mChilds = new ArrayList<SwipeListener>();

    private int touchX;
    private int touchY;
    private long animationStartTime = 0;
    private float animationStart;
    private float animationEnd;
    private float offset = 0;
    private float previousOffset = 0;
    /**
     * Drag fraction at which a swipe commits and animates on by itself.
     */
    private float swipeFraction = 0.5f;
    private boolean dragging = false;

    private int downX;
    private int downY;
    private int touchSlop = 15;
    private int swipeDistance = 100;

    private int minIndex = 0;
    private int maxIndex = 0;
    private int currentIndex = 0;

    private boolean circular = false;

    public SwipeController(int swipeDistance) {
        setSwipeDistance(swipeDistance);
    }

    /**
     * Does nothing while an animation is running. With a direction given, the end is ±1, taken
     * from the direction field before entered is stored. Otherwise the end is endOffset. If the
     * target lies past a boundary outside circular mode, it calls itself with an end of 0.
     * isTargetOutOfRange is false for an end of 0, so this recursion runs at most once. Duration
     * scales with the current offset: with base 600 and offset 0.5, it is 600 × 0.75 = 450 ms.
     */
    private void startAnimation(Direction entered, float startOffset, float endOffset) {
        if (animationStartTime == 0) {
            if (entered != null) {
                // animation continuing in a given direction
                animationEnd = direction == Direction.FORWARD ? 1 : -1;
                direction = entered;
            } else {
                // animation of finger release, towards zero or full offset
                direction = null;
                animationEnd = endOffset;
            }
            if (!circular && isTargetOutOfRange()) {
                // animate back to zero, we're at a boundary
                startAnimation(null, offset, 0);
            } else {
                animationDuration = (long)(baseDuration * (0.5 + Math.abs(offset / 2)));
                animationStart = startOffset;
                dragging = false;
                animationStartTime = System.currentTimeMillis();
            }
        }
    }

    private boolean isOutOfRange(final Direction enteredDirection) {
        int index;
        switch (enteredDirection) {
        case FORWARD:
            index = currentIndex + 1;
            break;
        case BACKWARD:
            index = currentIndex - 1;
            break;
        default:
            index = 0;
        }
        // maxIndex is exclusive: with a range of 0..3, index 3 is out of range.
        return index < minIndex || index >= maxIndex;
    }

    /**
     * Wraps by one step only: above the range goes to minIndex, below it goes to maxIndex - 1.
     */
    private int wrapIndex(int index) {
        if (index >= maxIndex) {
            return minIndex;
        } else if (index < minIndex) {
            return maxIndex - 1;
        }
        return index;
    }

    private boolean isTargetOutOfRange() {
        if (animationEnd != 0) {
            // The step direction comes from comparing the animation's end with its start, not from
            // the direction field.
            final int nextIndex = currentIndex + (animationEnd > animationStart ? 1 : -1);
            return nextIndex < minIndex || nextIndex >= maxIndex;
        }
        return false;
    }

    private void notifyOffset() {
        for (SwipeListener child : mChilds) {
            child.onOffsetChanged(offset);
        }
    }

    private float computeAnimatedOffset() {
        float offset;
        if (animationStartTime == 0) {
            offset = 0;
        } else {
            float progress = 1f;
            // Once the elapsed fraction reaches 1, the animation is cleared and progress stays 1,
            // so the last value is exactly animationEnd.
            float elapsed = (System.currentTimeMillis() - animationStartTime) * 1f / animationDuration;
            if (elapsed >= 1.0f) {
                animationStartTime = 0; // animation is finished!
            } else {
                progress = mInterpolator.getInterpolation(elapsed);
            }
            offset = animationStart + progress * (animationEnd - animationStart);
        }
        return offset;
    }

    private void updateDrag(final int x, final int y) {
        // Deltas are the down point minus the current point, so moving the finger left or up gives
        // a positive delta and FORWARD.
        final int deltaX = downX - x;
        final int deltaY = downY - y;
        final int absX = Math.abs(deltaX);
        final int absY = Math.abs(deltaY);
        if (absX > touchSlop || absY > touchSlop) {
            int delta;
            int dir;
            if (orientation == Orientation.HORIZONTAL) {
                if (deltaX == 0) {
                    // avoid divide by zero error
                    return;
                }
                // Equals +1 or -1, because the zero case has already returned.
                dir = absX / deltaX;
                delta = absX;
                // The drag only counts when movement on the chosen axis is greater than on the
                // other axis. Otherwise a nonzero offset springs back to 0.
                dragging = absX > absY;
            } else {
                if (deltaY == 0) {
                    // avoid divide by zero error
                    return;
                }
                dir = absY / deltaY;
                delta = absY;
                dragging = absY > absX;
            }

            if (!dragging) {
                if (offset != 0) {
                    startAnimation(null, offset, 0);
                }
            } else {
                Direction entered = dir > 0 ? Direction.FORWARD : Direction.BACKWARD;
                if (direction == null) {
                    direction = entered;
                } else if (entered != direction) {
                    // actually, were reversing the current direction
                    offset = 0;
                    direction = entered;
                    downX = x;
                    downY = y;
                    return;
                }
                final float moved = delta - touchSlop;
                final float distance = 1f * (swipeDistance - touchSlop);

                // convert distance to offset. remove any dead zone from the
                // beginning, then adjust the endpoint based on the fractional
                // distance to start the animation
                final float newOffset = (moved / distance) * swipeFraction;
                if (newOffset >= swipeFraction && (circular || !isOutOfRange(direction))) {
                    dragging = false;
                    startAnimation(direction, dir * newOffset, 0);
                } else {
                    final float signedOffset = dir * newOffset;
                    if (offset != signedOffset) {
                        // Keeps the previous offset so finishDrag can tell whether the drag was
                        // still growing.
                        previousOffset = offset;
                        offset = signedOffset;
                    }
                }
            }
        }
    }

    private void finishDrag(final int x, final int y) {
        updateDrag(x, y);
        // If the last move increased the offset's magnitude, the swipe carries on to the next
        // page; otherwise it snaps back.
        if (Math.abs(offset) > Math.abs(previousOffset)) {
            startAnimation(direction, offset, 0);
        } else {
            // animation back to zero
            startAnimation(null, offset, 0);
        }
    }

    @Override
    public void setListener(SwipeListener child) {
        if (child != null) {
            mChilds.add(child);
        }
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public void setSide(SliderView.Side side) {
    }

    @Override
    public boolean onTouchEvent2(final MotionEvent me) {
        boolean active = false;
        if (animationStartTime == 0) {
            if (me.getAction() != MotionEvent.ACTION_CANCEL) {
                touchX = (int)me.getX();
                touchY = (int)me.getY();
            }
            switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                direction = null;
                downX = touchX;
                downY = touchY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    updateDrag(touchX, touchY);
                }
                break;
            default:
                cancel();
                break;
            }
            active = offset != 0 && (dragging || animationStartTime != 0);
        }
        return active;
    }

    @Override
    public void setSelected(final int index) {
        currentIndex = wrapIndex(index);
    }

    public void setSwipeDistance(final int distance) {
        swipeDistance = distance;
        // Also resets touchSlop to 15.
        touchSlop = 15;
    }

    @Override
    public boolean isBusy() {
        boolean active = animationStartTime != 0;
        if (animationStartTime != 0) {
            offset = computeAnimatedOffset();
        } else if (!dragging) {
            offset = 0;
        }

        if (Math.abs(offset) < 1.0f || (!circular && isTargetOutOfRange())) {
            notifyOffset();
        } else {
            int pageIndexChange = animationEnd > animationStart ? 1 : -1;
            if (animationEnd == 0) {
                pageIndexChange = 0;
            }
            currentIndex = wrapIndex(currentIndex + pageIndexChange);

            for (SwipeListener child : mChilds) {
                child.onPageChanged(pageIndexChange, currentIndex);
            }
            animationStartTime = 0; // animation is finished!
        }
        return active;
    }

    @Override
    public void cancel() {
        if (dragging) {
            finishDrag(touchX, touchY);
        }
    }

    public boolean isRunning() {
        return animationStartTime != 0 || offset != 0;
    }

    @Override
    public void resetState() {
        // Calling this mid-drag stops the drag and animates the offset back to 0.
        if (dragging) {
            dragging = false;
            startAnimation(null, offset, 0);
        }
    }

    public void setAnimationDuration(long duration) {
        baseDuration = duration;
    }

    @Override
    public void setSize(int minimumIndex, int maximumIndex) {
        minIndex = minimumIndex;
        maxIndex = maximumIndex;
    }
}
