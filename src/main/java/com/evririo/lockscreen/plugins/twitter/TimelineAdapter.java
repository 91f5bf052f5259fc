/*
 * Turns a list of twitter4j statuses from the home timeline into row views for a scrolling
 * container. getView reuses or inflates a row and fills in the author name, the tweet text, a
 * relative age and the avatar. The avatar is requested asynchronously from BitmapCache, and its
 * callback refreshes this adapter. When setSize has supplied a non-zero size, the row is measured
 * and laid out at exactly that size, so the description's line limit can be worked out from its
 * real height. Each row's gesture controller gets a TweetClickListener for that tweet, and
 * TimelineLoader reads getCreatedTime to count new tweets.
 */
package com.evririo.lockscreen.plugins.twitter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.facebook.imagecache.AdapterRefreshListener;
import com.evririo.lockscreen.plugins.facebook.imagecache.BitmapCache;
import com.evririo.lockscreen.plugins.facebook.imagecache.FacebookUtils;
import com.evririo.lockscreen.ui.gesture.GestureHost;
import com.evririo.lockscreen.ui.util.IconHelper;
import com.evririo.lockscreen.utils.AppUtils;

import java.util.Calendar;

import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.User;

public class TimelineAdapter extends BaseAdapter {

    /**
     * Must be non-null for getCount, getItem and getView; only isEmpty also accepts null.
     */
    private final ResponseList<Status> items;
    private final Typeface typeface;
    /**
     * Package-visible so TweetClickListener can start activities through adapter.mContext.
     */
    final Context mContext;
    /**
     * One listener is shared by every avatar request, so any bitmap that finishes loading can
     * trigger a refresh of this adapter.
     */
    private final BitmapCache.BitmapCallback bitmapCallback =
            new AdapterRefreshListener(this);
    /**
     * Row size in pixels from setSize; while either is 0, applyLayoutSize does nothing.
     */
    private int width, height;

    public TimelineAdapter(final Context context, final ResponseList<Status> items) {
        mContext = context;
        this.items = items;
        typeface = AppUtils.getTypefaceRes(mContext, R.string.widget_font_name);
    }

    /**
     * Sets the icon container's height to the row height minus vertical padding, then measures
     * with EXACTLY specs and lays out at the origin. For example, height 200 with padding 10 top
     * and 10 bottom gives 180. This gives children a measured height before getView reads it.
     */
    private void applyLayoutSize(final View pView) {
        if (width == 0 || height == 0) {
            return;
        }

        final RelativeLayout iconlayout = (RelativeLayout) pView.findViewById(R.id.rss_layout);
        iconlayout.getLayoutParams().height =
                height - pView.getPaddingBottom() - pView.getPaddingTop();

        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        pView.measure(widthSpec, heightSpec);
        pView.layout(0, 0, pView.getMeasuredWidth(), pView.getMeasuredHeight());
    }

    /**
     * Creation time in epoch milliseconds; TimelineLoader compares it against the last recorded
     * event time.
     */
    public long getCreatedTime(int position) {
        return ((Status) getItem(position)).getCreatedAt().getTime();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The log call sits inside assert, so it runs only when Java assertions are enabled.
        assert AppUtils.logCaller("pos=%s view=%s", position, convertView);
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.ct_twitter_item, null);
        }

        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setTypeface(typeface);

        TextView description = (TextView) convertView.findViewById(R.id.description);
        description.setTypeface(typeface);

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

        TextView date = (TextView) convertView.findViewById(R.id.date);
        date.setTypeface(typeface);

        final Status status = items.get(position);
        final User user = status.getUser();
        final String descriptionText = status.getText();
        final String titleText = user.getName();
        // The calendar is reused: nowTime captures the current moment, then the calendar is moved
        // to the tweet's creation time. diff is the age in whole seconds, so a tweet 90,500 ms old
        // gives 90.
        final Calendar now = Calendar.getInstance();
        final long nowTime = now.getTimeInMillis();
        now.setTime(status.getCreatedAt());
        final long diff = (nowTime - now.getTimeInMillis()) / DateUtils.SECOND_IN_MILLIS;
        final String dateText = FacebookUtils.formatTimeAgo(now, diff);

        title.setText(titleText);
        description.setText(descriptionText);
        date.setText(dateText);
        IconHelper.setImage(icon, BitmapCache.getInstance().resolveBitmap(user.getBiggerProfileImageURL(),
                BitmapCache.LoadMode.ASYNCHRONOUS, null, bitmapCallback));
        // Must run before the measured height is read below; otherwise the height may be 0 or
        // stale from a recycled row.
        applyLayoutSize(convertView);

        // The line limit is measured height divided by line height, truncated: 130 px / 24 px
        // allows 5 lines. With no line height or no measurement (size not set), there is no limit.
        float lineHeight = description.getLineHeight();
        float measuredHeight = description.getMeasuredHeight();
        description.setMaxLines((lineHeight > 0 && measuredHeight != 0) ?
                (int) (measuredHeight / lineHeight) : Integer.MAX_VALUE);

        String postLink = user.getId() + "/status/" + status.getId();
        ((GestureHost) convertView).getGestureController()
                .setSelectionListener(new TweetClickListener(this, postLink));

        return convertView;
    }

    @Override
    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    /**
     * Must be called before rows are built for the fixed sizing to apply; a 0 in either value
     * turns it off.
     */
    public void setSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

}
