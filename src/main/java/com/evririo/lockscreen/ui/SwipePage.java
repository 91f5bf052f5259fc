/*
 * Abstract page of widgets inside a swipe pager. It forwards touch and pointer events to every
 * child and then to an optional overlay, and it draws children after each layout effect has placed
 * them from the page's fractional offset. Pages sort by that offset. Pointer moves mark the child
 * reporting a hit as selected, and a shared highlight rectangle is stretched over the children's
 * vertical span before they draw.
 */
package com.evririo.lockscreen.ui;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.evririo.lockscreen.ui.effect.LayoutEffect;
import com.evririo.lockscreen.ui.popup.HintPopup;
import com.evririo.lockscreen.ui.widget.BaseWidget;

import java.util.ArrayList;
import java.util.List;

public abstract class SwipePage extends BaseWidget implements PointerListener,
        Comparable {

  private final ArrayList<LayoutEffect> layoutListeners = new ArrayList<LayoutEffect>();
  private EditModeListener editModeListener;
  private boolean editMode;
  protected float offset;
  private HighlightView highlight = null;
  private BaseWidget overlay;
  private boolean selected = false;
  private int selectedIndex = -1;
  
  /**
   * Deselects the previous child before selecting the new one, so at most one child is marked; -1
   * means none, and any other index must be valid in children.
   */
  private void updateSelection(int index) {
      if (selectedIndex != -1) {
          children.get(selectedIndex).setSelected(false);
      }
      
      selectedIndex = index;
      
      if (selectedIndex != -1) {
          children.get(selectedIndex).setSelected(true);
      }
  }
  
  public SwipePage(BaseWidget overlay, int id) {
    super(null, id);
    this.overlay = overlay;
  }

  public void setEditMode(boolean editMode) {
    // State changes only while a listener is attached, so without one edit mode stays false;
    // setting the current value fires nothing.
    if (editModeListener != null && this.editMode != editMode) {
      this.editMode = editMode;
      editModeListener.onEditModeChanged(this.editMode);
    }
  }

  public BaseWidget getChild(int i) {
    return children.get(i);
  }

  public synchronized void setChildAt(int i, BaseWidget child) {
    // Out-of-range indices are ignored, and a valid replacement relays out at the last measured
    // size.
    if (i >= 0 && i < children.size()) {
      children.set(i, child);
      layoutChildren(width, height);
    }
  }

  @Override
  public void setPopup(HintPopup r) {
    super.setPopup(r);
    // Only current children get the popup; children added later are not updated by this call.
    for (int i = 0; i < getChildCount(); i++) {
      getChild(i).setPopup(r);
    }
  }

  public void addLayoutListener(LayoutEffect effect) {
    layoutListeners.add(effect);
  }

  /**
   * Despite its name, this overload registers the edit mode listener.
   */
  public void setPopup(EditModeListener editModeListener) {
    this.editModeListener = editModeListener;
  }

  public void setHighlight(HighlightView highlight) {
    this.highlight = highlight;
  }

  @Override
  public boolean onTouchEvent2(MotionEvent motionEvent) {
    boolean res = false;
    // Every child sees the event even after one handles it, and the result is true if any child or
    // the overlay did.
    for (BaseWidget value : children) {
      if (value.onTouchEvent2(motionEvent))
        res = true;
    }
    if (overlay != null && overlay.onTouchEvent2(motionEvent))
      res = true;
    return res;
  }

  public int compareOffset(SwipePage another) {
    return Float.compare(offset, another.offset);
  }

  @Override
  public boolean onPressed(int x, int y) {
    boolean res = false;
    for (BaseWidget value : children) {
      if (value.onPressed(x, y))
        res = true;
    }
    if (overlay != null && overlay.onPressed(x, y))
      res = true;
    return res;
  }

  @Override
  public int compareTo(Object o) {
    // Orders pages by ascending offset; a non-page argument fails the cast.
    return compareOffset((SwipePage) o);
  }

  @Override
  public boolean onReleased(int x, int y) {
    boolean res = false;
    for (BaseWidget value : children) {
      if (value.onReleased(x, y)) {
        res = true;
      }
    }
    if (overlay != null && overlay.onReleased(x, y))
      res = true;
    return res;
  }

  @Override
  public synchronized boolean draw(Canvas canvas) {

    for (int i = 0; i < children.size(); i++) {
      BaseWidget child = children.get(i);
      if (child == null)
        continue;

      for (LayoutEffect listener : layoutListeners) {
        // E.g. at offset -0.5 while sliding out, the selected child is placed at 0 and the others
        // at -0.5.
        float offset = this.offset;
        // the selected child stays in place while the page is scrolling out
        if (selectedIndex == i && this.offset < 0 && this.offset >= -1)
            offset = 0;
        
        listener.apply(i, child, offset);
      }
    }

    boolean res = false;
    if (highlight != null) {
      if (!children.isEmpty()) {
        // The highlight runs from 0.75 of the last child's height before the first child's y to
        // the same distance past the last child's y; e.g. ys 100 and 300 with height 40 give top
        // 70 and height 260.
        highlight.setSize(width, (int) ((children
            .get(children.size() - 1).getY() - children.get(0)
            .getY())
            + children.get(children.size() - 1).getHeight()
            * 1.5f));
        highlight.setPosition(0, (int) (children.get(0).getY() - children
            .get(children.size() - 1).getHeight()
            * 0.75f));        
        // Drawn before the children so they paint over it; its redraw request seeds res.
        res = highlight.draw(canvas);
      }
    }

    for (BaseWidget child : children) {
      // child.draw is evaluated before the OR, so every child still draws once res is true.
      res = child.draw(canvas) || res;
    }
    
    return res;
  }

  protected void setOffset(float offset) {
    this.offset = offset;
  }

  @Override
  public boolean onMoved(int x, int y) {
    boolean res = false;

    for (int i = 0; i < children.size(); i++) {
      // Each child reporting a hit becomes selected in turn, so the last such index wins.
      boolean currentResult = children.get(i).onMoved(x, y);
      res |= currentResult;
	  if (currentResult)
		  updateSelection(i);
    }

    if (overlay != null && overlay.onMoved(x, y))
      res = true;
    return res;
  }

  public int getChildCount() {
    return children.size();
  }

  public BaseWidget getOverlay() {
    return overlay;
  }

  public void showHighlight() {
    if (highlight != null)
      highlight.show();
  }

  public void hideHighlight() {
    if (highlight != null)
      highlight.hide();
  }

  public interface EditModeListener {
    void onEditModeChanged(boolean editMode);

  }

  public synchronized void clearChildren() {
    // Selection is reset before clearing, since updateSelection would otherwise index a removed
    // child.
    updateSelection(-1);
    children.clear();
    layoutChildren(width, height);
  }

  public boolean isInEditMode() {
    return editMode;
  }

  public void addChild(BaseWidget child) {
    children.add(child);
    layoutChildren(width, height);
  }

  @Override
  public void onMeasure(int width, int height) {
    // Stores the size that add and replace calls later reuse for layoutChildren, and lets each
    // effect prepare for it.
    this.width = width;
    this.height = height;
    for (LayoutEffect l : layoutListeners) {
      l.prepare(this, width, height);
    }
  }

  public synchronized void addChildren(List<BaseWidget> items) {
    for (BaseWidget item : items) {
      children.add(item);
    }
    layoutChildren(width, height);
  }
  
  @Override
  public void setSelected(boolean selected) {
    // Only the page's own flag changes; the children's selection is left untouched.
    if (this.selected != selected) {
    	this.selected = selected;
    }
  }

}
