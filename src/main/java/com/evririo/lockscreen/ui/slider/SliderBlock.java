/*
 * Draws one plugin's screens inside the slider and routes touches to them. The current screen
 * widget is revealed from the top by a tween when the block expands or collapses, and a
 * neighbouring screen slides in while the user drags. onOffsetChanged preloads that neighbour and
 * shifts the drawing, and onPageChanged makes it current. dispatchTouchEvent moves each event into
 * block coordinates and locks the gesture onto either the screen widget or the delegate. setBounds
 * and setPlugin must come before touches or drawing, since loading, drawing and hit tests read the
 * plugin and the size.
 */
package com.evririo.lockscreen.ui.slider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.evririo.lockscreen.ExecutorManager;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.SlideListener;
import com.evririo.lockscreen.ui.gesture.TouchHandler;
import com.evririo.lockscreen.ui.listpager.ClickDetector;
import com.evririo.lockscreen.ui.widget.BaseWidget;

/**
 * this block contains the logic of swiping of Layouts
 *
 * @see com.evririo.lockscreen.ui.widget.BaseWidget
 */
class SliderBlock implements SwipeController.SwipeListener {
    @SuppressWarnings("unused")
    private final String TAG = getClass().getName();
    /**
     * Which receiver owns the current gesture: none yet, the delegate, or the current screen
     * widget.
     */
    private enum TouchTarget {None, Delegate, InnerChild}

    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    private com.evririo.lockscreen.ui.slider.SliderView.Side side;
    /**
     * keep the touch target
     */
    private TouchTarget touchTarget = TouchTarget.None;
    /**
     * does this block should handle the touch?
     */
    private boolean intercepting = false;

    private TouchHandler delegate = null;
    @SuppressWarnings("rawtypes")
    private BaseWidget currentChild;
    /**
     * Neighbour screen loaded during a drag; it is null when no drag is in progress or when the
     * neighbour is missing.
     */
    private BaseWidget nextChild;
    private final ClickDetector gestureDetector;
    ILockScreenPlugin plugin;
    int currentIndex;
    /**
     * Unwrapped neighbour index, currentIndex plus or minus 1, used to decide whether the
     * neighbour exists.
     */
    private int nextIndex;

    public enum SliderState {
        Collapsed, Expanded, Animated
    }

    /**
     * Animated while the tween runs; AnimationEndHandler replaces it with targetState when the
     * tween ends.
     */
    SliderState state = SliderState.Collapsed;

    SliderState targetState = null;

    private Tween animator = new Tween();

    /**
     * fill color used when there is no neighbour screen
     */
    private Paint paint;

    /**
     * Reveal height at the moment an animation starts, so a reversal mid-animation continues from
     * the height already shown.
     */
    private int startOffset = 0;

    private int revealHeight = 0;

    // Drag members.
    private int dragOffset = 0;
    /**
     * Distance from the current screen to its neighbour: width for a forward drag, -width for a
     * backward one.
     */
    private int dragStep = 0;

    private boolean wrapAround = false;

    /**
     * Set when the drag's neighbour is out of range; draw then fills the gap with the default
     * colour instead of a screen.
     */
    private boolean nextMissing = false;

    @SuppressWarnings("rawtypes")
    public SliderBlock(Context context, int defColor) {

        gestureDetector = new ClickDetector(new SliderClickHandler(this));

        animator.setDuration(350);

        animator.setListener(new AnimationEndHandler(this));

        // Set paint.
        paint = new Paint();
        paint.setColor(defColor);
    }

    /**
     * start the animation
     *
     * @param collapsed should we collapse or expand the view
     */
    private void startAnimation(boolean collapsed) {
        // The target is recorded first so draw knows the direction, and state stays Animated until
        // AnimationEndHandler applies the target.
        targetState = collapsed ? SliderState.Collapsed
                : SliderState.Expanded;

        state = SliderState.Animated;

        startOffset = revealHeight;

        animator.start();
    }

    /**
     * load child view of plugin
     *
     * @param index index of required child view
     * @return {@link BaseWidget}
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @SuppressLint("WrongCall")
    private BaseWidget loadChild(int index) {
        // Each loaded screen is measured to the block size, so setBounds must run before any
        // screen is loaded.
        BaseWidget screen = plugin.getChild(index, LockerActivity.LayoutMode.Slider);
        if (screen != null) {
            screen.onMeasure(width, height);
        }
        return screen;
    }

    private int wrapIndex(int index) {
        int screenCount = plugin.getScreenCount(LockerActivity.LayoutMode.Slider);
        if (index >= screenCount) {
            index = 0;
        } else if (index < 0) {
            index = screenCount - 1;
        }
        return index;
    }

    public interface ScreenChangeListener {
        void onScreenChanged(int selected, boolean asExpanded, SliderState state);
    }

    ScreenChangeListener screenListener;

    public void setScreenListener(ScreenChangeListener listener) {
        this.screenListener = listener;
    }

    public void setSide(SliderView.Side type) {
        this.side = type;
    }

    /**
     * @param delegate {@link TouchHandler}
     */
    public void setDelegate(TouchHandler delegate) {
        this.delegate = delegate;
    }

    /**
     * dispatch touch events
     *
     * @param ev {@link MotionEvent}
     * @return whether the event lies inside this block
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (plugin == null) {
            return false;
        }

        boolean handled = false;

        // Coordinates are moved into the block's own space using the side-dependent slide offset
        // and the top offset.
        float x = ev.getX() - getSlideOffset();
        float y = ev.getY() - offsetY;

        // Check for bounds.
        boolean xBounds = x >= 0 && x <= width;
        boolean yBounds = y >= 0 && y <= height;

        // Check if touch within bounds.
        boolean inBounds = xBounds && yBounds;

        // The original event is copied without history before being moved, so the original keeps
        // its coordinates; the copy is recycled before returning.
        MotionEvent translated = MotionEvent.obtainNoHistory(ev);
        translated.setLocation(x, y);


        if (inBounds) {

            // The click detector sees every in-bounds event, whichever receiver handles it.
            gestureDetector.handleTouch(translated);

            switch (touchTarget) {
                case Delegate:
                    handled = delegate.onTouchEvent2(translated);
                    break;
                case InnerChild:
                    handled = currentChild.onTouchEvent2(translated);
                    break;
                // With no receiver yet, the screen widget gets the first claim, and the delegate's
                // gesture is cancelled if the widget takes the event; otherwise the delegate may
                // claim it, and the widget is cancelled.
                default:
                    if (currentChild.onTouchEvent2(translated)) {
                        touchTarget = TouchTarget.InnerChild;
                        delegate.cancel();
                        handled = true;
                    } else if (delegate.onTouchEvent2(translated)) {
                        touchTarget = TouchTarget.Delegate;
                        currentChild.cancel();
                        handled = true;
                    }
                    break;
            }
        }

        // Leaving the bounds, or a locked receiver declining an event, releases the lock and
        // resets the screen widget.
        if (!inBounds || (!handled && touchTarget != TouchTarget.None)) {
            touchTarget = TouchTarget.None;
            currentChild.onReset();
        }

        // An ACTION_UP frees the receiver, so the next gesture starts unclaimed.
        if (translated.getAction() == MotionEvent.ACTION_UP) {
            touchTarget = TouchTarget.None;
        }

        translated.recycle();

        return inBounds;
    }

    public void setCurrentScreen(int index) {
        currentIndex = wrapIndex(index);
        currentChild = loadChild(currentIndex);

        if (dragOffset != 0 && !nextMissing) {
            nextChild = plugin.getChild(nextIndex, LockerActivity.LayoutMode.Slider);
        }

        // When the block is expanded, the plugin is told the new screen is now displayed.
        if (state == SliderState.Expanded) {
            plugin.onScreenDisplayStatusChange(currentIndex, true);
        }
    }

    public void setBounds(int w, int h, int top, int left) {
        offsetY = top;
        offsetX = left;
        width = w;
        height = h;
    }

    /**
     * @param value {@link ILockScreenPlugin}
     */
    public void setPlugin(ILockScreenPlugin value) {
        this.plugin = value;
        currentChild = loadChild(0);
    }

    public void draw(Canvas canvas) {

        if (plugin == null) {
            return;
        }

        if (state == SliderState.Collapsed) {
            revealHeight = 0;
        } else {
            revealHeight = height;

            if (state == SliderState.Animated) {
                float factor = animator.getProgress();

                // For example, with height 400 and progress 0.25, collapsing from 400 shows 300
                // pixels and expanding from 0 shows 100.
                if (targetState == SliderState.Collapsed) {
                    revealHeight = (int) ((1 - factor) * startOffset);
                } else {
                    revealHeight = (int) (factor
                            * (height - startOffset)) + startOffset;
                }
            }

            canvas.save();

            // Moves the origin to the block's top-left corner; the clip then hides everything
            // below revealHeight.
            canvas.translate(getSlideOffset(), offsetY);

            canvas.clipRect(0, 0, width, revealHeight);

            if (dragOffset == 0) {
                currentChild.draw(canvas);

            } else {

                // While dragging, the current screen is shifted by dragOffset and the neighbour is
                // drawn one dragStep further: with width 1000 and offset 0.3, the current screen
                // sits at -300 and the neighbour at 700.
                canvas.translate(dragOffset, 0);

                currentChild.draw(canvas);

                canvas.translate(dragStep, 0);

                canvas.clipRect(0, 0, width, revealHeight);

                if (!nextMissing) {
                    nextChild.draw(canvas);
                } else {
                    canvas.drawColor(paint.getColor());
                }
            }
            canvas.restore();
        }
    }

    int getHeight() {
        return height;
    }

    int getWidth() {
        return width;
    }

    @Override
    public void onOffsetChanged(float offset) {

        float absOffset = Math.abs(offset);

        // A zero offset ends the drag by dropping the neighbour, and offsets of 1 or more change
        // nothing.
        if (absOffset == 0) {
            nextChild = null;
            dragOffset = 0;
        } else if (absOffset >= 1) {
            // ignore...
        } else {

            // The neighbour is chosen once per drag, from the sign of the first nonzero offset;
            // later offsets only move the drawing.
            if (nextChild == null) {
                int nextIndex;

                if (offset > 0) {
                    nextIndex = currentIndex + 1;
                    dragStep = width;
                } else {
                    nextIndex = currentIndex - 1;
                    dragStep = -width;
                }

                nextIndex = wrapIndex(nextIndex);

                int nextOffset = offset < 0 ? -1 : 1;
                this.nextIndex = currentIndex + nextOffset;

                // The neighbour exists when its unwrapped index is in range, or in any case when
                // wrapAround is set.
                if (wrapAround
                        || (this.nextIndex >= 0 && this.nextIndex < plugin.getScreenCount(LockerActivity.LayoutMode.Slider))) {
                    nextMissing = false;
                    nextChild = loadChild(nextIndex);
                } else {
                    nextMissing = true;
                }
            }

            dragOffset = (int) (offset * width * -1);
        }
    }

    public void hide() {
        startAnimation(true);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * check if we should intercept events
     * @return if this block should handle the touches
     */
    public boolean shouldIntercept() {

        boolean shouldIntercept;

        // Intercepts while animating or while the screen asks for redraws, then for one more call
        // through the intercepting flag, so the final frame after that is still handled.
        if (plugin == null || state == SliderState.Collapsed) {
            shouldIntercept = false;
        } else if (state == SliderState.Animated || currentChild.needsRedraw()) {
            intercepting = true;
            shouldIntercept = true;
        } else if (intercepting) {
            intercepting = false;
            shouldIntercept = true;
        } else {
            shouldIntercept = false;
        }

        return shouldIntercept;
    }

    /**
     * horizontal offset of the block, depending on its side
     * @return the x offset
     */
    public int getSlideOffset() {

        // For the Left side, width 300 and offsetX 40 give -260; any other side gives -offsetX.
        if (side == SliderView.Side.Left) {
            return -width + offsetX;
        } else {
            return -(2 * offsetX) + offsetX;
        }
    }

    public void resetTouch() {
        currentChild.onReset();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPageChanged(int offset, int current) {

        // While expanded, the listener first hears that the old screen is no longer shown and
        // later that the new one is.
        if (screenListener != null && state == SliderState.Expanded) {
            screenListener.onScreenChanged(currentIndex, false, state);
        }

        // Moves exactly one screen, in the direction of the offset's sign; 0 counts as forward.
        int nextIndex = offset < 0 ? -1 : 1;

        currentIndex = wrapIndex(currentIndex + nextIndex);

        // With no preloaded neighbour, such as a page change without a drag, the new screen is
        // loaded through setCurrentScreen.
        if (nextChild == null) {
            setCurrentScreen(currentIndex);

            if (screenListener != null && state == SliderState.Expanded) {
                screenListener.onScreenChanged(currentIndex, true, state);
            }
        } else {

            // A preloaded neighbour becomes current without reloading, and SlideListener plugins
            // are told on ExecutorManager's queue executor.
            if (plugin instanceof SlideListener) {
                ExecutorManager.INSTANCE.queueExecutor.submit(new SlideRunnable(this));
            }
            currentChild = nextChild;

            if (screenListener != null && state == SliderState.Expanded) {
                screenListener.onScreenChanged(currentIndex, true, state);
            }
        }
        // The drag state is cleared in both branches, so the next drag preloads afresh.
        nextChild = null;
        dragOffset = 0;
    }

    public void show() {
        startAnimation(false);
    }

}
