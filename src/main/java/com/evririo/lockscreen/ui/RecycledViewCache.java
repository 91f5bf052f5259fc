/*
 * An LRU cache of adapter item views keyed by position. create builds a view on a miss, and
 * entryRemoved hands each displaced view to a pool for its view type. createView takes a pooled
 * view of the item's type as the adapter's convertView, measures it at itemWidth if it has no
 * height, and lays it out at the origin. Views are shrunk to 0x0 before pooling, which forces that
 * re-measure. Pools have a fixed capacity and drop views offered when full.
 */
package com.evririo.lockscreen.ui;

import android.support.v4.util.LruCache;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Adapter;

import com.evririo.lockscreen.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

class RecycledViewCache extends LruCache<Integer, View> {
    private final List<BlockingQueue<View>> recycledViews;
    final ViewCache owner;
    final int itemWidth;

    final Adapter adapter;

    RecycledViewCache(final ViewCache owner, final int size, final Adapter adapter, final int itemWidth) {
        super(size);

        this.owner = owner;
        this.adapter = adapter;
        this.itemWidth = itemWidth;
        // The queues depend on the adapter's view type count.
        recycledViews = createViewQueues();
    }

    private List<BlockingQueue<View>> createViewQueues() {
        final int viewTypeCount = adapter.getViewTypeCount();
        final int recycledViewCount = Math.max(1, size() / viewTypeCount);
        final List<BlockingQueue<View>> queues = new ArrayList<BlockingQueue<View>>(viewTypeCount);
        // Adds viewTypeCount identical queues, so list index i serves view type i.
        for (int i = viewTypeCount; i-- > 0;) {
            queues.add(new ArrayBlockingQueue<View>(recycledViewCount));
        }
        return queues;
    }

    protected void recycleView(boolean evicted, Integer key, View oldValue, View newValue) {
        if (oldValue != null) {
            // The key is used as the adapter position to find which pool the view belongs to.
            int viewType = adapter.getItemViewType(key);
            if (viewType != Adapter.IGNORE_ITEM_VIEW_TYPE) {
                // Measuring to 0x0 makes getMeasuredHeight() return 0, so createView re-measures
                // the view at itemWidth when it is reused.
                oldValue.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                // offer returns false when the queue is full, and the view is then dropped.
                recycledViews.get(viewType).offer(oldValue);
            }
            // Runs only when assertions are enabled.
            assert AppUtils.logCaller("view=%s viewType=%s key=%s", oldValue, viewType, key);
        }
    }

    @Override
    protected View create(Integer key) {
        // LruCache calls this on a get miss and stores the returned view.
        return createView(key);
    }

    protected View createView(Integer key) {
        final int position = key;
        assert position < adapter.getCount();
        final int viewType = adapter.getItemViewType(position);
        // poll returns null on an empty queue, and IGNORE_ITEM_VIEW_TYPE items never use a pool;
        // in both cases the adapter gets no convertView.
        final View recycledView = viewType != Adapter.IGNORE_ITEM_VIEW_TYPE ? recycledViews.get(viewType).poll() : null;
        final View view = adapter.getView(position, recycledView, null);
        assert AppUtils.logCaller("view=%s viewType=%s key=%s", view, viewType, key);
        // New views and pooled views (height 0) are measured at itemWidth with unbounded height; a
        // view that already has a height keeps its measurement.
        if (view.getMeasuredHeight() == 0) {
            view.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        final int itemHeight = view.getMeasuredHeight();
        view.layout(0, 0, itemWidth, itemHeight);
        return view;
    }

    @Override
    protected void entryRemoved(boolean evicted, Integer key, View oldValue, View newValue) {
        // LruCache calls this on eviction, explicit removal, or replacement by put.
        recycleView(evicted, key, oldValue, newValue);
    }
}
