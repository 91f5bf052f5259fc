package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Draws an icon item whose box has a fixed size instead of the drawable's own size. centerOrigin
 * moves the origin to the box centre and sets the bounds to the box; onMeasure centres the
 * drawable at its intrinsic size and derives the maximum drag distance from it.
 */
public class ScaledDrawableView extends IconItem {
    private Drawable icon;

    public ScaledDrawableView(Context context, Drawable icon, int id, int fixedWidth, int fixedHeight) {
        super(context, icon, true, id);
        this.icon = icon;
        width = fixedWidth;
        height = fixedHeight;
    }

    @Override
    public void centerOrigin() {
        setOffset((float) (-width / 2), (float) (-height / 2));
        
        bounds.set(0, 0, width, height);
    }
    
    @Override
    public void onMeasure(int w, int h) {
        int iconWidth = icon.getIntrinsicWidth();
        int iconHeight = icon.getIntrinsicHeight();
        
        // A drawable larger than the box gets negative offsets and overflows it evenly on both
        // sides.
        int leftX = (width - iconWidth) / 2;
        int topY = (height - iconHeight) / 2;
        icon.setBounds(leftX, topY, leftX + iconWidth, topY + iconHeight);
        // Max distance is 75% of the smaller intrinsic side, and the compound assignment
        // truncates, e.g. 50x64 gives 37.5, stored as 37.
        int maxDistance = iconHeight <= iconWidth ? iconHeight : iconWidth;
        maxDistance *= 0.75;
        setMaxDistance(maxDistance);
    }

}
