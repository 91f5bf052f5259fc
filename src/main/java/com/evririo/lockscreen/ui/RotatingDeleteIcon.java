package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.CycleInterpolator;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.ui.animation.TimedAnimation;

import java.util.Random;

/**
 * Draws an icon that keeps shaking and carries a delete badge at its corner. A repeating
 * one-second animation with a three-cycle interpolator over the range 0 to 5 supplies an angle.
 * onDraw rotates the canvas by that angle about the item's centre, then draws the base icon and
 * the badge, so both shake together. The start time is moved back by a random 0–299 ms, so icons
 * created at the same moment shake out of step.
 */
public class RotatingDeleteIcon extends IconItem {
    private Drawable deleteIcon;
    private static final Random random = new Random();
    private TimedAnimation shakeAnimation;

    public RotatingDeleteIcon(Context context, Drawable drawable, boolean defaultVisibility,
            int id) {
        super(context, drawable, defaultVisibility, id);
        shakeAnimation = new TimedAnimation(1000L, new CycleInterpolator(3.0F));
        shakeAnimation.setRange(0, 5);
        shakeAnimation.setRepeat(true);
        // Starting in the past makes the animation begin partway through its cycle instead of at
        // 0.
        shakeAnimation.startAt(System.currentTimeMillis() - random.nextInt(300));
        deleteIcon = context.getResources().getDrawable(R.drawable.ct_icon_delete);
    }
    
    @Override
    public boolean needsRedraw() {
        // Frames are requested for as long as the shake animation reports running.
        return shakeAnimation.isRunning();
    }
    
    @Override
    public void centerOrigin() {
        super.centerOrigin();
        // Puts the badge's top-left a quarter of its size above and left of the origin, e.g. a
        // 40x40 badge gets bounds (-10, -10, 30, 30).
        int width = deleteIcon.getIntrinsicWidth();
        int height = deleteIcon.getIntrinsicHeight();
        int iconX = 0 - width / 4;
        int iconY = 0 - height / 4;
        deleteIcon.setBounds(iconX, iconY, iconX + width, iconY + height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int angle = shakeAnimation.getValue();
        // save/restore keeps the rotation from leaking into whatever the caller draws next.
        canvas.save();
        canvas.rotate(angle, width / 2, height / 2);
        super.onDraw(canvas);
        deleteIcon.draw(canvas);
        canvas.restore();
    }
}
