/*
 * Draws a vertical list of adapter item views onto a canvas at a given scroll offset, measuring
 * each item once and keeping item views in a cache. draw finds the visible index range by summing
 * cached item heights from the top, then paints those items in order, translating the canvas by
 * each item's height, and afterwards preloads neighbouring items. Touch events are mapped to the
 * item under the scrolled y coordinate and forwarded to it with item-local coordinates. The item
 * cache and measured heights are rebuilt when the size or adapter changes, and are dropped when
 * the cache reports a pending eviction. draw, onTouchEvent2, setSize and setAdapter synchronize on
 * the instance, so those calls do not interleave.
 */
package com.evririo.lockscreen.ui.listpager;

import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;

import com.evririo.lockscreen.ui.ViewCache;
import com.evririo.lockscreen.ui.gesture.TouchHandler;

/**
 * View for adapter, accepts and handles scroll positions.
 */
public class CachedAdapterView implements TouchHandler {
    private Adapter adapter;
    private int width, height;
    private Paint highlightPaint;
    /**
     * Length of the highlight fade; alpha starts at 125 and the highlight ends once alpha is no
     * longer above 1, about 992 ms after it starts.
     */
    private final float fadeDurationMs = 1000;
    /**
     * Sum of the heights measured so far, raised to at least the view height by
     * computeVisibleRange; used as the total content length for the scroll bounds.
     */
    private int cachedHeight = 0;
    private int scrollY = 0;
    /**
     * -1 means no item is highlighted; draw sets it back to -1 when the fade has run out.
     */
    private int highlightedIndex = -1;
    private long highlightStartTime = 0;

    /**
     * Package-visible so AdapterChangeObserver can evict it; null until resetCache sees a nonzero
     * size and an adapter with at least one item.
     */
    ViewCache viewCache = null;
    /**
     * Single instance that every computeVisibleRange call overwrites and returns.
     */
    private final VisibleRange range = new VisibleRange();
    /**
     * Item index to measured height; absent entries read as -1 in measureChildHeight and as 0 in
     * onTouchEvent2.
     */
    private SparseIntArray heightCache = new SparseIntArray();

    /** Child that handles touch at the moment */
    private TouchHandler touchedChild = null;

    private DataSetObserver dataObserver = new AdapterChangeObserver(this);

    /**
     * Loads items surrounding currently visible items (50% extra around visible)
     * to memory and measures their heights.
     */
    private void preloadAround(final VisibleRange range, final int createCount) {
        // Example: visible items 4..9 give visibleCount 6 and extraCount 3; if one view was
        // created while drawing this frame, extraElementsLeft is 2, so one item after the end and
        // one before the start are loaded. Odd counts lose one to integer division, and a negative
        // count loads nothing.
        final int visibleCount = range.endIndex - range.startIndex + 1;
        final int extraCount = (int) (visibleCount * 0.5f);
        int extraElementsLeft = extraCount - (viewCache.createCount() - createCount);

        final int extraStart = extraElementsLeft / 2;
        final int extraEnd = extraElementsLeft / 2;

        final int total = adapter.getCount();
        // The view returned by the cache is ignored; the call is made for its side effect of
        // loading the item. Both loops stop at the list ends.
        for (int i = range.endIndex + 1; i <= range.endIndex + extraEnd && i >= 0 && i < total; i++) {
            viewCache.getCachedView(i);
        }
        for (int i = range.startIndex - 1; i >= range.startIndex - extraStart && i >= 0 && i < total; i--) {
            viewCache.getCachedView(i);
        }
    }

    /**
     * Returns the child's measured height, caching it.
     * @param index of the child to measure
     * @return measured height of child's view, or -1 if it is not available
     */
    private int measureChildHeight(int index) {
        int height = heightCache.get(index, -1);
        if (height == -1) {
            // Height has not yet been measured
            if (width == 0 || adapter == null || adapter.getCount() < 1) {
                return -1;
            }
            final View view = viewCache.getCachedView(index);
            if (view == null) {
                return -1;
            }
            height = view.getMeasuredHeight();
            heightCache.put(index, height);
            // cachedHeight only grows here, so it matches the sum of heightCache entries until
            // both are cleared together.
            cachedHeight += height;
        }
        return height;
    }

    /**
     * Recreates the adapter item cache and clears the measured heights.
     */
    private void resetCache() {
        if (width == 0 || height == 0 || adapter == null || adapter.getCount() <= 0) {
            return;
        }
        // The previous cache object is dropped, so views built at the old width or from the old
        // adapter are no longer used.
        viewCache = new ViewCache(8, adapter, width);

        // Heights belong to views of the previous cache, so they are cleared with it.
        cachedHeight = 0;
        heightCache.clear();
    }

    /**
     * Computes indices of visible items for given offsets.
     */
    private VisibleRange computeVisibleRange(int topY, int bottomY) {
        // endIndex is not reset, but isValid rejects the range unless startIndex is set, and
        // endIndex is always set in the same step as startIndex.
        range.startIndex = -1;
        range.startOffset = -1;
        int offset = 0;

        // The scan starts at item 0 on every call; measured heights come from heightCache, so only
        // newly reached items are measured.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int childHeight = measureChildHeight(i);

            // An item that cannot be measured ends the scan; the range found so far is kept.
            if (childHeight == -1) {
                if (range.startOffset == -1) {
                    range.startOffset = 0;
                }
                break; // View is not available
            }

            final int finalOffset = offset + childHeight;

            // Example with item heights of 100, topY 150, bottomY 350: item 0 ends at 100 and is
            // skipped; item 1 spans 100..200 and starts the range with startOffset 100; items 2
            // and 3 follow; item 4 starts at 400 ≥ 350 and stops the scan, giving range 1..3.
            if (finalOffset >= topY) {
                if (offset < bottomY) {
                    if (range.startIndex == -1) {
                        range.startIndex = i;
                    }
                    if (range.startOffset == -1) {
                        range.startOffset = offset;
                    }
                    range.endIndex = i;
                } else {
                    break; // Item starts below the visible area
                }
            }

            offset = finalOffset;
        }
        // Keeps the scroll bound cachedHeight - height from going negative when the list is
        // shorter than the view.
        if (cachedHeight < height) {
            cachedHeight = height;
        }

        return range;
    }

    @Override
    public synchronized boolean onTouchEvent2(MotionEvent event) {
        boolean result = false;
        int offset = 0;
        // Touch y converted to content coordinates using the offset recorded by the last draw.
        int y = (int) (scrollY + event.getY());

        // Drag or Click: find child view which occupies y coordinate of event

        for (int i = 0; i < adapter.getCount(); i++) {
            // Unmeasured items count as height 0 and cannot be hit; the strict comparisons mean a
            // touch exactly on an item boundary hits no item.
            int height = heightCache.get(i);
            if (offset < y && offset + height > y) {
                // Child's view is placed at y coordinate
                MotionEvent childEvent = MotionEvent.obtain(event);
                childEvent.setLocation(childEvent.getX(), y - offset);
                final View view = viewCache.getCachedView(i);
                if (view instanceof TouchHandler) {
                    // Moving to a different item cancels the previously touched item's gesture
                    // before the new one receives events.
                    if (view != touchedChild) {
                        cancel();
                    }
                    touchedChild = (TouchHandler) view;
                    result = touchedChild.onTouchEvent2(childEvent);
                }
                childEvent.recycle();
                break;
            }

            offset += height;
        }
        return result;
    }

    /**
     * Draws items
     */
    public synchronized void draw(Canvas canvas, int topY, int areaHeight) {
        canvas.save();

        if (viewCache != null) {
            // After an eviction, every stored height and the content length are recomputed from
            // scratch.
            if (viewCache.evictIfPending()) {
                // Items were evicted from memory - we invalidate each item
                heightCache.clear();
                cachedHeight = 0;
            }

            final VisibleRange range = computeVisibleRange(topY, topY + areaHeight);
            // Recorded for onTouchEvent2 to convert touch coordinates.
            scrollY = topY;
            if (range.isValid()) {
                // Count taken before drawing so preloadAround can subtract the views created
                // during this frame.
                final int createCount = viewCache.createCount();
                // The canvas is moved to the top of the first visible item; each item then draws
                // at its own origin.
                canvas.translate(0, range.startOffset);
                for (int i = range.startIndex; i <= range.endIndex; i++) {
                    final View currentView = viewCache.getCachedView(i);
                    // Runs the view's pre-draw listeners before the view is drawn directly onto
                    // the canvas.
                    currentView.getViewTreeObserver().dispatchOnPreDraw();
                    canvas.save();
                    canvas.clipRect(currentView.getLeft(), currentView.getTop(), currentView.getRight(),
                            currentView.getBottom());
                    currentView.draw(canvas);
                    canvas.restore();
                    if (i == highlightedIndex) {
                        // Example: 500 ms after the highlight started, alpha is (1 - 0.5) * 125 =
                        // 62.
                        final int alpha = (int) ((1 - (System.currentTimeMillis() - highlightStartTime)
                                / fadeDurationMs) * 125);

                        if (alpha > 1) {
                            highlightPaint.setAlpha(alpha);
                            canvas.drawRect(0, 0, width, currentView.getHeight(), highlightPaint);
                        } else {
                            highlightedIndex = -1;
                        }
                        // Restores the paint's alpha for the next highlighted draw.
                        highlightPaint.setAlpha(127);
                    }
                    // Advances by the view's current height so the next item is drawn directly
                    // below it.
                    canvas.translate(0, currentView.getHeight());
                }

                preloadAround(range, createCount);
            }
        }
        canvas.restore();
    }

    @Override
    public void cancel() {
        // Only the item that received the last forwarded event is cancelled.
        if (touchedChild != null) {
            touchedChild.cancel();
        }
    }

    /**
     * Sets cell size
     */
    public synchronized void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Size changes invalidate every cached view and measured height.
        resetCache();
    }

    /**
     * Retrieves length of the whole adapter's contents
     * (uses cached values to speedup this method)
     */
    public int getCachedHeight() {
        // Counts only measured items, so the value grows as scrolling reveals more items; after a
        // draw it is at least the view height.
        return cachedHeight;
    }

    public synchronized void setAdapter(Adapter adapter) {
        // The observer moves from the old adapter to the new one, so only the current adapter's
        // changes evict the cache.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(dataObserver);
        }
        highlightPaint = new Paint();
        highlightPaint.setColor(Color.WHITE);
        resetCache();
    }

    /**
     * Indexes of first and last visible items, offset of first view to start of the list
     */
    private static class VisibleRange {
        /**
         * -1 in any field marks the range as unset.
         */
        int startOffset = -1;
        int startIndex = -1;
        int endIndex = -1;

        public boolean isValid() {
            return startIndex != -1 && endIndex >= startIndex && startOffset != -1;
        }

        @Override
        public String toString() {
            return "[startOffset=" + startOffset + ", indexStart=" + startIndex + ", indexEnd=" + endIndex + "]";
        }
    }
}
