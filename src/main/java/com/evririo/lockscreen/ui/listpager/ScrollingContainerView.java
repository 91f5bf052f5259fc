/*
 * Scrolls and draws an adapter list, or a placeholder when there is no adapter, beneath a
 * pull-to-refresh header and a connection banner. Touch events go to the list or placeholder, or
 * to a vertical gesture controller, whichever claims the sequence first; the controller reports
 * dragging through onScroll and release through onFling. Unless the user is dragging, each onDraw
 * advances one of three motions, in priority order: the refresh spring animation, a Scroller
 * fling, or the ScrollPosition return into bounds. Header, content and banner are then drawn at
 * the resulting scrollOffset, which is negative while the content is pulled down to expose the
 * header.
 */
package com.evririo.lockscreen.ui.listpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.Scroller;

import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.ui.gesture.GestureController;
import com.evririo.lockscreen.ui.gesture.ScrollListener;
import com.evririo.lockscreen.ui.gesture.TouchGestureController;
import com.evririo.lockscreen.ui.gesture.TouchHandler;
import com.evririo.lockscreen.ui.slider.PlaceholderScreen;
import com.evririo.lockscreen.ui.widget.BaseWidget;

/*
 * Container for scrolling child views
 */
public class ScrollingContainerView extends BaseWidget implements ScrollListener {
    final NoConnectionBanner banner;
    /**
     * Standard Scroller is used for processing scroll events.
     */
    private Scroller scroller;
    /**
     * Regular list drawer.
     */
    private CachedAdapterView adapterView;
    /**
     * Adapter of the list view
     */
    private Adapter adapter;
    /**
     * Background fill color
     */
    private Paint backgroundPaint;
    /** View drawn when there is no adapter */
    private PlaceholderScreen emptyView;
    /**
     * Keeps the scroll position within bounds and animates the return to them
     */
    private final ScrollPosition scrollPosition = new ScrollPosition();

    /**
     * Current scroll bar position in pixels. Maintained for child views.
     */
    private int scrollOffset = 0;

    private RefreshHeader refreshHeader;
    /**
     * Each frame yields a pair: the first value is the pull distance, applied as a negative scroll
     * offset, and the second is the header's rotation offset.
     */
    private final PullRefresher.RefreshAnimation springAnimator = new PullRefresher.RefreshAnimation();

    /**
     * Child that handles touch events
     */
    private TouchHandler activeTouchHandler = null;


    private enum ScrollTarget {
        None,
        InnerChild,
        Itself
    }
    /**
     * Current child that handles scrolling
     */
    private ScrollTarget touchTarget = ScrollTarget.None;

    /**
     * While true, onDraw skips updateScroll, so the drag alone sets the offset; fling, cancel and
     * reset clear it.
     */
    private boolean scrollingByUser = false;

    private final RefreshHeader.RefreshListener refreshListener;

    private TouchGestureController<BaseWidget> touchDispatcher;

    /**
     * Creates a scrolling container
     */
    public ScrollingContainerView(final Context ctx, int width, RefreshHeader.RefreshListener refresh,
            ValueHolder<ConnectionState> connectionState, final int color) {
        super(ctx, width);
        scroller = new Scroller(mContext);
        refreshHeader = new RefreshHeader(mContext);

        // The refresh spring animation runs for 2000 ms.
        springAnimator.setDuration(2000);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(color);
        adapterView = new CachedAdapterView();
        this.emptyView = new PlaceholderScreen(ctx, true);
        // No adapter is set yet, so the placeholder receives touches first.
        activeTouchHandler = emptyView;
        this.banner = new NoConnectionBanner(connectionState, ctx);
        this.refreshListener = refresh;

        touchDispatcher = new TouchGestureController<BaseWidget>(getContext(), this);
        touchDispatcher.setDirection(GestureController.Direction.VETICAL);
        touchDispatcher.setScrollListener(this);
    }

    private void updateScroll() {
        // Only one motion advances per frame; a running refresh animation takes precedence over a
        // fling and over the return into bounds.
        if (springAnimator.isRunning()) {
            applyRefreshFling();
        } else if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            // A fling stops once it goes past half the overscroll allowance, leaving the return
            // into bounds to pull it back.
            if (scrollPosition.isOverscrolled(scrollOffset)) {
                scroller.abortAnimation();
            }
        } else {
            // With nothing else running, the return into bounds starts from the current offset;
            // advance returns the offset unchanged when it is already inside the bounds.
            scrollPosition.scrollIfIdle(scrollOffset);
            scrollOffset = scrollPosition.advance();
        }
    }

    private void applyRefreshFling() {
        final Pair<Integer, Integer> step = springAnimator.computeFrame();
        refreshHeader.applyRotationOffset(step.second);
        scrollOffset = -step.first;
    }

    /**
     * Sets contents of this view
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapterView.setAdapter(adapter);
        if (this.adapter == null) {
            // The touch handler always follows the adapter: the placeholder when there is none,
            // the list otherwise.
            activeTouchHandler = emptyView;
        } else {
            activeTouchHandler = adapterView;
        }
    }

    public void setEmptyView(PlaceholderScreen view) {
        emptyView = view;
        // A new placeholder receives touches only while there is no adapter.
        if (adapter == null) {
            activeTouchHandler = emptyView;
        }
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        // 1. Determine, who is the touch target
        // 2. Give event to it
        // 3. Remember (until the time interaction is over)

        if (springAnimator.isRunning()) {
            // Ignore touch while the refresh animation runs
            return false;
        }

        if (scrollPosition.isAnimating()) {
            // Ignore touch while the scroll position returns into bounds
            return false;
        }

        boolean result = false;
        // Once a target has claimed the sequence, later events go only to it.
        switch (touchTarget) {
        case InnerChild:
            result = activeTouchHandler.onTouchEvent2(event);
            break;
        case Itself:
            result = touchDispatcher.onTouchEvent2(event);
            break;
        default:
            // The child gets the first chance; whichever side claims the event cancels the other
            // so it drops any partial gesture state.
            if (activeTouchHandler.onTouchEvent2(event)) {
                result = true;
                touchTarget = ScrollTarget.InnerChild;
                touchDispatcher.cancel();
            } else if (touchDispatcher.onTouchEvent2(event)) {
                result = true;
                touchTarget = ScrollTarget.Itself;
                activeTouchHandler.cancel();

            }
            break;
        }
        final int action = event.getAction();
        // Parsed as (!result && target set) || ACTION_UP: the claim ends when the target stops
        // consuming events or the finger lifts.
        if (!result && touchTarget != ScrollTarget.None || MotionEvent.ACTION_UP == action) {
            touchTarget = ScrollTarget.None;
        }

        return result;
    }

    @Override
    public void onScroll(int scrollX) {
        // Overscroll is limited to the allowed distance beyond the bounds
        scrollingByUser = true;
        // Example with height 800 (allowance 400) and min 0: dragging from -350 by -100 is clamped
        // to -400.
        scrollOffset = scrollPosition.clampTarget(scrollOffset + scrollX);
    }

    @Override
    public boolean needsRedraw() {
        final boolean refreshAnimationRunning = springAnimator.isRunning();
        // Redraw continues while the offset lies outside the bounds so updateScroll can bring it
        // back.
        final boolean correctionNeeded = scrollPosition.isOutOfBounds(scrollOffset) | refreshAnimationRunning;
        final boolean animationRunning = !scroller.isFinished();
        return correctionNeeded | animationRunning;
    }

    @Override
    public void onFling(int scrollX, int scrollY, int flingX, int flingY) {
        // Scroller is inverted, that's why we use negation
        scrollingByUser = false;
        // Releasing with the header in its release state starts a refresh instead of a fling.
        if (refreshHeader.isReleaseState()) {
            startLoading();
        } else {
            // Fling range runs from minus the allowance to the content length minus the allowance;
            // for example, content 3000 and allowance 400 give [-400, 2600].
            int scrollLimit = (adapter != null ? adapterView.getCachedHeight() : height) - scrollPosition.offset;
            scroller.fling(0, scrollOffset, 0, -flingY, 0, 0, -scrollPosition.offset, scrollLimit);
        }
    }

    @Override
    public void cancel() {
        scrollingByUser = false;
        touchTarget = ScrollTarget.None;
        touchDispatcher.cancel();
        activeTouchHandler.cancel();
    }

    @Override
    public void onReset() {
        scrollingByUser = false;
    }

    public boolean isEmpty() {
        return false;
    }

    public void resetScroll() {
        scrollOffset = 0;
    }

    @Override
    public void onPress() {
        // A new press stops every running motion and shows the header's pull-down state.
        scrollPosition.finish();
        scroller.abortAnimation();
        refreshHeader.showPullDown();
    }

    protected int getScrollOffset() {
        return scrollOffset;
    }

    public PlaceholderScreen getEmptyView() {
        return emptyView;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        if (!scrollingByUser) {
            updateScroll();
        }

        canvas.clipRect(0, 0, width, height);
        canvas.drawColor(backgroundPaint.getColor());

        // True when the content is not pulled down; then the refresh header is not drawn and the
        // banner is.
        final boolean headerVisible = scrollOffset >= 0;

        if (!headerVisible) {
            // The header is drawn using the pull distance, which is the positive form of the
            // offset.
            refreshHeader.drawHeader(canvas, -scrollOffset);
        }

        canvas.translate(0, -scrollOffset);
        if (adapter != null) {
            // Background fill
            canvas.drawRect(0, 0, width, height, backgroundPaint);
            adapterView.draw(canvas, scrollOffset, height);
            // Bounds are updated after each draw from the content length; since draw raises that
            // length to at least the view height, max is never negative.
            scrollPosition.setBounds(0, adapterView.getCachedHeight() - height);
        } else {
            emptyView.draw(canvas);
        }
        canvas.restore();

        if (headerVisible) {
            banner.draw(canvas, width);
        }
    }

    @Override
    @SuppressLint("WrongCall")
    public void onMeasure(int width, int height) {
        this.height = height;
        this.width = width;
        // Resizing rebuilds the list's item cache and measured heights.
        adapterView.setSize(this.width, this.height);
        refreshHeader.setSize(this.width, this.height);
        if (adapterView.getCachedHeight() == 0) {
            // The overscroll allowance is half the view height.
            scrollPosition.setOffset(this.height / 2);
        } else {
            scrollPosition.setOffset(this.height / 2);
        }
        emptyView.onMeasure(this.width, this.height);
        // The banner gets one sixth of the view height.
        banner.onMeasure(width, height / 6);
    }

    public void startLoading() {
        // The refresh listener is preferred; without it, the placeholder is clicked only when
        // there is no adapter. In every case the header shows loading and the spring starts from
        // the current pull distance.
        if (refreshListener != null) {
            refreshListener.refresh();
        } else if (adapter == null) {
            emptyView.performClick();
        }
        refreshHeader.showLoading();
        springAnimator.setHeaderHeight(refreshHeader.getHeight());
        springAnimator.setPullDistance(-scrollOffset);
        springAnimator.start();
    }
}
