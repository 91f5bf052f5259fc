/*
 * Holds a stack of swipe pages placed on a line by fractional offset: the last page sits at an
 * animated base value and each earlier page one unit lower. A decelerating FloatAnimator slides
 * that base. draw applies it and paints only pages with offset between -2 and 1 that are not in
 * edit mode. Pointer events go to the current page, and a hit held for three seconds posts a
 * message that PagerHandler turns into edit mode. Most operations synchronize on the pager.
 */
package com.evririo.lockscreen.ui;

import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.evririo.lockscreen.ui.gesture.TouchHandler;
import com.evririo.lockscreen.ui.effect.FloatAnimator;
import com.evririo.lockscreen.ui.popup.HintPopup;
import com.evririo.lockscreen.ui.widget.BaseWidget;

import java.util.ArrayList;

public class SwipePager implements PointerListener, TouchHandler {
  public static final String TAG = SwipePager.class.getSimpleName();

  private SelectionListener selectionListener;
  ArrayList<SwipePage> pages = new ArrayList<SwipePage>(10);
  int currentIndex = 0;
  private FloatAnimator scroller = new FloatAnimator(500);
  private Handler handler;

  public SwipePager() {
    scroller.setInterpolator(new DecelerateInterpolator());
    handler = new PagerHandler(this);
  }

  private void setCurrentIndex(int index) {
    // Deselects the old page first. The index must be valid, and the listener fires on every call,
    // even for the same index.
    pages.get(currentIndex).setSelected(false);
    currentIndex = index;
    SwipePage page = pages.get(currentIndex);
    page.setSelected(true);
    if (selectionListener != null) {
      selectionListener.onPageSelected(page);
    }
  }

  public interface SelectionListener {
    void onPageSelected(SwipePage pg);
  }

  private void shiftPages(float base) {
    // E.g. base 1 with three pages gives offsets -1, 0, 1 from first to last.
    for (int i = pages.size() - 1; i >= 0; i--) {
      pages.get(i).setOffset(base);
      base -= 1;
    }
  }

  /**
   * scans the pages for the widget with the requested id and returns it.
   * Returns null, if no page holds such a widget.
   */
  public synchronized BaseWidget getChildAt(int id) {

    for (SwipePage pg : pages) {
      BaseWidget res = pg.findById(id);
      if (res != null) {
        return res;
      }
    }
    return null;
  }

  public synchronized void applyRenderState(HintPopup r) {
    for (SwipePage pg : pages) {
      pg.setPopup(r);
    }
  }

  public synchronized void addPage(SwipePage page, boolean scrollToPage) {
    if (page == null) {
      return;
    }
    // Pages after the current one are dropped, so adding a page replaces any forward pages.
    for (int i = pages.size() - 1; i > currentIndex; i--) {
      pages.remove(i);
    }

    if (!pages.isEmpty()) {
      // The new page goes one unit past the last one, and shiftPages then realigns every page
      // behind it.
      page.setOffset(pages.get(pages.size() - 1).offset + 1);
    } else {
      page.setOffset(1);
    }

    pages.add(page);
    shiftPages(page.offset);
    setCurrentIndex(pages.size() - 1);
    
    // The base animates from the new page's offset to 0. Without scrollToPage the page stays at an
    // offset of 1 or more, which draw skips.
    scroller.stop();
    scroller.setRange(page.offset, 0);
    if (scrollToPage)
      scroller.start();

    page.showHighlight();
  }

  @Override
  public synchronized boolean onTouchEvent2(MotionEvent motionEvent) {
    return pages.get(currentIndex).onTouchEvent2(motionEvent);
  }

  public synchronized void scrollToPage(int page) {
    setCurrentIndex(page);

    // E.g. pages at -2, -1, 0 and target 0: p is 2, and the base runs from 0 to 2, ending with the
    // target at 0 and the last page at 2.
    float p = 0 - pages.get(page).offset;

    scroller.stop();
    SwipePage lastPage = pages.get(pages.size() - 1);
    scroller.setRange(lastPage.offset, lastPage.offset + p);
    scroller.start();
    lastPage.hideHighlight();
  }

  @Override
  public synchronized boolean onPressed(int x, int y) {
    // Any press cancels a pending edit-mode message.
    if (handler.hasMessages(0)) {
      handler.removeMessages(0);
    }

    SwipePage pg = pages.get(currentIndex);

    boolean result = false;
    // In edit mode presses are ignored and return false; otherwise the press also scrolls back to
    // the first page.
    if (!pg.isInEditMode()) {
        result = pg.onPressed(x, y);
        scrollToPage(0);
    }
    return result;
  }

  @Override
  public void cancel() {
  }

  @Override
  public synchronized boolean onReleased(int x, int y) {
    if (handler.hasMessages(0)) {
      handler.removeMessages(0);
    }
    return pages.get(currentIndex).onReleased(x, y);
  }

  public synchronized boolean draw(Canvas canvas) {
    boolean res = false;
    if (scroller.isRunning()) {
      res = true;
      shiftPages(scroller.getValue());
    }
    for (SwipePage pg : pages) {
      if ( (pg.offset > -2) && (pg.offset < 1) && !pg.isInEditMode() ) {
        res = pg.draw(canvas) || res; // draw only the visible pages
      }
    }
    return res;
  }

  @Override
  public synchronized boolean onMoved(int x, int y) {
    SwipePage page = pages.get(currentIndex);
    if (page.isInEditMode()) {
      // Moves are consumed while editing, so no widget receives them.
      return true;
    }

    boolean result = page.onMoved(x, y);

    // a long hold on a widget switches the page into edit mode
    if (result && !handler.hasMessages(0)) {
      // Only one message is kept pending, so the 3000 ms delay counts from the first hit of a
      // continuous hold; a move that hits nothing cancels it.
      handler.sendEmptyMessageDelayed(0, 3000);
    } else if (!result && handler.hasMessages(0)) {
      handler.removeMessages(0);
    }

    return result;
  }

  public synchronized void scrollToPrevious() {
    // Requires an index above 1, so from page 1 this does not go back to page 0.
    if (currentIndex > 1) {
      scrollToPage(currentIndex - 1);
    }
  }

  public synchronized SwipePage getCurrentPage() {
    return pages.get(currentIndex);
  }

  public synchronized void measurePages(int visibleWidth, int visibleHeight) {
    for (SwipePage pg : pages) {
      // Lays out every page's children at the given visible size.
      pg.layoutChildren(visibleWidth, visibleHeight);
    }
  }

}
