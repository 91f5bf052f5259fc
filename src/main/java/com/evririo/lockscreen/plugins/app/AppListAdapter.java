/*
 * Binds a list of app ads to recycled list rows. The constructor copies the given ad list. getView
 * inflates a row once and caches its child views in a ViewHolder kept in the row's tag. It then
 * fills the title, caption, rating and thumbnail, and fits the caption's line count to the row's
 * measured height. Thumbnails come from the shared BitmapCache in asynchronous mode; an
 * AdImageCallback sets the image and redraws the list when a download arrives. Each row must
 * implement GestureHost, because getView casts it to attach an AdClickTask for that row's ad as
 * the selection listener.
 */
package com.evririo.lockscreen.plugins.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.facebook.imagecache.BitmapCache;
import com.evririo.lockscreen.plugins.rss.DateFormatter;
import com.evririo.lockscreen.ui.gesture.GestureHost;
import com.evririo.lockscreen.ui.util.IconHelper;
import com.evririo.lockscreen.ui.util.ImageSize;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
    private static String TAG = AppListAdapter.class.getName();
    private static class ViewHolder {
        TextView titleView;
        TextView descriptionView;
        ImageView imageView;
        RatingBar ratingBar;

    }	

    /**
     * Target size passed to BitmapCache for every thumbnail request, whatever the row's actual
     * image view size.
     */
    private static final ImageSize IMAGE_SIZE = new ImageSize(100, 100);

    private ArrayList<AppWallResponse.AppAd> items = new ArrayList<AppWallResponse.AppAd>();
    Context mContext;

    public AppListAdapter(Context context, List<AppWallResponse.AppAd> ads) {
        mContext = context;
        // The adapter owns its own ArrayList copy, so later changes to the caller's list do not
        // change getCount or the rows; a null list throws here.
        this.items = new ArrayList<AppWallResponse.AppAd>(ads);
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable if the ad list changes.
        return i;
    }

    /**
     * A callback that sets an image view when the image it is linked to was
     * downloaded
     */
    private class AdImageCallback implements
            BitmapCache.BitmapCallback {

        private ImageView imageView;
        private String imageUrl;

        public AdImageCallback(ImageView imageView, String imageUrl) {
            this.imageView = imageView;
            this.imageUrl = imageUrl;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            if(bitmap != null) {
                this.imageView.setImageBitmap(bitmap);
                // Redraws the whole list so visible rows are rebound; a null bitmap is ignored and
                // leaves the current image.
                AppListAdapter.this.notifyDataSetChanged();
            }
        }

        @Override
        public void onBitmapFailed() {
            Log.d(TAG, "Failed to retrieve image");
        }

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
		
        ViewHolder holder = null;
        // A null view means the list has no row to recycle, so one is inflated and its children
        // are looked up once.
        if (view == null) {
            view = View.inflate(mContext, R.layout.ct_app_item, null);
            
            holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.descriptionView = (TextView) view.findViewById(R.id.description);
			holder.imageView = (ImageView) view.findViewById(R.id.image);
            holder.ratingBar = (RatingBar) view.findViewById(R.id.rating);

			// Recycled rows read the holder back from the tag, which avoids repeated findViewById
			// calls.
			view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        AppWallResponse.AppAd ad = items.get(i);
        DateFormatter.setTextOrHide(holder.titleView, ad.title);
        DateFormatter.setTextOrHide(holder.descriptionView, ad.caption);
        holder.ratingBar.setRating(ad.rating);

        // Null or empty thumbnail URLs hide the image view entirely, instead of showing a blank
        // image.
        if (ad.thumbnailUrl != null && !TextUtils.isEmpty(ad.thumbnailUrl.toString())) {
            // The result may be null, as checked below; the callback receives the bitmap if it is
            // loaded later.
            Bitmap bitmap = BitmapCache.getInstance().resolveBitmap(
                    ad.thumbnailUrl.toString(),
                    BitmapCache.LoadMode.ASYNCHRONOUS,
                    IMAGE_SIZE,
                    new AdImageCallback(holder.imageView, ad.thumbnailUrl.toString()));
            // Example: a 1x1 or 8x200 bitmap fails the size test and becomes null, so IconHelper
            // receives null rather than that bitmap.
            if(bitmap != null && (bitmap.getWidth() <= 10 || bitmap.getHeight() <= 10)) {
                // images of 10 pixels or less are not shown
                bitmap = null;
            }
            IconHelper.setImage(holder.imageView, bitmap);
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        // The line count is derived from the caption view's last measured height: 90 px divided by
        // a line height of 18 px allows 5 lines.
        float h = holder.descriptionView.getLineHeight();
        float height = holder.descriptionView.getMeasuredHeight();
        int maxLines = Integer.MAX_VALUE;
        // A freshly inflated row has not been measured yet (height 0), so the caption is left
        // unlimited until the row is reused.
        if (h > 0 && height != 0) {
            maxLines = (int) (height / h);
        }
        holder.descriptionView.setMaxLines(maxLines);

        ((GestureHost) view).getGestureController().setSelectionListener(new AdClickTask(this, ad));

        return view;
    }
}
