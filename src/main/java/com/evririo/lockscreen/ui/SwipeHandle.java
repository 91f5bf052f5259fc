/*
 * A horizontally draggable handle drawn from a background drawable and anchored to the left or
 * right edge; it fires the selection listener when dragged far enough. onTouchEvent2 records the
 * touch point and dispatches the action. A down event starts a drag only inside the activation
 * area, a move above activationY cancels it, and an up event compares the finger position with
 * maxDistance, then vibrates and notifies the listener and statistics listener. Each onDraw moves
 * the handle: while dragging it follows the finger, limited by snapX; otherwise it eases back to
 * restX. onMeasure derives size, grip width, rest and snap points and icon placement from the
 * background and side.
 */
package com.evririo.lockscreen.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.ImageView;

import com.evririo.lockscreen.VibrationManager;
import com.evririo.lockscreen.statistics.AnalyticsTracker;
import com.evririo.lockscreen.ui.widget.BaseWidget;
import com.evririo.lockscreen.ui.widget.DraggableWidget;

public class SwipeHandle extends DraggableWidget {
    public static enum Side { Right, Left };

    private Drawable background;
    /**
     * restX is the x the handle eases back to; touchX and touchY hold the latest touch from
     * onTouchEvent2.
     */
    private int restX, touchX, touchY;
    private ImageView icon;
    private Drawable iconDrawable;
    /**
     * handleWidth is the grip width; iconX and iconY place the icon inside the background; restY
     * comes from setY.
     */
    private int handleWidth, iconX, iconY, restY;
    private AnalyticsTracker.Listener statsEvent;
    private int activationX, activationY; // point that activates sliding

    private Side side = Side.Left;
    private boolean dragging = false;
    /**
     * Drag limit: a left handle cannot pass it to the right, and a right handle cannot pass it to
     * the left.
     */
    private int snapX;
    /**
     * Raw width last passed to onMeasure, reused by setSide.
     */
    private int initialWidth;

    @SuppressLint("WrongCall")
    public SwipeHandle(Context context, Drawable background, int initialWidth) {
        super(context, initialWidth);
        this.background = background;
        setAxisEnabled(true, false);
        // onMeasure here takes plain pixel sizes rather than MeasureSpecs.
        onMeasure(this.background.getIntrinsicWidth(), this.background.getIntrinsicHeight());
    }

    private boolean onTouchUp(MotionEvent event) {
        boolean status = false;
        if (dragging) {
            if (side == Side.Left) {
                // With activationX 600, maxDistance 400 and handleWidth 50, a left handle succeeds
                // when touchX > 250; a right handle with activationX 100 succeeds when touchX <
                // 450.
                status = touchX > activationX - maxDistance + handleWidth;
            } else {
                status = touchX < activationX + maxDistance - handleWidth;
            }

            if (status && selectionListener != null) {
                VibrationManager.getInstance().vibrate(30L);
                selectionListener.onClicked(this);
                if (statsEvent != null) statsEvent.onComplete();
            }
            dragging = false;
            hideHint();
        }
        // Returns false in every case, even after a successful drag.
        return false;
    }

    private boolean onTouchDown(MotionEvent event) {
        // Whether this gesture drags is decided here, at touch-down.
        dragging = isInActivationArea();
        if (dragging) {
            showHint();
        } else {
            hideHint();
        }
        return dragging;
    }

    private void layoutIcon() {
        if (icon != null) {
            // The icon is a square 55% of handleWidth, for example 44 px when handleWidth is 80.
            icon.measure(
                MeasureSpec.makeMeasureSpec((int)(handleWidth * 0.55f), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int)(handleWidth * 0.55f), MeasureSpec.EXACTLY));
            iconY = (background.getIntrinsicHeight() - icon.getMeasuredHeight()) / 2;
            // A left handle's grip is the right end of the background, so the icon is centered
            // there; with width 300, handleWidth 80 and icon 44, iconX = 220 + 18 = 238.
            iconX = side == Side.Left ?
                    width - handleWidth + (handleWidth - icon.getMeasuredWidth()) / 2 :
                        (handleWidth - icon.getMeasuredWidth()) / 2;
            // Laid out at the origin; onDraw translates the canvas to iconX and iconY instead.
            icon.layout(0, 0, icon.getMeasuredWidth(), icon.getMeasuredHeight());
        }
    }

    private void updatePosition() {
        if (dragging) {
            setPosition(side == Side.Left ?
                    touchX < snapX ? touchX : snapX :
                    touchX > snapX ? touchX : snapX, restY);
        } else if (getX() != restX) {
            // Moves a fifth of the remaining distance each frame, for example 100, 80, 64, 51
            // toward 0, and snaps to restX once within 5 px so needsRedraw can turn false.
            int x = (int)(getX() - (getX() - restX) / 5f);
            setPosition(Math.abs(x - restX) <= 5 ? restX : x, getY());
        }
    }

    private boolean isInActivationArea() {
        // Requires the touch below activationY (y grows downward) and within two grip widths of
        // the handle's current x.
        boolean activateByY = touchY > activationY;
        boolean activateByX = Math.abs(touchX - getX()) < 2 * handleWidth;
        return activateByY && activateByX;
    }

    private boolean onTouchMove(MotionEvent event) {
        // Dragging above activationY cancels the drag; true is returned only while a drag
        // continues.
        boolean dragOut = touchY < activationY;
        if (!dragging || dragOut) {
            hideHint();
            dragging = false;
            return false;
        }
        return true;
    }

    public void setStatistics(AnalyticsTracker.Listener statsEvent, AnalyticsTracker.Listener popup) {
        this.statsEvent = statsEvent;
        super.setPopup(popup);
    }

    @SuppressLint("WrongCall")
    public void setSide(Side side) {
        this.side = side;
        // Re-measures with the stored width so the rest point, snap point, offset and icon follow
        // the new side.
        onMeasure(initialWidth, height);
    }
    
    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        boolean eventConsumed = false;
        // A hidden handle ignores all touches; actions other than down, up and move return false.
        if (visible) {
            touchX = (int)event.getX();
            touchY = (int)event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                eventConsumed = onTouchDown(event);
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                eventConsumed = onTouchUp(event);
            } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                eventConsumed = onTouchMove(event);
            }
        }
        return eventConsumed;
    }

    public void setY(int y) {
        restY = y;
        // Also puts x back to restX.
        setPosition(restX, restY);
    }

    public void setListener(BaseWidget.SelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    public boolean needsRedraw() {
        // Keeps requesting frames while dragging or until easing reaches restX.
        return visible && (dragging || getX() != restX);
    }

    public void setIcon(com.f.a.b icon) {
        if (icon == null) {
            iconDrawable = null;
            this.icon = null;
        } else {
            this.icon = new ImageView(mContext);
            this.icon.setBackgroundColor(Color.TRANSPARENT);
            iconDrawable = icon.a();
            this.icon.setImageDrawable(iconDrawable);
            // Lays out the new ImageView at once, using the current handleWidth.
            layoutIcon();
        }
    }

    public void setActivationRange(int x, int y) {
        activationX = x;
        activationY = y;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updatePosition();
        canvas.save();
        // Applies the inherited opacity each frame before drawing.
        background.setAlpha(opacity);
        background.draw(canvas);
        if (icon != null) {
            // The translate sits between save and restore, so the icon offset does not affect
            // later drawing.
            canvas.translate(iconX, iconY);
            icon.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void onMeasure(int width, int height) {
        initialWidth = width;
        // The drawn width is 60% of the given width, for example 300 for 500.
        this.width = (int)(width * 0.6);
        Rect rect = new Rect();
        // When the background reports padding, the grip width is its right padding for a left
        // handle or its left padding otherwise. Without padding, the grip is a third of the
        // intrinsic width and the height keeps the aspect ratio: 300x90 intrinsic at width 300
        // gives height 90.
        if (background.getPadding(rect)) {
            handleWidth = side == Side.Left ? rect.right : rect.left;
            this.height = background.getIntrinsicHeight();
        } else {
            handleWidth = (int)(background.getIntrinsicWidth() / 3f);
            this.height = (int)(background.getIntrinsicHeight() * 1f /
                    background.getIntrinsicWidth() * this.width);
        }
        background.setBounds(0, 0, this.width, this.height);
        // A left handle rests at x 0 and a right one at the full given width.
        restX = side == Side.Left ? 0 : width;
        setPosition(restX, restY);
        setOffset(side == Side.Left ? handleWidth - this.width : -handleWidth, -this.height / 2);
        if (side == Side.Left) {
            // With width 300 and handleWidth 80, a left handle snaps at 220; with a given width of
            // 500, a right handle snaps at 500 - 300 + 80 = 280.
            snapX = this.width - handleWidth;
        } else {
            snapX = width - this.width + handleWidth;
        }
        layoutIcon();
    }

    @SuppressLint("WrongCall")
    public void setBackground(Drawable background) {
        // Null or equal drawables are ignored; a new one reuses the current bounds, and the grip
        // width is not recomputed.
        if (!this.background.equals(background)) {
            if (background != null) {
                this.background = background;
                this.background.setBounds(0, 0, this.width, this.height);
            }
        }
    }
}
