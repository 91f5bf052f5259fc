/*
 * Draws a vertical column of page dots only while a swipe is in progress, crossfading the filled
 * dot from the current page to the page being dragged toward. SwipeController reports the drag
 * through onOffsetChanged and the settled page through onPageChanged. measure scales the dots to a
 * given width, keeping their shape, and works out how many fit. updateLayout then centres the
 * column in the measured height. The neighbour index wraps around at both ends of the page list.
 */
package com.evririo.lockscreen.ui.listpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.ui.slider.SwipeController;

public class PageIndicator implements SwipeController.SwipeListener {

    private final int maxAlpha = 255;
    private Drawable activeDot, inactiveDot;
    /**
     * maxVisible stays 0 until measure runs, so an earlier updateLayout centres zero content.
     */
    private int currentIndex = 0, pageCount = 1, maxVisible = 0;
    private int nextIndex = -1, currentAlpha = 255, originX, originY;
    private int height, dotHeight, dotWidth, topOffset;
    private boolean dragging = false;
    private float aspectRatio;

    public PageIndicator(Context context) {
        activeDot = context.getResources().getDrawable(R.drawable.ct_ss_checkbox_chek);
        inactiveDot = context.getResources().getDrawable(R.drawable.ct_ss_checkbox_unchek);
        dotWidth = activeDot.getIntrinsicWidth();
        dotHeight = activeDot.getIntrinsicHeight();
        // Stored so measure can rescale the width without distorting the drawable.
        aspectRatio = 1.0F * dotHeight / dotWidth;
    }

    public void setPageCount(int count) {
        if (count > 0) {
            pageCount = count;
            updateLayout();
        }
    }

    public void draw(Canvas canvas) {
        // Nothing is drawn for a single page or when no drag is active.
        if (pageCount > 1 && dragging) {
            canvas.save();
            canvas.translate(originX, originY + topOffset);
            for (int i = 0; i < pageCount; i++) {
                // Every slot gets the empty dot, with the filled dot drawn over it at the current
                // blend.
                inactiveDot.draw(canvas);
                if (i == currentIndex)  {
                    activeDot.setAlpha(currentAlpha);
                    activeDot.draw(canvas);
                }
                if (i == nextIndex) {
                    // The neighbour takes the complementary alpha; at offset 0.3 the current dot
                    // is 178 and the next is 77.
                    activeDot.setAlpha(maxAlpha - currentAlpha);
                    activeDot.draw(canvas);
                }
                canvas.translate(0, dotHeight);
            }
            canvas.restore();
        }
    }

    public int getWidth() {
        return dotWidth;
    }

    // ---------------------- Listeners implementation

    @Override
    public void onOffsetChanged(float offsetNorm) {
            // An offset of exactly 0 ends the drag and hides the dots.
            dragging = offsetNorm != 0;
            currentAlpha = (int) (maxAlpha * (1 - Math.abs(offsetNorm)));
            if (offsetNorm < 0) {
                // A negative offset targets the previous page, wrapping from page 0 to the last,
                // e.g. to 3 of 4 pages.
                nextIndex = currentIndex - 1 < 0 ? pageCount - 1: currentIndex - 1;
            } else {
                // A positive offset targets the next page, wrapping from the last page back to 0.
                nextIndex =  currentIndex + 1 <= pageCount - 1 ? currentIndex + 1 : 0;
            }
    }

    public void updateLayout() {
        // Example: height 600, dots 40 high, 4 pages, 15 visible gives content 160 and a top
        // offset of 220.
        int contentHeight = dotHeight * (pageCount > maxVisible ? maxVisible : pageCount);
        topOffset = (height - contentHeight) / 2;
    }


    // ---------------------- Public API for offset/size adjustment

    public void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    public void measure(int width, int height) {
        if (width <= 0 || height <= 0) return;
        dotWidth = width;
        this.height = height;
        dotHeight = (int) (dotWidth * aspectRatio);
        activeDot.setBounds(0, 0, width, dotHeight);
        inactiveDot.setBounds(0, 0, dotWidth, dotHeight);
        // Number of whole dots that fit in the height; dotHeight must be non-zero here.
        this.maxVisible = this.height / dotHeight;
        updateLayout();
    }

    @Override
    public void onPageChanged(int oldPage, int newPage) {
        currentIndex = newPage;
        nextIndex = -1;
        dragging = false;
        // The current dot is fully opaque again once the page settles.
        currentAlpha = 255;
    }
}
