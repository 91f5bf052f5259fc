/*
 * Shows RSS items as list rows, one row per item. The constructor copies the list and decodes HTML
 * in titles and descriptions. getView fills a recycled row through its ViewHolder, loads the image
 * through the shared BitmapCache, draws rating stars, sizes the row to the viewport given by
 * setSize and limits the description to the lines that fit. Each row also gets pre-draw listeners
 * for impression and tracking reporting, which are swapped out when the row is reused.
 */
package com.evririo.lockscreen.plugins.rss.listeners;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.facebook.imagecache.AdapterRefreshListener;
import com.evririo.lockscreen.plugins.facebook.imagecache.BitmapCache;
import com.evririo.lockscreen.plugins.rss.DateFormatter;
import com.evririo.lockscreen.ui.util.IconHelper;
import com.evririo.lockscreen.ui.util.ImageSize;
import com.brilerex.plugin.urls.PluginPrefKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the items of an RSS feed.
 */
public class RssListAdapter extends RssAdapterBase {
    private static String TAG = RssListAdapter.class.getSimpleName();

    /**
     * Bitmaps smaller than this in either dimension are hidden rather than shown.
     */
    private static final ImageSize SMALL_SIZE = new ImageSize(50, 50);
    private static final ImageSize LARGE_SIZE = new ImageSize(100, 100);

    private ArrayList<RssItem> items = new ArrayList<>();
	Context mContext;

    /**
     * @see android.widget.ListAdapter#getItem(int)
     */
    public RssItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getLatestTime() {
        // Returns 0 for an empty list, and items dated before 1970 never raise the result above 0.
        long latestTime = 0;
        for (RssItem rssItem : items) {
            if (rssItem.timeMillis > latestTime) {
                latestTime = rssItem.timeMillis;
            }
        }

        return latestTime;
    }

    @Override
    public int countNewerThan(long timestamp) {
        int count = 0;
        for (RssItem rssItem : items) {
            // Strictly newer: an item with exactly the given timestamp is not counted.
            if (rssItem.timeMillis > timestamp) {
                ++count;
            }
        }

        return count;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView titleView;
        TextView descriptionView;
        TextView dateView;
        LinearLayout ratingView;
        ImageView imageView;
        /** The impression listener registered for the item this row shows now */
        OnPreDrawListener preDrawListener;

        private ViewHolder() {}
    }

    /**
     * When either listener is null, the second is returned unchanged, so combine(null, x) is x;
     * only two non-null listeners are wrapped together.
     */
    private static OnPreDrawListener combine(OnPreDrawListener first, OnPreDrawListener second) {
        if (null == first || null == second) {
            return second;
        }

        return new CompositePreDrawListener(first, second);
    }

    public RssListAdapter(Context context, List<RssItem> rssItems) {
		mContext = context;
        // A shallow copy: the loop below rewrites title and description on the caller's RssItem
        // objects too, turning null or empty values into empty strings.
        items = new ArrayList<>(rssItems);

        // Handle HTML entities
        for (RssItem rssItem : items) {
            rssItem.description = PluginPrefKeys.isNullOrEmpty(rssItem.description) ?
                    "" : Html.fromHtml(rssItem.description).toString();
            rssItem.title = PluginPrefKeys.isNullOrEmpty(rssItem.title) ?
                    "" : Html.fromHtml(rssItem.title).toString();
        }

		imageCallback = new AdapterRefreshListener(this);
    }

	/**
	 * Loads the image from the image server
	 */
	private final AdapterRefreshListener imageCallback;


    private void setRating(LinearLayout ratingView, float rating) {
        int ratings = ratingView.getChildCount();
        // Maps a 0–5 rating onto the row's star count and rounds to the nearest half star: with 5
        // stars and 3.7, 5*3.7/5*2 = 7.4 rounds to 7, giving 3.5.
        rating = Math.round(ratings * rating / 5.0f * 2) / 2.0f;
        for (int i = 0; i < ratings; ++i) {
            ImageView star = (ImageView) ratingView.getChildAt(i);
            // Continuing with 3.5: stars 0 to 2 are solid, star 3 is half because 3.5 - 3 = 0.5,
            // and star 4 is empty because 4.5 > 3.5.
            if (i + 0.5 > rating) {
                star.setImageResource(R.drawable.ct_star_empty);
            } else {
                if (rating - i == 0.5) {
                    star.setImageResource(R.drawable.ct_star_half);
                } else {
                    star.setImageResource(R.drawable.ct_star_solid);
                }
            }
        }
    }

	/**
	 * Layout the item based on the container frame exterior
	 */
	private void layoutItem(View convertView) {
		// Skipped until setSize has given both dimensions, so rows keep their inflated size before
		// then.
		if (width != 0 && height != 0) {

            // Layout the item
            RelativeLayout itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rss_layout);

            // The inner layout takes the viewport height less the row's top and bottom padding.
            itemLayout.getLayoutParams().height = this.height
                    - convertView.getPaddingBottom()
                    - convertView.getPaddingTop();

            // Measure the item's height based on the children (max)
            convertView.measure(
                    MeasureSpec.makeMeasureSpec(width,
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height,
                            MeasureSpec.EXACTLY));
            // Measuring and laying out here, inside getView, gives the description view a measured
            // height for the line limit below to read.
            convertView.layout(0, 0, convertView.getMeasuredWidth(),
                    convertView.getMeasuredHeight());
        }
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
		// Only a newly inflated row gets a new ViewHolder; a recycled row reuses the one stored in
		// its tag.
		if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.ct_rss_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView)convertView.findViewById(R.id.rss_title);
            holder.descriptionView = (TextView)convertView.findViewById(R.id.rss_description);
            holder.imageView = (ImageView)convertView.findViewById(R.id.rss_image);
            holder.dateView = (TextView)convertView.findViewById(R.id.rss_date);
            holder.ratingView = (LinearLayout)convertView.findViewById(R.id.rss_rating);
            convertView.setTag(holder);
		} else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RssItem item = items.get(position);

        DateFormatter.setTextOrHide(holder.titleView, item.title);
        DateFormatter.setTextOrHide(holder.descriptionView, item.description);
        DateFormatter.setTextOrHide(holder.dateView, DateFormatter.formatRelative(mContext, items.get(position).date));

        if (item.rating != null) {
            holder.ratingView.setVisibility(View.VISIBLE);
            setRating(holder.ratingView, item.rating);
            // The title update runs inside an assert, so it happens only when assertions are
            // enabled; otherwise the plain title set above stays.
            assert new TitleUpdater(this, holder, item).updateTitle();
        } else {
            holder.ratingView.setVisibility(View.GONE);
        }

        if (item.imageUri != null && !TextUtils.isEmpty(item.imageUri.toString())) {
            holder.imageView.setVisibility(View.VISIBLE);
            // In asynchronous mode this can return null while the image loads; the view then stays
            // visible, and imageCallback is passed to the cache.
            Bitmap loadedImage = BitmapCache.getInstance().resolveBitmap(item.imageUri.toString(), BitmapCache.LoadMode.ASYNCHRONOUS, LARGE_SIZE, imageCallback);
            // A loaded image under 50 in width or height hides the view, e.g. 40x80 is hidden
            // while 60x60 is shown.
            if (loadedImage != null && (loadedImage.getWidth() < SMALL_SIZE.width || loadedImage.getHeight() < SMALL_SIZE.height)) {
                holder.imageView.setVisibility(View.GONE);
            }
            IconHelper.setImage(holder.imageView, loadedImage);
        } else  {
            holder.imageView.setVisibility(View.GONE);
        }

        layoutItem(convertView);
        // Calculate the max number of lines in the description.
        // Height of view can be zero, e.g. when getView is called before the measure step.
        float lineHeight = holder.descriptionView.getLineHeight();
        float descrHeight = holder.descriptionView.getMeasuredHeight();
        // Example: a 130-pixel description with 20-pixel lines allows 6 lines; with no height yet
        // the limit is Integer.MAX_VALUE, that is, none.
        int maxLines = lineHeight > 0 && descrHeight != 0 ? (int)(descrHeight / lineHeight) : Integer.MAX_VALUE;
        holder.descriptionView.setMaxLines(maxLines);

		// Add a click listener for opening the selected item
        convertView.setOnClickListener(new ItemClickListener(this, item));

        String trackingUrl = item.trackingUrl;
        // Impression reporting is added only for items marked trackImpression, and tracking only
        // when a tracking URL exists; either one, both combined, or neither is registered.
        OnPreDrawListener l = item.trackImpression ? new ImpressionListener(this, item) : null;

        if (trackingUrl != null) {
            l = combine(l, new PreDrawFeedListener(this, trackingUrl));
        }

        // A reused row drops the listener of the item it showed before.
        if (holder.preDrawListener != null) {
            convertView.getViewTreeObserver().removeOnPreDrawListener(holder.preDrawListener);
        }
        // Remembered so the next reuse of this row can remove exactly this listener.
        holder.preDrawListener = l;
        if (l != null) {
            convertView.getViewTreeObserver().addOnPreDrawListener(l);
        }

		return convertView;
	}
}
