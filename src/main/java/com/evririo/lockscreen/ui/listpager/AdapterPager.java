/*
 * Splits an Android Adapter's items into pages of a fixed number of rows and keeps two Page
 * buffers of ready-to-draw views: the current page and a pending neighbour that is loaded while a
 * swipe drags it in. measure and setAdapter both run initialize, which picks the row height and
 * the page count. setPendingPage preloads the neighbour, and setCurrentPage swaps it in when it
 * matches the page chosen. Views leaving a page go into bounded queues, one per view type, and are
 * reused as convertViews by createPageView. Adapter data changes arrive through the
 * DataSetObserver callback, which rebuilds the current page and wakes the draw thread.
 */
package com.evririo.lockscreen.ui.listpager;

import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.Adapter;

import com.evririo.lockscreen.plugins.rss.listeners.RssAdapterBase;
import com.evririo.lockscreen.plugins.twitter.TimelineAdapter;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

class AdapterPager extends DataSetObserver {

    private int itemsPerPage = 3;
    Adapter adapter;

    /**
     * pendingPage is -1 while no neighbour page is loaded; drawPendingPage and setCurrentPage both
     * test for that value.
     */
    private int currentPage,  pageCount, pendingPage = -1;
    private Page
        currentBuffer = new Page(),
        pendingBuffer = new Page();


    /**
     * Package-visible so PullRefresher can read them; measure sets them only to positive values,
     * and while width is 0 initialize stops after building the recyclers.
     */
    int width, height;
    /**
     * Height of one row as chosen by initialize; it is the exact measure height for every row view
     * and the divisor for touch hit-testing.
     */
    private int itemHeight;

    /**
     * Indexed by the adapter's item view type; null until initialize has run against a non-empty
     * adapter.
     */
    private List<BlockingQueue<View>> recycledViews;

    public AdapterPager(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    // one bounded recycle queue per view type, the capacity shared between the types
    private static List<BlockingQueue<View>> createRecyclers(Adapter adapter, int count) {
        int typeCount = adapter.getViewTypeCount();
        List<BlockingQueue<View>> res = new ArrayList<BlockingQueue<View>>(typeCount);
        for (int j = 0; j< typeCount; j++) {
            // Example: 3 rows and 2 view types give 3 / 2 = 1 slot each; 3 rows and 5 types give
            // 0, raised to 1 because ArrayBlockingQueue rejects a capacity of 0.
            int capacity = Math.max(count / typeCount, 1) ;
            res.add(new ArrayBlockingQueue<View>(capacity));
        }
        return res;
    }

    public void setAdapter(Adapter adapter) {
        // The old adapter is detached so its changes no longer reach onChanged here.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(this);
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(this);
        initialize(itemsPerPage);
    }

    // initialization of parameters, used also for resizing and changing adapter
    private void initialize(int itemsPerPage) {
        assert AppUtils.logCaller("pos=%s", itemsPerPage);
        // With an empty adapter nothing is reset, so earlier recyclers and pageCount stay as they
        // were.
        if (adapter == null || adapter.getCount() < 1) return;

        recycledViews = createRecyclers(adapter, itemsPerPage);
        if (width <= 0) return;

        // Natural height of item 0 at the current width, used to judge how far rows may be
        // squeezed.
        int measuredHeight = measureItemHeight(null, 0);
        int itemCount = itemsPerPage;
        // Drops one row per pass while a row would be more than a fifth shorter than the natural
        // height. Because of the pre-decrement, the count never falls below 2 unless it starts at
        // 1. Example: height 600, natural 300, start 3 gives rows of 200, and 100 > 60 drops to 2
        // rows of 300; with natural 250, 50 > 50 fails and 3 rows are kept.
        do {
            itemsPerPage = itemCount;
            itemHeight = height / itemCount;
        } while (itemCount != 1 && --itemCount > 1 && measuredHeight - itemHeight > measuredHeight / 5);

        // These adapter types get the width and the smaller of the row height and the natural
        // height.
        if (adapter instanceof RssAdapterBase) {
            ((RssAdapterBase)adapter).setSize(width, itemHeight < measuredHeight ? itemHeight : measuredHeight);
        } else if (adapter instanceof TimelineAdapter) {
            ((TimelineAdapter)adapter).setSize(width, itemHeight < measuredHeight ? itemHeight : measuredHeight);
        }

        // The reduced count is stored, so later calls to initialize start from it rather than from
        // the constructor value.
        this.itemsPerPage = itemsPerPage;
        // Example: 17 items at 3 per page gives min(5, 5) = 5 plus one page for the 2 left over,
        // so 6; 30 items gives min(10, 5) = 5.
        pageCount = Math.min(adapter.getCount() / itemsPerPage, 5); // at most 5 full pages
        if (adapter.getCount() % itemsPerPage > 0) pageCount ++;

        // reset the current buffer
        if (pageCount > 0) currentBuffer.loadViews(currentPage * this.itemsPerPage);

    }

    @Override
    public void onChanged() {
        // The page count and recyclers are recomputed, then the views of the current page are rebuilt.
        initialize(itemsPerPage);
        // This runs even when initialize returned early on an empty adapter, as long as recyclers
        // exist; positions past the end then load as null.
        if (recycledViews != null) currentBuffer.loadViews(currentPage * itemsPerPage);
        // Wakes the draw thread so the new data is shown without waiting for a touch.
        SurfaceView.getInstance().wakeDrawThread();
    }

    /**
     * Returns null for positions past the end. The view is given no parent, so it is measured
     * exactly to width by itemHeight and laid out at the origin here, before Page.draw draws it.
     */
    public View createPageView(int position) {
        View view = null;
        if (position < adapter.getCount()) {
            view = adapter.getView(position, getRecycledView(position), null);
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY)
            );
            view.layout(0, 0, width, view.getMeasuredHeight());
        }
        return view;
    }

    private View getRecycledView(int pos) {
        int type = adapter.getItemViewType(pos);
        // An ignored type, or an empty queue (poll returns null), makes the adapter build a fresh
        // view.
        return type != Adapter.IGNORE_ITEM_VIEW_TYPE ? recycledViews.get(type).poll() : null;
    }

    public void setCurrentPage(int newPage) {
        // The pending buffer already holds the requested page, so the two buffers are swapped
        // instead of reloaded. The old current buffer becomes the pending one, and its views are
        // recycled the next time it loads.
        if (newPage == pendingPage) {
            Page tmp    = currentBuffer;
            currentBuffer = pendingBuffer;
            pendingBuffer = tmp;
            pendingPage = -1;
        } else {
            // Otherwise the current buffer is reloaded in place from the first item of newPage.
            currentBuffer.loadViews(itemsPerPage * newPage);
        }
        currentPage = newPage;
    }

    public void setPendingPage(int pending) {
        pendingPage = pending;
        // Passing -1 only clears the marker and leaves the buffer's views alone.
        if (pendingPage != -1) pendingBuffer.loadViews(itemsPerPage * pending);
    }

    // measures the natural height of an item at the current width, then recycles the view
    private int measureItemHeight (View convertView, int position) {
        View item = adapter.getView(position, convertView, null);
        // An UNSPECIFIED height spec lets the item report its natural height at the fixed width.
        item.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int res = item.getMeasuredHeight();
        recycleView(item, position);
        return res;
    }

    public int getCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void measure(int width, int height) {
        if (width <= 0 || height <= 0) return;
        this.width = width;
        this.height = height;
        initialize(itemsPerPage);
    }

    public View getViewAt(int pos) {
        // pos is an absolute adapter position mapped to a row of the current buffer; for example,
        // pos 7 at 3 per page reads row 1.
        return pos >= adapter.getCount() ? null : currentBuffer.views.get(pos % itemsPerPage);
    }

    public boolean isHighlighted() {
        return currentBuffer.isHighlighted();
    }

    public void onTouch(float x, float y) {
        currentBuffer.highlightAt(x, y);
    }

    public void drawCurrentPage(Canvas canvas) {
        drawPage(currentBuffer, canvas);
    }

    public void drawPendingPage(Canvas canvas) {
        if (pendingPage != -1) drawPage(pendingBuffer, canvas);
    }
    private void drawPage(Page page, Canvas canvas) {
        canvas.save();
        canvas.clipRect(0, 0, width, height);
        canvas.drawColor(Color.WHITE);
        page.draw(canvas);
        canvas.restore();
    }

    /**
     * One page of row views. The list is a synchronized list, and draw locks it for each row while
     * loadViews holds the Page's own lock.
     */
    class Page {

        private final float millisPerSecond = 1000;

        private List<View> views = Collections.synchronizedList(new ArrayList<View>());

        private int highlightColor  = Color.rgb(0xff, 99, 01);
        private Paint highlightPaint = new Paint();
        private int highlightedIndex = -1;
        private long highlightTime = 0;
        private int loadedSkip = 0;

        /**
         * Rows are replaced slot by slot; positions past the end leave null in an existing slot or
         * add nothing, so a short last page ends in nulls or a shorter list. Any highlight is
         * cleared.
         */
        public synchronized void loadViews(int skip) {
            for (int i = 0; i < itemsPerPage; i++) {
                if (views.size() > i) {
                    View toKick = views.get(i);
                    int pos = skip + i;
                    views.set(i, createPageView(pos));
                    // The outgoing view is recycled under the type of the position it was loaded
                    // for, so loadedSkip must still hold the old offset here. Its replacement is
                    // created first, so it is never reused for its own slot.
                    if (toKick != null) recycleView(toKick, loadedSkip + i);
                } else {
                    View v = createPageView(skip + i);
                    if (v != null) views.add(v);
                }
            }
            loadedSkip = skip;
            highlightedIndex  = -1;
        }

        public boolean isHighlighted() {
            return highlightedIndex != -1;
        }

        public void draw(Canvas canvas) {
            canvas.save();
            for (int i=0; i<views.size(); i++) {
                int itemHeight;
                synchronized (views) {
                    View v = views.get(i);
                    // A null slot marks the end of a short page.
                    if (v == null) break;
                    // Pre-draw listeners are dispatched by hand, since the view is drawn outside a
                    // window.
                    v.getViewTreeObserver().dispatchOnPreDraw();
                    v.draw(canvas);
                    itemHeight = v.getHeight();
                }

                if (i == highlightedIndex) {
                    canvas.drawRect(0, 0, width, AdapterPager.this.itemHeight, highlightPaint);
                    // The overlay fades from alpha 125 to 0 over one second; 400 ms after the
                    // touch it is (1 - 0.4) * 125 = 75. The new alpha applies to the next frame,
                    // and at 0 or below the highlight is dropped.
                    int alpha = (int)((1 - (System.currentTimeMillis() - highlightTime) / millisPerSecond) * 125 );
                    if (alpha > 0) highlightPaint.setAlpha(alpha); else highlightedIndex = -1;
                }

                canvas.translate(0, itemHeight);
            }
            canvas.restore();
        }

        public void highlightAt(float x, float y) {
            // Example: y = 450 with rows of 200 hits row 2.
            int clicked = (int) (y / itemHeight);
            if (clicked < views.size()) {
                highlightedIndex = clicked;
                highlightTime = System.currentTimeMillis();
                highlightPaint.setColor(highlightColor);
                highlightPaint.setAlpha(125);
                View v = views.get(clicked);
                if (v != null) {
                    // Forwards the touch to the row's own click handling.
                    v.performClick();
                }
            }
        }

    }

    /**
     * A full queue makes offer return false, and the view is dropped. recycledViews must already
     * have been built by initialize.
     */
    void recycleView(View v, int position) {
        if (v != null) {
            int type = adapter.getItemViewType(position);
            if (type != Adapter.IGNORE_ITEM_VIEW_TYPE) recycledViews.get(type).offer(v);
        }
    }

}
