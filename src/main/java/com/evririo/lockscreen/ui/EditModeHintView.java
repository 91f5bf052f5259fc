/*
 * Wraps a SwipePage being edited, painting a horizontally centred hint label (string
 * edit_mode_press_back) beneath it. Touches, redraw checks and drawing are passed through to the
 * page, so the page stays interactive while the hint shows. The constructor builds the label and
 * lays the widget out at the page's current size, and onMeasure pads, measures and places the
 * label for a given size.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.ui.widget.BaseWidget;

/**
 * Hint, displayed at edit mode. Touches and drawing are passed on to the
 * edited page.
 */
public class EditModeHintView extends BaseWidget {
    private TextView hintLabel;
    private SwipePage editTarget;

    public EditModeHintView(Context context, int id, SwipePage editTarget) {
        super(context, id);
        this.editTarget = editTarget;
        hintLabel = new TextView(mContext);
        hintLabel.setText(R.string.edit_mode_press_back);
        hintLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        hintLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        hintLabel.setTextAppearance(mContext, R.style.TextAppearance_Medium);
        
        // Uses the target page's current size, so the hint covers the same area as the page it
        // wraps.
        layoutChildren(this.editTarget.getWidth(), this.editTarget.getHeight());
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        return editTarget.onTouchEvent2(event);
    }

    @Override
    public boolean needsRedraw() {
        return editTarget.needsRedraw();
    }
    
    @Override
    public synchronized boolean draw(Canvas canvas) {
        hintLabel.draw(canvas);
        return editTarget.draw(canvas);
    }

    /**
     * Left empty: the overridden draw paints both the label and the page itself.
     */
    @Override
    public void onDraw(Canvas canvas) {
        
    }
    
    @Override
    public void onMeasure(int width, int height) {
        // Side padding is a sixth of the width on each side, e.g. 720 px wide gives 120 px left
        // and right; top padding is a tenth of the height, except at 120 dpi or lower where it is
        // 0.
        int sidePadding = width / 6;
        int topPadding;
        if (mContext.getResources().getDisplayMetrics().densityDpi <= 120) {
            topPadding = 0;
        } else {
            topPadding = height / 10;
        }
        hintLabel.setPadding(sidePadding, topPadding, sidePadding, 0);
        
        // AT_MOST specs let the label wrap inside the full area; it is then laid out over the
        // whole area, and its gravity centres the text horizontally.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        
        hintLabel.measure(widthSpec, heightSpec);
        hintLabel.layout(0, 0, width, height);
    }
}
