package com.evririo.lockscreen.plugins.rss;

import android.content.Context;
import android.widget.TextView;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.ui.slider.PlaceholderScreen;
import com.evririo.lockscreen.ui.widget.BaseWidget;

/**
 * The loading (or no connection) screen of a drawer, headed by its title.
 */
public class HeaderScreen extends PlaceholderScreen {

    /**
     * @param screenType the layout the screen is shown in; the header heads it in either
     */
    public HeaderScreen(Context context, String title, LockerActivity.LayoutMode screenType) {
        super(context, true);
        final TextView header = (TextView) view.findViewById(R.id.default_screen_header_text);
        if (header != null) {
            header.setText(title);
        }
    }

    /**
     * @param listener receives taps on the screen
     */
    public void setSelectionListener(com.evririo.lockscreen.ui.gesture.SelectionListener<BaseWidget> listener) {
        setClickListener(listener);
    }
}
