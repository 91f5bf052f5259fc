/*
 * Draws a search panel inside a slider and unlocks as soon as that slider expands. The constructor
 * reads the body color from resources and the icon chosen by the search preferences. draw paints a
 * body-colored frame around a white area with the icon vertically centered, and caches the icon
 * rectangle for each height. Touch handling only tracks a press, and the screen, paging, size and
 * swipe hooks do nothing.
 */
package com.evririo.lockscreen.ui.slider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.search.SearchIconProvider;
import com.evririo.lockscreen.plugins.search.SearchPreferences;

/**
 * Child for right slider, used to put search ui in there
 */
public class SearchSliderChild extends AbstractSideArea implements PluginAware, ScreenController {

    /**
     * Destination rectangle for the icon; it stays null until the first draw that has an icon and
     * is rebuilt only when the height changes.
     */
    private Rect iconRect = null;
    /**
     * -1 matches no real height, so the first draw with an icon always builds iconRect.
     */
    private int lastHeight = -1;
    /** Body color */
    private Paint bodyPaint = null;

    /** Border color */
    private Paint borderPaint = null;

    /** Search Icon */
    private Bitmap searchIcon = null;

    private boolean pressed;

    /**
     *  Constructor
     * @param side - location
     * @param context - context
     */
    public SearchSliderChild(final int side, final Context context) {
        super(side);
        bodyPaint = new Paint();
        bodyPaint.setColor(context.getResources().getColor(R.color.search_slider_body));

        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);

        searchIcon = SearchIconProvider.getIcon(context, SearchPreferences.getIconType(context));
    }

    @Override
    public void onSliderExpanded(final ILockScreenPlugin p) {
        // The left side passes 0 to unlock, and any other side passes 1.
        plugin.unlock((side == SliderView.Side.Left) ? 0 : 1);
    }

    @Override
    public void setListener(final SwipeController.SwipeListener listener) {
    }

    @Override
    /**
     * Touch event for search drawer.
     */
    public boolean onTouchEvent2(final MotionEvent event) {
        // Returns true only for a DOWN and for an UP that follows one; moves, cancels and all
        // other actions return false.
        final int action = event.getAction();

        boolean result = true;
        switch (action) {
            case MotionEvent.ACTION_UP:
                if(pressed) {
                    pressed = false;
                    break;
                }
                // An up without a preceding down is not handled
                result = false;
                break;

            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;
            default:
                result = false;
        }

        return result;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void onSliderCollapsed() {
    }

    @Override
    public void setCurrentScreen(final int screen) {
    }

    @Override
    public void setSelected(final int screen) {
    }

    @Override
    public void setSize(final int width, final int height) {
    }

    @Override
    public void onPageChanged(final int oldState, final int newState) {
    }

    @Override
    public void draw(final Canvas canvas) {
        canvas.save();
        // The translate and both clips are undone by the restore at the end, so they do not leak
        // to later drawing.
        canvas.translate(sideOffset, 0);

        canvas.clipRect(0, 0, width, height);

        canvas.drawColor(bodyPaint.getColor());
        // After this inset clip, the body color remains only as a 10 px band at the sides and 5 px
        // at the top and bottom.
        canvas.clipRect(10, 5, width-10, height-5);
        canvas.drawColor(borderPaint.getColor());
        // initial icon position
        //Adding search image to center of slider
        canvas.translate(10, 5);
        if(searchIcon!=null && lastHeight!=height){
            lastHeight = height;
            //Update icon position on resize
            iconRect = new Rect(10, (height-searchIcon.getHeight())/2, searchIcon.getWidth()+10
                    , (height-searchIcon.getHeight())/2+searchIcon.getHeight());
        }
        if(searchIcon!=null) {
            // A null source rectangle draws the whole bitmap, scaled into iconRect.
            canvas.drawBitmap(searchIcon, null, iconRect ,new Paint());
        }
        canvas.restore();
    }

    @Override
    public void onOffsetChanged(final float offset) {
    }

    @Override
    public void resetState() {
    }
}
