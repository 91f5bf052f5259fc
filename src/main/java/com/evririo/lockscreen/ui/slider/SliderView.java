package com.evririo.lockscreen.ui.slider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.Countable;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.PluginUpdateListener;
import com.evririo.lockscreen.statistics.AnalyticsTracker;
import com.evririo.lockscreen.ui.animation.TimedAnimation;
import com.evririo.lockscreen.ui.util.ImageSize;
import com.evririo.lockscreen.ui.widget.BaseWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * A container element - it has a content block, and a text block. Also manages
 * transitions between those parts.
 */
public class SliderView extends BaseWidget {
    /**
     * Used to handle drawer open/close logic on touch.
     * @see SliderView#handleTap(MotionEvent)
     */
    public static boolean searchActive;
    // x positions for both side up states
    int collapsedX;
    int expandedX;
    // Object state
    SliderState state;
    Side side;
    protected boolean contentEnabled;
    private float lastX;
    // Size
    protected int travel;
    /**
     * Fixed at 45% of the parent height; getHeight reports this value.
     */
    private int sliderHeight;
    private float centerY;
    /**
     * Last non-zero drag step; its sign picks the direction when the finger is released.
     */
    private int deltaX;
    // Sub views.
    final SliderBlock contentView;
    protected Slidable descriptionView;

    /** Plugin listener **/
    private final PluginUpdateListener pluginListener;

    /** Used for analytic statistics */
    final AnalyticsTracker statistics;

    /**
     * Last screen reported as displayed; the statistics listener reads it.
     */
    int screenIndex;

    // Pager, handles multi-screen plugins
    protected ScreenController pager;
    protected boolean pagerEnabled;
    protected List<PluginAware> listeners;
    /**
     * Latches the sub-view that accepted a gesture until up, cancel or an unhandled event.
     */
    private TouchTarget touchTarget;
    private final Tween offsetAnimator;
    /**
     * Direction of the current or most recent move; the animation end listener uses it to pick the
     * final state.
     */
    AnimState lastAnimation;
    AnimState pendingAnimation;
    private final TimedAnimation collapseAnimator;
    final int screenWidth;
    private int downX;
    private int downY;
    private long tapStartTime;
    protected final SliderIcon handle;
    protected ILockScreenPlugin plugin;
    private static final String TAG = SliderView.class.getSimpleName();
    private enum TouchTarget {
        None, Dragged, Description, Content
    }
    /**
     * Horizontal shift applied to the children when drawing; it runs from 0 to plus or minus
     * handle.width.
     */
    int offset;
    /**
     * When set, the notification count is left unchanged and the handle stays active.
     */
    boolean pinned;

    @SuppressLint({ "NewApi", "WrongCall" })
    public SliderView(final Context context, final Drawable icon, final int iconWidth,final int parentHeight,final int screenWidth) {
        super(context, 0);
        pagerEnabled = true;
        contentEnabled = true;
        collapsedX = 0;
        expandedX = 0;
        state = SliderState.Collapsed;
        lastX = -1F;
        deltaX = 0;
        offset = 0;
        pinned = false;
        // Moves the slider between its current x and a target x over 300 ms at constant speed.
        collapseAnimator = new TimedAnimation(300L, new LinearInterpolator());
        offsetAnimator = new Tween();
        lastAnimation = null;
        pendingAnimation = null;

        pager = null;
        listeners = new ArrayList<PluginAware>();
        touchTarget = TouchTarget.None;
        descriptionView = null;
        // Runs before pagerEnabled and contentEnabled are read below, so a subclass can change
        // them here.
        initBeforeViews();
        screenIndex = 0;
        this.screenWidth = screenWidth;
        sliderHeight = (int) (parentHeight * 0.45);

        final int handleHeight = iconWidth;
        handle = new SliderIcon(icon, handleHeight, context);

        // Needs the handle created first. Example: screen 720 and handle width 100 give 720 - 210
        // = 510.
        travel = (int) (screenWidth - handle.getWidth() * 2.1f);
        pluginListener = new PluginListener(this);
        initExpandAnimator();

        // Create views
        createDescription();
        statistics = AnalyticsTracker.getInstance(context);

        addListeners();
        // Half the handle height; the vertical hit area reaches this far above and below the
        // handle.
        centerY = handle.getHeight() / 2;
        if (contentEnabled) {
            contentView = new SliderBlock(context, handleHeight);
            contentView.setScreenListener(new ScreenDisplayListener(this));
        } else {
            contentView = null;
            handle.setNoOverlay(true);
        }

        // Runs after contentView is assigned so the content block can be added to the pager.
        createPager();

        collapseAnimator.setListener(new AnimationEndListener(this));
        offsetAnimator.setListener(new AnimationFinishListener(this));

        // Initialize layout...
        setSide(Side.Left);
        onMeasure(0, 0);
    }

    /**
     * Gets called for an overlay element to be initialized before subviews are
     * created
     */
    protected void initBeforeViews() {
    }

    protected void createDescription() {
        descriptionView = new DescriptionBlock(getContext(), travel);
    }

    protected void createPager() {
        if (pagerEnabled) {
            // The pager becomes the delegate of both children, so their swipes are routed through
            // it.
            pager = new SwipeController(screenWidth / 2);
            pager.setListener(descriptionView);
            descriptionView.setDelegate(pager);

            if (contentView != null) {
                pager.setListener(contentView);
                contentView.setDelegate(pager);
            }
        }
    }

    /**
     * Returns true if this slide is fully opened.
     *
     * @return boolean
     */
    public boolean isExpanded() {
        return state == SliderState.Expanded;
    }

    /**
     * Initializes the expand animator for the overlay element. This usually
     * calls setDuration and setInterpolator on the animator object.
     */
    protected void initExpandAnimator() {
        offsetAnimator.setDuration(300);
    }

    /**
     * Sets the overlay elements on-screen position.
     *
     * @param y
     *            Distance from the top of the screen.
     * @return The current object, for method chaining
     */
    public SliderView moveToY(final int y) {
        setPosition(getX(), y);
        return this;
    }

    /**
     * Sets whether this slider should be placed on the left or right side of
     * the screen.
     *
     * @param side
     *            The side of the screen to place the slider on
     * @return The current object, for method chaining
     */
    public SliderView setSide(final Side side) {
        // Resets the slider to its collapsed position, whatever state it is in.
        this.side = side;
        if (this.side == Side.Right) {
            // Place the slider on the right side of the screen
            collapsedX = screenWidth;
            // Example: screen 720 and travel 510 give collapsed 720 and expanded 210.
            expandedX = screenWidth - travel;
        } else {
            // Place the slider on the left side of the screen
            collapsedX = 0;
            // On the left the slider rests at 0 and opens by travel pixels.
            expandedX = travel;
        }

        if (contentView != null)
            contentView.setSide(side);
        if (pager != null)
            pager.setSide(side);
        handle.setSide(side);
        descriptionView.setSide(side);

        setPosition(collapsedX, getY());
        return this;
    }

    @Override
    public int getHeight() {
        return sliderHeight;
    }

    @Override
    public void onMeasure(final int w, final int h) {
        // The description block takes the handle's height.
        final int handleHeight = handle.getHeight();
        descriptionView.setHeight(handleHeight);

        if (contentView != null)
            contentView.setBounds(travel + handle.width, sliderHeight - handleHeight, handleHeight,
                    handle.width);
    }

    @Override
    public String toString() {
        return plugin != null ? "SliderChilds : " + plugin.getName() : super
                .toString();
    }

    @Override
    /**
     * Determines if we need to trigger a redraw.
     *
     * @return true if this widget requires a redraw.
     */
    public boolean needsRedraw() {
        boolean result = false;

        // A hidden slider never requests a redraw.
        if (visible) {
            // Our internal stuff is still animating
            if (pager != null && pager.isBusy()) result = true;
            result |= collapseAnimator.isRunning();
            // Our child elements are animating...
            if (contentView != null) {
                result |= contentView.shouldIntercept();
            }
        }
        return result;
    }

    /**
     * Sets the plugin for this container. This causes both view objects to be
     * be populated appropriately.
     * @param plug - plugin to set
     * @return The current object, for method chaining
     */
    public SliderView setPlugin(final ILockScreenPlugin plug) {
        // Children receive the plugin before update() reads the screen count.
        this.plugin = plug;
        if (contentView != null)
            contentView.setPlugin(plugin);
        descriptionView.setPlugin(plugin);
        update();

        if (pinned) handle.activate();
        // plug must not be null, because it is dereferenced here.
        plugin.registerUpdateStateListener(pluginListener);
        updateNotification();
        return this;
    }

    /**
     * Resets the touch state of the content and the pager.
     */
    @Override
    public void onReset() {
        if (contentView != null)
            contentView.resetTouch();
        if (pager != null)
            pager.resetState();
    }

    /**
     * Adds an object that is called when the need state transitions occur.
     * Typically used to handle search highlight or memo activation.
     *
     * @param listener The listener object to add.
     */
    public void addListener(final PluginAware listener) {
        listeners.add(listener);
    }

    /**
     * @return Content size in pixels (width and height of content screen)
     */
    public ImageSize getContentSize() {
        if (contentView == null) {
            return null;
        } else {
            return new ImageSize(contentView.getWidth(), contentView.getHeight());
        }
    }

    // Animates the slider towards the collapsed or expanded position
    private void setPopup(final AnimState toState) {
        // Recorded before starting, so the end listener can tell which end was reached.
        lastAnimation = toState;

        // Content is hidden at the start of a collapse; on expand it is shown only when the
        // animation ends.
        if (toState == AnimState.Collaps) {
            if (contentView != null)
                contentView.hide();
            // Starts from the current x, so a released drag continues from where the finger left
            // the slider.
            collapseAnimator.setRange(getX(), collapsedX);
        } else {
            collapseAnimator.setRange(getX(), expandedX);
        }

        collapseAnimator.start();
    }

    final void onScreenChanged(final int index) {
        descriptionView.setCurrentScreen(index);
        update();
    }

    private void addListeners() {
        addListener(new StatisticsListener(this));
        addListener(new SlideNotifier(this));
        addListener(new ResetListener(this));
    }

    /**
     * True when the description shows the plugin's last slider screen; the plugin must be set.
     */
    final boolean isLastScreen() {
        return plugin.getScreenCount(LockerActivity.LayoutMode.Slider) == descriptionView
                .getCurrentIndex() + 1;
    }

    private boolean isInsideHandle(final float x, final float y) {
        float scale;
        // x and y are relative to the slider. Example: with handle width 60, a collapsed left
        // slider accepts 0 <= x < 180 and an open one 0 <= x < 102.
        if (state == SliderState.Collapsed) {
            // Wider touch area while collapsed
            scale = 3f;
        } else {
            // Narrower touch area otherwise
            scale = 1.7f;
        }

        // Since this can move from the right and the left, the x value must be
        // checked appropriately.
        boolean xOk = false;
        // On the right side the handle lies to the left of the origin, so x is negative.
        if (side == Side.Right) {
            if (x <= 0 && x > -1 * scale * handle.width)
                xOk = true;
        } else {
            if (x >= 0 && x < scale * handle.width)
                xOk = true;
        }

        // Check y value; this is the same on the left and right sides
        final boolean yOk = y > -centerY && y < handle.height + centerY;

        // Example: handle height 60 gives centerY 30, so y must fall between -30 and 90.
        return xOk && yOk;
    }

    /**
     * Handles dragging of the slider by its handle.
     *
     * @param event The motion event, translated to this view
     * @return true if the event was handled
     */
    protected boolean handleDrag(final MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        // mX is x position on the screen as opposed to in the container; this
        // is used when checking drag distance.
        final float mX = x + getX();

        // Check how much we have dragged
        final int dx = (int) (lastX - mX);
        // A zero step is ignored so a final still event does not erase the direction.
        if (dx != 0) deltaX = dx;

        final int action = event.getAction();
        // Stopping the animation lets the drag take over from the current position.
        if (action == MotionEvent.ACTION_DOWN && isInsideHandle(x, y)) {
            state = SliderState.Dragged;
            handle.activate();

            // Reset the animation
            if (collapseAnimator.isRunning())
                collapseAnimator.stop();
        } else if (action == MotionEvent.ACTION_MOVE
                && state == SliderState.Dragged) {
            boolean finished = false;
            // Past expandedX the slider stops following; lastX is also left unchanged.
            if (side == Side.Left) {
                finished = mX > expandedX;
            } else {
                finished = mX < expandedX;
            }
            if (finished)
                return true;
            setPosition((int) mX, getY());
        } else if (action == MotionEvent.ACTION_UP
                && state == SliderState.Dragged) {
            state = SliderState.Animated;

            AnimState toState;
            // Negative means the finger moved right, which expands a left slider.
            if (deltaX < 0) {
                toState = AnimState.Expand;
            } else {
                toState = AnimState.Collaps;
            }

            // On the right side the same movement means the opposite direction.
            if (side == Side.Right) {
                if (toState == AnimState.Collaps) {
                    toState = AnimState.Expand;
                } else {
                    toState = AnimState.Collaps;
                }
            }

            setPopup(toState);
        } else {
            // Did not handle it
            return false;
        }

        // Reached only for handled events, so deltaX compares against the last handled position.
        lastX = mX;
        return true;
    }

    /**
     * Dispatches touch events to either the slider handle or its children.
     * @param event MotionEvent
     * @return boolean value
     */
    @Override
    public boolean onTouchEvent2(final MotionEvent event) {
        boolean result = false;

        // Without a plugin or while hidden, no event is handled.
        if (visible && plugin != null) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();

            /*
             * Build a motion event appropriate for the sub-views
             */
            final MotionEvent mot = MotionEvent.obtain(event);
            // Works on a copy in slider coordinates; the original event is left unchanged and the
            // copy is recycled below.
            mot.setLocation(x - getX(), y - getY());
            switch (touchTarget) {
                case Dragged:
                    result = handleDrag(mot);
                    // While dragging, child touch state is reset on every event so children do not
                    // react to the drag.
                    onReset();
                    break;
                case Description:
                    result = descriptionView.onTouchEvent2(mot);
                    break;
                case Content:
                    result = contentView.dispatchTouchEvent(mot);
                    break;
                default:
                    // Dragging takes priority; the description and then the content are tried only
                    // while expanded.
                    if (handleDrag(mot)) {
                        touchTarget = TouchTarget.Dragged;
                        result = true;
                    } else if (state == SliderState.Expanded
                            && descriptionView.onTouchEvent2(mot)) {
                        touchTarget = TouchTarget.Description;
                        result = true;
                    } else if (state == SliderState.Expanded && contentView != null
                            && contentView.dispatchTouchEvent(mot)) {
                        touchTarget = TouchTarget.Content;
                        result = true;
                    }
            }

            // Gets the untranslated event; drag gestures never count as taps.
            if (touchTarget != TouchTarget.Dragged) handleTap(event);

            final int action = mot.getAction();
            // A gesture ends on up, cancel or the first unhandled event, and the method then
            // always returns false.
            if (!result || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_UP) {
                touchTarget = TouchTarget.None;
                onReset();
                result = false;
            }

            mot.recycle();
        }
        return result;
    }

    /**
     * A tap is a down and an up within 10 px on both axes and less than 1000 ms apart. It sets the
     * static flag shared by all sliders.
     */
    private void handleTap(final MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                final boolean isXinPoint = Math.abs(motionEvent.getX() - downX) < 10;
                final boolean isYinPoint = Math.abs(motionEvent.getY() - downY) < 10;
                final boolean isInstantPress = System.currentTimeMillis() - tapStartTime < 1000;
                if (isXinPoint && isYinPoint && isInstantPress) {
                    searchActive = true;
                    // Zeroing the start time means a later up without a new down is never counted
                    // as a tap.
                    tapStartTime = 0;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downY = (int) motionEvent.getY();
                downX = (int) motionEvent.getX();
                tapStartTime = System.currentTimeMillis();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // The collapse animator drives the x position while it runs.
        if (visible) {
            // Update coordinates based on animation
            if (collapseAnimator.isRunning()) {
                setPosition(collapseAnimator.getValue(), getY());
            }

            // Update offset based on Tween
            if (offsetAnimator.isRunning()) {
                // Progress runs from 0 to 1; reversed for expand, so the offset shrinks to 0.
                // Example: width 60 and progress 0.25 while expanding give an offset of 45.
                float r = offsetAnimator.getProgress();
                if (pendingAnimation == AnimState.Expand)
                    r = 1F - r;
                offset = (int) (r * handle.width);
                // Negated on the right side, so the children shift the other way.
                offset *= side == Side.Left ? 1 : -1;
            }

            /*
             * We want to offset the child elements so that they do not slide
             * onto it's neighbor during animation. This is responsible
             * for drawing them to the correct position and hand it off to
             * the children.
             */
            canvas.translate(-offset, 0);
            handle.draw(canvas);
            descriptionView.draw(canvas);
            if (contentView != null) {
                contentView.draw(canvas);
            }
        }
    }

    /**
     * Returns the height of the overlay handle in pixels.
     * @return The height of the sliding overlay's handle in pixels.
     */
    public int getHandleHeight() {
        return handle.getHeight();
    }

    /**
     * Returns the width of the overlay handle in pixels.
     * @return The width of the sliding overlay's handle in pixels.
     */
    public int getHandleWidth() {
        return handle.getWidth();
    }

    /**
     * Returns the current side that the overlay is on.
     * @return The side the overlay is on
     */
    public Side getSide() {
        return side;
    }

    /**
     * Returns the plugin shown by this slider.
     * @return The plugin, or null if none was set
     */
    public ILockScreenPlugin getPlugin() {
        return plugin;
    }

    /**
     * Updates the notifications on this view.
     */
    public void updateNotification() {
        // The plugin must be set. The notification is read for the content's current screen, or
        // for screen 0 when there is no content.
        if (!pinned) {
            int screen = 0;
            if (contentView != null)
                screen = contentView.getCurrentIndex();
            // A null notification shows a count of 0.
            Countable activeNotification = plugin.getNotification(screen);

            if (activeNotification == null) {
                handle.setActiveValue(0);
            } else {
                handle.setActiveValue(activeNotification.getCount());
            }
        }
    }

    /**
     * Pushes a refresh event to the child objects.
     */
    public void update() {
        // update() only ever sets visible to true; it never hides the slider.
        if (plugin == null)
            return;
        if (plugin.getScreenCount(LockerActivity.LayoutMode.Slider) > 0) {
            visible = true;

            // The description's index is the source that the pager and content are synced to.
            int curScreen = descriptionView.getCurrentIndex();
            if (pager != null) {
                pager.setSize(0, plugin.getScreenCount(LockerActivity.LayoutMode.Slider));
                pager.setSelected(curScreen);
            }

            updateNotification();
            descriptionView.setCurrentScreen(curScreen);
            if (contentView != null) {
                contentView.setCurrentScreen(curScreen);
            }
        }
    }

    /**
     * Expands the overlay element.
     */
    public void expand() {
        // Calling this again while already open does nothing; while dragging or animating it
        // retargets the move.
        if (state != SliderState.Expanded) {
            state = SliderState.Animated;
            setPopup(AnimState.Expand);
        }
    }

    /**
     * Collapses the overlay element.
     */
    public void collapse() {
        if (state != SliderState.Collapsed) {
            state = SliderState.Animated;
            setPopup(AnimState.Collaps);
        }
    }

    /**
     * Returns true if the overlay is collapsed.
     * @return True if the overlay is collapsed
     */
    public boolean isCollapsed() {
        // A collapse still in progress already counts as collapsed.
        return state == SliderState.Collapsed
                || (state == SliderState.Animated && lastAnimation == AnimState.Collaps);
    }

    /**
     * State of a slider
     */
    enum SliderState {
        Collapsed, Dragged, Animated, Expanded
    }

    /**
     * Side of a slider
     */
    public enum Side {
        Left, Right
    }

    /**
     * Direction of a slider animation
     */
    enum AnimState {
        Collaps, Expand
    }
}
