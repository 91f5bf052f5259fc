/*
 * Draws a banner view at the top of the canvas whenever the shared connection state is not OK.
 * Each draw polls the state holder; when the state has changed, the banner text is set to that
 * state's label and the view is laid out again at the given width. onMeasure must run before the
 * first draw so the inflated view has a measured height to lay out and clip to.
 */
package com.evririo.lockscreen.ui.listpager;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.ValueHolder;

public class NoConnectionBanner {

    private final View bannerView;

    /**
     * Starts as OK, so the banner text is first set only when the polled state differs from OK.
     */
    private volatile ConnectionState status = ConnectionState.OK;

    private final ValueHolder<ConnectionState> connectionState;

    public NoConnectionBanner(ValueHolder<ConnectionState> connectionState, Context context) {
        this.connectionState = connectionState;
        bannerView = View.inflate(context, R.layout.ct_no_connection_banner, null);
    }

    private void updateStatus(final int width) {
        final ConnectionState currentStatus = connectionState.getValue();
        // Text and layout are updated only when the state changes, so steady frames skip both.
        if (this.status != currentStatus) {
            this.status = currentStatus;
            layoutBanner(width);
        }
    }

    private synchronized void layoutBanner(final int width) {
        ((TextView) bannerView.findViewById(R.id.no_connection_text)).setText(this.status
                .getLabelResId());
        // Uses the height from the last onMeasure call.
        bannerView.layout(0, 0, width, bannerView.getMeasuredHeight());
    }

    private boolean hasProblem() {
        return this.status != ConnectionState.OK;
    }

    public synchronized void draw(Canvas canvas, int width) {
        updateStatus(width);
        if (hasProblem()) {
            canvas.save();
            canvas.clipRect(0, 0, width, bannerView.getMeasuredHeight());
            bannerView.draw(canvas);
            canvas.restore();
        }

    }

    public synchronized void onMeasure(int width, int height) {
        // Width may be at most the given width; height is exactly the given height, which the
        // container passes as one sixth of its own height.
        bannerView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        layoutBanner(width);
    }
}
