/*
 * Draws the paged list shifted by the vertical swipe. The current page moves with the drag and the
 * pending neighbour follows one page height above or below it, while a pull-down on page 0 reveals
 * a RefreshHeader in the gap. SwipeController's normalised offsets become pixel offsets, and
 * AdapterPager is told which neighbour to preload and which page is current. During a refresh, a
 * RefreshAnimation tween supplies the offset and arrow rotation instead of the drag. attachPager
 * must be called first; until then, draw and offset changes do nothing.
 */
package com.evririo.lockscreen.ui.listpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Pair;

import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.ui.slider.SwipeController;
import com.evririo.lockscreen.ui.slider.Tween;

public class PullRefresher implements SwipeController.SwipeListener {


    private final NoConnectionBanner pageIndicator;
    private final boolean enabled = true;
    private final RefreshHeader header;
    private final RefreshAnimation animation;
    private final RefreshHeader.RefreshListener listener;

    /**
     * offset is in pixels, positive when content moves down toward the previous page; pendingPage
     * is -1 when no neighbour is chosen.
     */
    private int offset, backgroundColor, pendingPage, currentPage;
    /**
     * atEdge marks a drag past the first or last page, and then no neighbour page is drawn; a true
     * edgeBlocked keeps atEdge false.
     */
    private boolean edgeBlocked = false, atEdge = false, refreshing = false;
    private AdapterPager pager;

    public PullRefresher(Context context, RefreshHeader.RefreshListener refreshListener, ValueHolder<ConnectionState> valueHolder) {
        backgroundColor = Color.WHITE;
        header = new RefreshHeader(context);
        animation = new RefreshAnimation();
        listener = refreshListener;
        pageIndicator = new NoConnectionBanner(valueHolder, context);
    }

    private void applyAnimationFrame() {
        if (animation.isRunning()) {
            // first is the content offset and second is the extra arrow rotation.
            Pair<Integer, Integer> frame = animation.computeFrame();
            header.applyRotationOffset(frame.second);
            offset = frame.first;
        }
    }

    public boolean isAnimating() {
        return animation.isRunning();
    }

    public void attachPager(AdapterPager pager) {
        this.pager = pager;
        currentPage = 0;
        pendingPage = -1;
        offset = 0;
        // The pager must already be measured, since its size sets the header's size.
        header.setSize(pager.width, pager.height);
    }

    public void draw(Canvas canvas) {
        if (pager == null) return;
        canvas.save();

        canvas.clipRect(0, 0, pager.width, pager.height);
        canvas.drawColor(backgroundColor);

        boolean showIndicator;
        // The header is shown only for a downward pull on the first page, filling the strip above
        // the shifted page.
        if (offset > 0 && currentPage == 0) {
            showIndicator = false;
            header.setSize(pager.width, pager.height);
            header.drawHeader(canvas, offset);
        } else {
            showIndicator = true;
        }

        canvas.translate(0, offset);
        pager.drawCurrentPage(canvas);
        if (!atEdge) {
            // Content moved down puts the previous page one page height above it; content moved up
            // puts the next page below it.
            canvas.translate(0, offset < 0 ? pager.height : -pager.height);
            pager.drawPendingPage(canvas);
        }
        canvas.restore();

        // Drawn after restore, so the banner stays put while pages slide.
        if (showIndicator) pageIndicator.draw(canvas, pager.width);
    }

    @Override
    public void onOffsetChanged(float offsetNorm) {
        if (pager == null) return;
        // While refreshing, drag positions are ignored, and each callback just advances the
        // animation frame.
        if (refreshing) {
            applyAnimationFrame();
        } else {
            // The drag came back to rest, so the neighbour is dropped and the header returns to
            // its pull-down text.
            if (offsetNorm == 0) {
                offset = 0;
                pendingPage = -1;
                pager.setPendingPage(pendingPage);
                header.showPullDown();
            } else if (offsetNorm > 1 || offsetNorm < -1) {
            } else {
                // The neighbour is chosen once, on the first non-zero offset of a drag. Example:
                // swiping up on the last of 4 pages gives 4, which is out of range, so it is
                // clamped to 3 and atEdge is set.
                if (pendingPage == -1) {
                    pendingPage = offsetNorm < 0 ? currentPage - 1 : currentPage + 1;
                    boolean outOfRange = pendingPage < 0 || pendingPage >= pager.getCount();
                    if (outOfRange) {
                        pendingPage = offsetNorm < 0 ? 0 : pager.getCount() - 1;
                    }
                    atEdge = outOfRange && !edgeBlocked;
                    pager.setPendingPage(pendingPage);
                }

                // Example: page height 800 and offsetNorm -0.25 give offset +200, moving content
                // down.
                offset = (int) (pager.height * Math.abs(offsetNorm));
                offset = offsetNorm < 0 ? offset : -offset;

                if (refreshing) offset = Math.max(offset, header.getHeight());
            }
        }
    }

    public boolean isReleased() {
        return header.isReleaseState();
    }

    public void beginRefresh() {
        refreshing = true;
    }

    public void endRefresh() {
        refreshing = false;
    }

    protected void onMeasure(int width, int height) {
        // The banner gets the full width and a sixth of the height.
        pageIndicator.onMeasure(width, height / 6);
    }

    @Override
    public void onPageChanged(int oldPage, int newPage) {
        offset = 0;
        currentPage = newPage;
        pendingPage = -1;
        // The pager swaps in its pending buffer when it already holds newPage, then the pending
        // marker is cleared.
        pager.setCurrentPage(currentPage);
        pager.setPendingPage(pendingPage);
    }

    public void setAnimationDuration(long duration) {
        animation.setDuration(duration);
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void startLoading() {
        if (listener != null) listener.refresh();
        header.showLoading();
        animation.setHeaderHeight(header.getHeight());
        // The animation begins at the current pull distance, so the header slides back from where
        // the finger left it.
        animation.setPullDistance(offset);
        animation.start();
    }

    /**
     * Maps tween progress to a header offset and a rotation. Over the first 10% the offset eases
     * from the pull distance to the header height, then it holds, and over the last 20% it falls
     * to 0. Rotation rises linearly to two full turns.
     */
    static class RefreshAnimation {

        private final float bounceInEnd = 0.1f;
        private final float bounceOutStart = 0.8f;

        private long duration = 2000, maxRotation = 360 * 2;  // 2 full turns
        private int pullDistance = 0, headerHeight = 0;
        private Tween animator = new Tween();

        public RefreshAnimation() {
            animator.setDuration(duration);
        }

        public void setHeaderHeight(int height) {
            headerHeight = height;
        }

        public void setPullDistance(int offset) {
            // Only the part of the pull beyond the header height is animated away; setHeaderHeight
            // must be called first.
            pullDistance = offset - headerHeight;
        }

        public boolean isRunning() {
            return animator.isRunning();
        }

        public Pair<Integer, Integer> computeFrame() {
            float progress = animator.getProgress();
            int rotationOffset = (int) (maxRotation * progress);
            int headerOffset = headerHeight;
            if (progress <= bounceInEnd) {
                // Example: header 60, pull distance 140, progress 0.05 gives 60 + (1 - 0.5) * 140
                // = 130.
                headerOffset =  (int)  (headerHeight + (1 - progress / bounceInEnd) * pullDistance);
            } else if (progress >= bounceOutStart) { // bounce out at end
                // Example: progress 0.9 gives 60 * 0.1 / 0.2 = 30.
                headerOffset = (int) (headerHeight * (1 - progress) / (1 - bounceOutStart));
            }

            return new Pair<Integer, Integer>(headerOffset, rotationOffset);
        }

        public void setDuration(long duration) {
            this.duration = duration;
            animator.setDuration(duration);
        }

        public void start() {
            animator.start();
        }
    }
}
