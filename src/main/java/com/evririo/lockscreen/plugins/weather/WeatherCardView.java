/*
 * Hosts the weather list in a ScrollingContainerView and hit-tests the unit toggle itself.
 * setAdapter builds a separate copy of row 0 from the WeatherAdapter and keeps its units button.
 * onMeasure lays out that copy so the button has bounds. onTouchEvent2 turns a down and an up both
 * inside those bounds into a press on the adapter and a click on the button, and passes every
 * other event to the superclass.
 */
package com.evririo.lockscreen.plugins.weather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.ui.listpager.RefreshHeader;
import com.evririo.lockscreen.ui.listpager.ScrollingContainerView;

public class WeatherCardView extends ScrollingContainerView {

    /**
     * True from a down inside the button until the next up or cancel. An up counts as a click only
     * while this is set.
     */
    private boolean pressed = false;
    private View rowView;
    private Button unitsButton;
    private WeatherAdapter weatherAdapter;

    public WeatherCardView(Context context, int refreshHeaderResId,
            RefreshHeader.RefreshListener refreshListener,
            ValueHolder<ConnectionState> connectionState, int id) {
        super(context, refreshHeaderResId, refreshListener, connectionState, id);
    }

    /**
     * Lays v out at the origin with exact sizes, so the edges of v and its children that isInside
     * reads are set. A null view is skipped.
     */
    private void layoutView(View v, int width, int height) {
        if (v != null) {
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // Pre-lay out the view so it has bounds, measure it so all children get their dimens set up
            v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
    }

    /**
     * Tests the point against v's bounds in its parent's coordinates. A null view, as before
     * setAdapter, never matches.
     */
    private boolean isInside(final float x, final float y, View v) {
        if (v == null) {
            return false;
        } else {
            final RectF bounds = new RectF(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            return bounds.contains(x, y);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        weatherAdapter = (WeatherAdapter)adapter;
        // With no recycled view and no parent, getView yields a fresh current-weather row,
        // separate from any row the list shows. It only supplies button bounds for hit-testing.
        rowView = adapter.getView(0, null, null);
        if (rowView != null) {
            unitsButton = (Button)rowView
                    .findViewById(R.id.weather_temperature_units_button);
        }
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        final float x = event.getX();
        // Adding the scroll offset moves y from screen coordinates into content coordinates before
        // hit-testing.
        final float y = event.getY() + getScrollOffset();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (isInside(x, y, unitsButton)) {
                pressed = true;
                weatherAdapter.onTouch(null, event);
            }
            break;
        case MotionEvent.ACTION_UP:
            // The click fires only when both the down and this up fall inside the button. The
            // event is then consumed, and the superclass never sees it.
            if (pressed && isInside(x, y, unitsButton)) {
                weatherAdapter.onTouch(null, event);
                unitsButton.performClick();
                pressed = false;
                return true;
            }
            pressed = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            pressed = false;
            break;
        }

        return super.onTouchEvent2(event);
    }

    @SuppressLint("WrongCall")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        layoutView(rowView, widthMeasureSpec, heightMeasureSpec);
    }
}
