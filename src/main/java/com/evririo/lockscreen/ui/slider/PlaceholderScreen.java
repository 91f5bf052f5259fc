/*
 * Wraps an Android View as a slider screen widget, either a given view or a loading layout whose
 * text reads loading or no connection. onMeasure measures and lays out the view by hand, and
 * onDraw draws it into the widget's canvas. Touches go to the view itself when it is a
 * TouchHandler; otherwise they go to a TouchGestureController whose selection clicks the view.
 * setClickListener points both that selection and the view's own click at the given listener.
 */
package com.evririo.lockscreen.ui.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.PluginViewFactory;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.ui.gesture.TouchGestureController;
import com.evririo.lockscreen.ui.gesture.TouchHandler;
import com.evririo.lockscreen.ui.widget.BaseWidget;

/**
 * generic place holder screen
 *
 */
public class PlaceholderScreen extends BaseWidget {
    /**
     * Shared by every instance, so the view fills the size passed to onMeasure.
     */
    protected static final ViewGroup.LayoutParams fillParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Null when the view has no text view with the looked-up id; setText and setTextColor then do
     * nothing, and getText returns null.
     */
    private TextView textView;
    protected TouchGestureController<BaseWidget> touchView;
    protected TouchHandler touchHandler;
    protected View view;
    protected com.evririo.lockscreen.ui.gesture.SelectionListener<BaseWidget> clickListener;

    /**
     * create dummy plugin from Android's view
     *
     * @param context
     * @param view Android view to use
     */
    public PlaceholderScreen(Context context, View view) {
        super(context, 0);
        setView(view);
    }

    /**
     * create dummy plugin from loading screen
     *
     * @param context
     * @param loadingMode whether to show the loading or no connection text
     */
    public PlaceholderScreen(Context context, boolean loadingMode) {
        super(context, 0);
        setView(PluginViewFactory.createLoadingLayout(context));
        findTextView(R.id.default_screen_text);
        // Without loadingMode the text stays as the layout sets it. With it, a connected state
        // shows the loading text and a disconnected one the no-connection text.
        if (loadingMode) {
            setLoading(ConnectionStateListener.getInstance().isConnectedNow());
        }
    }

    private void setView(View view) {
        this.view = view;
        // A view that handles touches itself receives them directly. Any other view gets a gesture
        // controller, whose selection calls the view's performClick through ScreenClickCallback.
        if (this.view instanceof TouchHandler) {
            touchHandler = (TouchHandler) this.view;
        } else {
            touchView = new TouchGestureController<>(mContext, this);
            touchView.setSelectionListener(new ScreenClickCallback(this));
            touchHandler = touchView;
        }
    }

    /**
     * Set the state of loading mode.
     * @param enable true - loading, false - no connection
     */
    public void setLoading(boolean enable) {
        if (enable) {
            setText(getContext().getString(R.string.plugin_loading));
        } else {
            setText(getContext().getString(R.string.plugin_no_connection));
        }

    }

    /**
     * sets the listener that receives clicks on this screen
     *
     * @param clickListener clicks handler
     */
    public void setClickListener(com.evririo.lockscreen.ui.gesture.SelectionListener<BaseWidget> clickListener) {
        this.clickListener = clickListener;
        // touchView is null when the view is its own TouchHandler; in that case only the view's
        // click handler is replaced.
        if (touchView != null) {
            touchView.setSelectionListener(clickListener);
        }
        view.setOnClickListener(new ViewClickHandler(this));
    }

    @Override
    public boolean onTouchEvent2(MotionEvent ev) {
        // With no handler, the touch is reported as not handled.
        if (touchHandler == null) {
            return false;
        }
        return touchHandler.onTouchEvent2(ev);
    }

    public void setText(String txt) {
        if (textView != null) {
            textView.setText(txt);
        }
    }

    protected void findTextView(int id) {
        View v = view.findViewById(id);
        if (v != null) {
            this.textView = (TextView)v;
        }
    }


    @Override
    public boolean needsRedraw() {
        return false;
    }

    @Override
    public void cancel() {
        super.cancel();
        // After the base widget is cancelled, any gesture the touch handler is tracking is
        // cancelled too.
        if (touchHandler != null) {
            touchHandler.cancel();
        }
    }

    public String getText() {
        return textView == null ? null : textView.getText().toString();
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // Clips to the size given to onMeasure, so the view cannot paint past the screen.
        canvas.clipRect(0, 0, width, height);
        this.view.draw(canvas);
        canvas.restore();
    }

    @Override
    public synchronized void onMeasure(int width, int height) {
        this.width = width;
        this.height = height;
        // The view is measured exactly to the given size and laid out at the origin, because
        // onDraw draws it directly; for example, onMeasure(720, 400) lays it out from 0,0 to
        // 720,400.
        view.setLayoutParams(fillParams);
        this.view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        this.view.layout(0, 0, width, height);
    }

    /**
     * perform click on current view
     */
    public final boolean performClick() {
        // Uses the click listener when one is set, otherwise the view's own click; in both cases
        // it returns false.
        if (clickListener != null) {
            clickListener.onSelect(this);
        } else {
            view.performClick();
        }
        return false;
    }

    public void setBackgroundColor(int color) {
        view.setBackgroundColor(color);
    }

    public void setTextColor(int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }
}
