/*
 * Base for a tree of drawable widgets, each with a position, an offset, rotation, scale, opacity
 * and a list of children. draw sets up the canvas transform, calls the subclass's onDraw and
 * returns needsRedraw, so the caller can tell whether another frame is wanted. layoutChildren
 * measures the children before the parent and then centres the origin. The touch callbacks here
 * consume nothing. Widgets can share a HintPopup: showPopup and vibrateAndShowPopup show this
 * widget's popup content, showHint shows its hint text, and the hide methods check by reference
 * that the popup still shows this widget's text.
 */
package com.evririo.lockscreen.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.evririo.lockscreen.VibrationManager;
import com.evririo.lockscreen.ui.PointerListener;
import com.evririo.lockscreen.ui.popup.HintPopup;
import com.evririo.lockscreen.ui.gesture.TouchHandler;

import java.util.ArrayList;

public abstract class BaseWidget implements PointerListener, TouchHandler
{
    static final String TAG = BaseWidget.class.getSimpleName();
    /**
     * Static paint shared by every instance; draw sets its colour before each debug shape.
     */
    static final Paint debugPaint = new Paint();
    static {
        debugPaint.setColor(Color.RED);
        debugPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    protected int width;
    protected int height;
    protected boolean DEBUG = false;
    private int mID = 0; // Special ID that gives the item some personality or
                         // specifies the item

    protected final Context mContext; // Used in the entire hierarchy
    public boolean visible = true;
    /**
     * Set once vibrateAndShowPopup has fired and cleared by resetPopup, so a widget vibrates and
     * shows its popup only once until it is reset.
     */
    protected boolean vibrated = false;
    private Point position = new Point(); // Position relative to the parent
    protected float offsetX = 0; // Extra X displacement apart of the parent
                                 // (doesn't affect the layout)
    protected float offsetY = 0; // Extra Y displacement apart of the parent
                                 // (doesn't affect the layout)
    private float rotation = 0; // Rotation in degrees
    protected float scale = 1; // Scale factor
    protected int opacity = 255; // alpha value
    protected ArrayList<BaseWidget> children = new ArrayList<BaseWidget>(5);
    private HintPopup popup = null;

    private boolean hintShown = false;

    public BaseWidget(Context context, int id)
    {
        super();
        mContext = context;
        mID = id;
    }

    public BaseWidget findById(int id)
    {
        // Depth-first search, checking the widget itself before its children and the children in
        // list order. With duplicate IDs the first one found wins, and null means no match in this
        // subtree.
        if (getId() == id)
        {
            return this;
        }

        for (BaseWidget item : children)
        {
            BaseWidget tmp = item.findById(id);
            if (tmp != null)
            {
                return tmp;
            }
        }

        return null;
    }

    // ////////////////////////////////////////////////////////////////////
    // / Popup content
    // ////////////////////////////////////////////////////////////////////
    private CharSequence popupText;
    private Drawable popupIcon;

    public void setPopupContent(Drawable icon, CharSequence text)
    {
        // Only stored here; showPopup displays it, and a null text stops showPopup from showing
        // anything.
        popupText = text;
        popupIcon = icon;
    }

    public void setPopup(HintPopup popup)
    {
        this.popup = popup;
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event)
    {
        return false;
    }

    public void setHintText(CharSequence hintText)
    {
        this.hintText = hintText;
    }

    private CharSequence hintText;

    public abstract boolean needsRedraw();

    protected void setOffset(float x, float y)
    {
        offsetX = x;
        offsetY = y;
    }

    protected SelectionListener selectionListener;

    public void setSelectionListener(SelectionListener listener)
    {
        selectionListener = listener;
    }

    // ////////////////////////////////////////////////////////////////////
    // / Touch handling and Invalidation
    // ////////////////////////////////////////////////////////////////////
    @Override
    public boolean onPressed(int x, int y)
    {
        return false;
    }

    @Override
    public void cancel()
    {

    }

    @Override
    public boolean onReleased(int x, int y)
    {
        return false;
    }

    public synchronized boolean draw(Canvas canvas)
    {
        boolean redraw = false;

        // Hidden or fully transparent widgets are not drawn and report no redraw.
        if (visible && opacity != 0)
        {
            canvas.save();
            // Rotation first, then scaling, then translation, all around the
            // widget position.
            if (rotation != 0)
            {
                canvas.rotate(rotation, position.x, position.y);
            }

            if (scale != 1)
            {
                canvas.scale(scale, scale, position.x, position.y);
            }

            // Moves the origin to position plus offset, so onDraw draws relative to that point.
            canvas.translate(position.x + offsetX, position.y + offsetY);

            onDraw(canvas);
            // Restoring here keeps onDraw's own transforms out of the debug drawing, which
            // rebuilds rotation and scale itself.
            canvas.restore();

            if (DEBUG)
            {
                canvas.save();
                // Debug traces for the origin of the Widget
                canvas.rotate(rotation, position.x, position.y);
                canvas.scale(scale, scale, position.x, position.y);
                debugPaint.setColor(Color.RED);
                canvas.drawCircle(position.x, position.y, 3, debugPaint);

                int fx = (int) (position.x + offsetX);
                int fy = (int) (position.y + offsetY);

                debugPaint.setColor(Color.argb(100, 0, 0, 255));
                // Draws the widget bounds where they sit after the offset, in translucent blue.
                canvas.drawRect(fx, fy, fx + width, fy + height, debugPaint);
                canvas.restore();
            }

            redraw = needsRedraw();
        }

        return redraw;
    }

    // ////////////////////////////////////////////////////////////////////
    // / Base functionality
    // ////////////////////////////////////////////////////////////////////
    @Override
    public boolean onMoved(int x, int y)
    {
        return false;
    }

    public void setScale(final float scale)
    {
        this.scale = scale;
    }

    public Context getContext()
    {
        return mContext;
    }

    public int getHeight()
    {
        return height;
    }

    public int getId()
    {
        return mID;
    }

    public Object getTag()
    {
        return tag;
    }

    public int getWidth()
    {
        return width;
    }

    public int getX()
    {
        return position.x;
    }

    public int getY()
    {
        return position.y;
    }

    public void centerOrigin()
    {
        // Uses integer halves, so a 100×40 widget gets offset (−50, −20) and its position becomes
        // its centre. layoutChildren calls this after onMeasure, so an earlier setOffset is
        // overwritten on each layout.
        setOffset(-width / 2, -height / 2);
    }

    /**
     * If not already shown gives a short vibration and shows the pop up with the flag set.
     */
    protected void vibrateAndShowPopup()
    {
        if (!vibrated)
        {
            VibrationManager.getInstance().vibrate(30L);
            this.showPopup();
            vibrated = true;
        }
    }

    public void showPopup()
    {
        if (popup != null && popupText != null)
        {
            popup.setContent(popupIcon, popupText);
            // The content is pushed before showing, and showFor(4000) auto-hides a popup that was
            // hidden before about 4.5 s later.
            popup.showFor(4000);
        }
    }

    /**
     * Hides the popup if the text is currently the same as this object's one. It basically checks if the popup
     * currently showing is related to this object
     */
    public void hidePopupIfCurrent()
    {
        // Reference comparison: equal text from another widget does not match, and nothing matches
        // once hide has cleared the popup text.
        if (popup != null && popup.getText() == popupText)
        {
            popup.hide();
        }
    }

    protected void resetPopup()
    {
        // Does nothing unless a popup was shown with vibration; clearing the flag lets the next
        // vibrateAndShowPopup fire again.
        if (vibrated)
        {
            // Hide popup only if the popup rendered is rendered by this object
            if (popup != null && popup.getText() == popupText)
                popup.hide();
            vibrated = false;
        }
    }

    public void showHint()
    {
        // hintShown blocks showing the hint again until hideHint runs; show() from a hidden popup
        // sets no hold, so the hint stays until a hide.
        if (!hintShown && popup != null && hintText != null)
        {
            popup.setContent(null, hintText);
            hintShown = true;
            popup.show();
        }
    }

    public void hideHint()
    {
        // hintShown only became true while a popup was set, and this hides the popup whatever text
        // it currently shows.
        if (hintShown)
        {
            hintShown = false;
            popup.hide();
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // / Interface
    // ////////////////////////////////////////////////////////////////////
    public void onReset()
    {

    }

    public final boolean isVisible()
    {
        return visible;
    }

    public final void layoutChildren(int width, int height)
    {
        // Each child is laid out with the parent's full width and height, not a share of them.
        for (BaseWidget child : children)
        {
            child.layoutChildren(width, height);
        }

        // onMeasure is called for all the children before the parent
        onMeasure(width, height);
        // Runs after onMeasure, so the offsets use the new width and height.
        centerOrigin();
    }

    public void setPosition(int x, int y)
    {
        position.set(x, y);

    }

    // ////////////////////////////////////////////////////////////////////
    // / Interface to be implemented...
    // ////////////////////////////////////////////////////////////////////
    public abstract void onDraw(Canvas canvas);

    public abstract void onMeasure(int width, int height);

    public void setOpacity(int value)
    {
        opacity = value;
    }

    private boolean selected;

    public interface SelectionListener
    {
        void onSelected(BaseWidget widget);

        void onClicked(BaseWidget widget);
    }

    public void setSelected(boolean selected)
    {
        // The listener fires only on a change to selected; deselecting, or setting the same value
        // again, notifies nobody.
        if (this.selected != selected)
        {
            this.selected = selected;

            if (this.selected && selectionListener != null)
            {
                selectionListener.onSelected(this);
            }
        }
    }

    private Object tag;

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }
}
