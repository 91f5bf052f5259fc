package com.evririo.lockscreen.plugins.rss;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

/**
 * Text helpers for list rows.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /**
     * Shows the text, or hides the view when there is none.
     */
    public static void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A date relative to now, such as "5 minutes ago"; null for no date.
     */
    public static String formatRelative(Context context, Date date) {
        if (date == null) {
            return null;
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
