/*
 * Draws the pull-to-refresh strip: a background, an arrow that turns as the pull grows, and one of
 * three pre-inflated title views picked by state. updateForPull switches between PULL_DOWN and
 * RELEASE by pull distance, and showLoading enters LOADING. While loading, applyRotationOffset
 * spins the arrow on from its last pull angle, and showPullDown resets the state. setSize must run
 * before drawing, as it lays out the titles and sets the drawable bounds.
 */
package com.evririo.lockscreen.ui.listpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;

public class RefreshHeader {

    private int width, height, textOffsetX, titleWidth, arrowSize;
    private final float heightScale = 1.5f;
    private Context mContext;
    private Drawable background, arrow;
    private HeaderState state = HeaderState.PULL_DOWN;
    private TextView currentTitle, pullTitle, releaseTitle, refreshingTitle;
    private int arrowRotation = 0, arrowRotationBase = 0, arrowPivot = 0;


    public enum HeaderState {LOADING, PULL_DOWN, RELEASE};
    public interface RefreshListener {
        void refresh();
    }

    public RefreshHeader(Context context) {
        mContext = context;
        background = context.getResources().getDrawable(R.drawable.ct_refresh_bkg);
        arrow = context.getResources().getDrawable(R.drawable.ct_default_ptr_rotate);
        // The pull title keeps the text from its layout, while the other two are given their
        // labels.
        pullTitle = (TextView) TextView.inflate(mContext, R.layout.ct_refresh_title, null);
        releaseTitle = (TextView) TextView.inflate(mContext, R.layout.ct_refresh_title, null);
        releaseTitle.setText(R.string.pull_to_refresh_from_bottom_release_label);
        refreshingTitle = (TextView) TextView.inflate(mContext, R.layout.ct_refresh_title, null);
        refreshingTitle.setText(R.string.pull_to_refresh_from_bottom_refreshing_label);
        currentTitle = pullTitle;
    }

    private void layoutTitle(TextView title) {
        // The titles have no parent, so they are measured unconstrained to their natural text size
        // and laid out by hand.
        title.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        title.layout(0, 0, title.getMeasuredWidth(), title.getMeasuredHeight());
    }

    public void drawHeader(Canvas canvas, int bottom) {
        canvas.save();
        background.draw(canvas);
        updateForPull(bottom);
        // The arrow sits one arrow size in from the left and is centred in the band above bottom;
        // for example, bottom 200 with arrow 40 puts it at y 80.
        canvas.translate(arrowSize, (bottom - arrowSize) / 2);
        canvas.save();
        // The turn is about the arrow's centre, in the negative direction.
        canvas.rotate(-arrowRotation, arrowPivot, arrowPivot);
        arrow.draw(canvas);
        canvas.restore();
        canvas.translate(textOffsetX, 0);
        currentTitle.draw(canvas);
        canvas.restore();
   }

    public void applyRotationOffset(int offset) {
        arrowRotation = arrowRotationBase + offset;
    }

    public void updateForPull(int offset) {
        // In LOADING, pull updates are skipped so the animated rotation is not overwritten; only
        // an offset of 1 or less recomputes the state, which falls back to PULL_DOWN.
        if (state != HeaderState.LOADING || offset <= 1) {
            // 90 degrees per arrow width of pull; with a 48-pixel arrow, an offset of 96 gives
            // 180.
            arrowRotation = (int) (offset * 1f / arrow.getIntrinsicWidth() * 90);
            arrowRotationBase = arrowRotation;

            // RELEASE begins at 1.5 arrow widths, 72 pixels for a 48-pixel arrow.
            HeaderState newState = offset < arrow.getIntrinsicWidth() * 1.5F ? HeaderState.PULL_DOWN : HeaderState.RELEASE;
            if (state != newState) {
                state = newState;
                switch (state) {
                    case PULL_DOWN:
                        currentTitle = pullTitle;
                        break;
                    case RELEASE:
                        currentTitle = releaseTitle;
                        break;
                    default:
                        currentTitle = refreshingTitle;
                }
            }
        }
    }

    public int getHeight() {
        // 1.5 times the title height, which is 0 until setSize has laid the titles out.
        return (int) (currentTitle.getHeight() * heightScale);
    }

    public void setSize(int width, int height) {
        // An unchanged size skips relayout, so drawHeader can call this every frame cheaply.
        if (this.width == width && this.height == height) return;
        this.width = width;
        this.height = height;
        layoutTitle(releaseTitle);
        layoutTitle(pullTitle);
        layoutTitle(refreshingTitle);

        // The arrow is a square as tall as the pull title.
        arrowSize = pullTitle.getHeight();
        titleWidth = pullTitle.getWidth();
        arrowPivot = arrowSize / 2;
        background.setBounds(0, 0, this.width, this.height);
        arrow.setBounds(0, 0, arrowSize, arrowSize);
        // Centres the title across the full width, measured from the arrow's left inset.
        textOffsetX = (this.width - titleWidth) / 2;
    }

    public boolean isReleaseState() {
        return state == HeaderState.RELEASE;
    }

    public void showLoading() {
        state = HeaderState.LOADING;
        currentTitle = refreshingTitle;
    }

    public void showPullDown() {
        state = HeaderState.PULL_DOWN;
        currentTitle = pullTitle;
    }

}
