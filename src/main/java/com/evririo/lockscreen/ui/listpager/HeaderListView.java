/*
 * Combines a paged list, a pull-to-refresh header and a page indicator into one widget driven by a
 * vertical swipe controller. Each touch event first decides whether the refresh header starts
 * loading or ends its refresh, which also sets how long the swipe animation runs, then feeds the
 * swipe controller, and finally detects a quick tap and hands its position to the list. onDraw
 * paints only the refresh header and the page indicator. onMeasure passes the size on to the list,
 * indicator, swipe controller and header. Touch is ignored entirely while the header animates.
 */
package com.evririo.lockscreen.ui.listpager;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;

import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.ui.slider.SwipeController;
import com.evririo.lockscreen.ui.widget.BaseWidget;

/**
 * Vertical arrangement of refresh button, Adapter view
 * Adds refresh button functionality (button itself and swipe controller)
 */
public class HeaderListView extends BaseWidget {
    /**
     * Regular list drawer.
     */
    private final AdapterPager listView;
    /*
     * Pull-down button with animation.
     */
    private final PullRefresher refreshView;
    /**
     * Page indicators on the right
     */
    private PageIndicator footer;
    /**
     * Swipe animations
     */
    private SwipeController animator = new SwipeController(0);
    private float downX;
    private float downY;
    private long downTime;
    /**
     * Same click thresholds as ClickDetector: 1000 ms and 10 px.
     */
    protected final long holdTimeMs = 1000;
    private final long shortDelayMs = 300;
    private final long longDelayMs = 3000;
    protected final long touchSlop = 10;


    /**
     * initViews must run after listView and refreshView exist, because it registers refreshView
     * with the swipe controller and attaches the pager to it.
     */
    public HeaderListView(final Context ctx, final int cacheSize,
            final RefreshHeader.RefreshListener listener, ValueHolder<ConnectionState> connectionState,
            final int backgroundColor) {
        super(ctx, 0);
        listView = new AdapterPager(cacheSize);
        refreshView = new PullRefresher(ctx, listener, connectionState);
        initViews(ctx);
        refreshView.setBackgroundColor(backgroundColor);
    }

    public void setAdapter(Adapter adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onTouchEvent2(final MotionEvent event) {
        // NOTE: for response to event (animation), do not return true
        // for other interactions like click, return false
        boolean result = false;

        // While the header animates, every event is dropped, including ACTION_DOWN, so the tap
        // check below can see down coordinates from an earlier sequence.
        if (refreshView.isAnimating()) {
            return result;
        }

        // Releasing a pulled header starts loading and makes the swipe animation last 3000 ms;
        // every other event ends the refresh and uses 300 ms.
        if (event.getAction() == MotionEvent.ACTION_UP && refreshView.isReleased()) {
            refreshView.startLoading();
            refreshView.beginRefresh();
            animator.setAnimationDuration(longDelayMs);
        } else {
            refreshView.endRefresh();
            animator.setAnimationDuration(shortDelayMs);
        }

        // The swipe controller receives the event only after its duration has been chosen for this
        // event.
        animator.onTouchEvent2(event);

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            downTime = System.currentTimeMillis();
            break;
        case MotionEvent.ACTION_UP:
            final boolean clickX = Math.abs(event.getX() - downX) < touchSlop;
            final boolean clickY = Math.abs(event.getY() - downY) < touchSlop;
            final boolean clickTime = (System.currentTimeMillis() - downTime) < holdTimeMs;
            // A tap hands the down position, not the up position, to the list.
            if (clickX && clickY && clickTime) {
                // This is a single click on whole display - pass it to the list
                listView.onTouch(downX, downY);
            }
            break;
        default:
            break;
        }
        // The event counts as handled only while the swipe animation runs.
        result = animator.isRunning();
        return result;
    }

    /**
     * Instantiates children
     */
    public void initViews(final Context ctx) {
        footer = new PageIndicator(ctx);
        animator.setOrientation(SwipeController.Orientation.VERTICAL);
        animator.setListener(footer);
        animator.setListener(refreshView);
        refreshView.setAnimationDuration(longDelayMs);
        refreshView.attachPager(listView);
    }

    @Override
    public boolean needsRedraw() {
        boolean result = false;
        // Redraw continues while the swipe controller is busy, a list item is highlighted or the
        // header animates.
        result |= animator.isBusy() | listView.isHighlighted() | refreshView.isAnimating();
        return result;
    }

    @Override
    public void onReset() {
        animator.resetState();
    }

    protected View getCurrentView() {
        // The view shown for the list's current page.
        return listView.getViewAt(listView.getCurrentPage());
    }

    @Override
    public void onDraw(final Canvas canvas) {
        refreshView.draw(canvas);
        footer.draw(canvas);
    }

    @Override
    public void onMeasure(final int width, final int height) {
        this.width = width;
        this.height = height;
        listView.measure(width, height);
        footer.measure(footer.getWidth(), height);
        // The indicator sits one and a half of its widths from the right edge; for example, with
        // width 1080 and an indicator 40 wide, x is 1020.
        footer.setOrigin((int) (width - footer.getWidth() * 1.5f), 0);
        footer.setPageCount(listView.getCount());
        // Half the height is one swipe step; the swipe range covers page indices 0 to the list's
        // item count.
        animator.setSwipeDistance(height / 2);
        animator.setSize(0, listView.getCount());
        refreshView.onMeasure(width, height);
    }
}
