/*
 * Backs the photos list with one row per contact, showing one large photo plus a four-column grid
 * of square thumbnails. The row order is fixed by a copy of the map's key set taken in the
 * constructor. For each row, selectedIndices holds the thumbnail chosen through
 * GridItemClickListener, and getView shows that photo, defaulting to index 0. Images come
 * asynchronously from BitmapCache. Each load reports to a throttled callback that refreshes this
 * adapter with a 500 argument. A row whose contact is the FlickrPlugin.ANONYMOUS_USER sentinel
 * shows the interesting-photos title and the photo's author instead of a user icon.
 */
package com.evririo.lockscreen.plugins.flickr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.facebook.imagecache.BitmapCache;
import com.evririo.lockscreen.plugins.facebook.imagecache.ThrottledAdapterRefreshListener;
import com.evririo.lockscreen.ui.util.IconHelper;
import com.evririo.lockscreen.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter showing recent photos of each Flickr user
 *
 */
public class PhotosAdapter extends BaseAdapter {

    /**
     * Static so the nested static ThumbnailGridAdapter can inflate its cells. It is set by each
     * constructor call, so it must be set before any grid is shown.
     */
    private static LayoutInflater inflater = null;
    /**
     * One callback for all loads in this adapter, passed to the grid adapters too, so thumbnail
     * and large-image arrivals refresh through the same throttled listener.
     */
    private final BitmapCache.BitmapCallback imageCallback = new ThrottledAdapterRefreshListener(
            this, 500);

    Context mContext;
    private List<com.googlecode.flickrjandroid.contacts.Contact> userKeys;
    private Map<com.googlecode.flickrjandroid.contacts.Contact, com.googlecode.flickrjandroid.photos.PhotoList> userPhotos;
    /**
     * Maps a row position to the chosen thumbnail index. Positions never clicked read as 0.
     */
    SparseIntArray selectedIndices;

    public PhotosAdapter(Context lockerContext, Map<com.googlecode.flickrjandroid.contacts.Contact, com.googlecode.flickrjandroid.photos.PhotoList> userPhotos) {
        mContext = lockerContext;
        typeface = AppUtils.getTypefaceRes(mContext, R.string.widget_font_name);
        this.userPhotos = userPhotos;
        // Taking the keys into a list gives getView a stable position-to-contact mapping for this
        // adapter's lifetime.
        this.userKeys = new ArrayList<com.googlecode.flickrjandroid.contacts.Contact>(this.userPhotos.keySet());
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedIndices = new SparseIntArray(userPhotos.size());
    }

    @Override
    public int getCount() {
        return userPhotos.size();
    }

    @Override
    public Object getItem(int position) {
        return userPhotos.get(userKeys.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    private Typeface typeface;

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ItemViewHolder holder;
        if (convertView == null) {
            assert AppUtils.logCaller("external cache miss. pos=%s", position);
            convertView = inflater.inflate(R.layout.ct_flickr_plugin_layout, parent, false);

            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            holder = new ItemViewHolder();
            convertView.setTag(holder);

            holder.userNameView = (TextView) convertView.findViewById(R.id.flickr_user_name_id);
            holder.dateView = (TextView) convertView.findViewById(R.id.flickr_last_update_date_id);
            holder.userIconView = (ImageView) convertView.findViewById(R.id.flickr_user_icon_id);
            holder.currentImageView = (ImageView) convertView.findViewById(R.id.flickr_current_image_id);
            holder.gridView = (GridView) convertView.findViewById(R.id.flickr_gridview_id);

        } else {
            assert AppUtils.logCaller("external cache hit. pos=%s", position);
            holder = (ItemViewHolder) convertView.getTag();
        }

        com.googlecode.flickrjandroid.contacts.Contact user = userKeys.get(position);
        com.googlecode.flickrjandroid.photos.PhotoList photos = this.userPhotos.get(user);

        BitmapCache cache = BitmapCache.getInstance();

        // The modulo keeps a stored index inside the list, for example a stored 5 with 4 photos
        // shows index 1. Each PhotoList must hold at least one photo, since its size is the
        // divisor.
        final int currentPosition = this.selectedIndices.get(position, 0) % photos.size();
        final com.googlecode.flickrjandroid.photos.Photo photo = photos.get(currentPosition);

        holder.userNameView.setTypeface(typeface);
        holder.dateView.setTypeface(typeface);

        holder.gridView.setNumColumns(4);

        // A new grid adapter is made on every bind, so a recycled row always shows the thumbnails
        // of its current contact.
        final ThumbnailGridAdapter gridAdapter = new ThumbnailGridAdapter(photos, imageCallback);
        holder.gridView.setAdapter(gridAdapter);

        // Reference comparison against the sentinel instance, not equals.
        if (user != FlickrPlugin.ANONYMOUS_USER) {
            holder.userIconView.setVisibility(View.VISIBLE);

            final Bitmap bitmap = cache.resolveBitmap(user.getBuddyIconUrl(), BitmapCache.LoadMode.ASYNCHRONOUS,
                    null, imageCallback);
            IconHelper.setImage(holder.userIconView, bitmap);
            holder.userNameView.setText(user.getUsername());
            // The date line is the time since the selected photo was posted, not the user's newest
            // photo.
            holder.dateView.setText(TimeAgoFormatter.formatTimeAgo(photo.getDatePosted()));

        } else {
            holder.userIconView.setVisibility(View.INVISIBLE);
            holder.userNameView.setText(R.string.flickr_interesting_photos);
            holder.dateView.setText(mContext.getString(R.string.flickr_author) + ": " + photo.getOwner().getUsername());
        }

        final Bitmap bitmap = cache.resolveBitmap(photo.getLargeUrl(), BitmapCache.LoadMode.ASYNCHRONOUS,
                null, imageCallback);
        IconHelper.setImage(holder.currentImageView, bitmap);

        // Listeners are re-bound on each call, so recycled views act on the photo and row they now
        // show.
        convertView.setOnClickListener(new PhotoClickListener(this, photo));

        // The listener gets the row's current index, so GridItemClickListener skips clicks on the
        // thumbnail already shown.
        holder.gridView.setOnItemClickListener(new GridItemClickListener(this, currentPosition, position));

        return convertView;
    }

    @Override
    public boolean isEmpty() {
        return userPhotos == null || userPhotos.isEmpty();
    }

    static class ThumbnailGridAdapter extends BaseAdapter {

        private final com.googlecode.flickrjandroid.photos.PhotoList photos;
        private final BitmapCache.BitmapCallback imageCallback;

        public ThumbnailGridAdapter(com.googlecode.flickrjandroid.photos.PhotoList photos, BitmapCache.BitmapCallback imageCallback) {
            this.photos = photos;
            this.imageCallback = imageCallback;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            // The grid's item is just its position, and getView reads the photo from the list
            // itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private static class ThumbnailHolder {
            public ImageView image;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThumbnailHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ct_flickr_gridview_item, parent, false);
                holder = new ThumbnailHolder();
                convertView.setTag(holder);
                holder.image = (ImageView) convertView.findViewById(R.id.flickr_image_id);
            } else {
                holder = (ThumbnailHolder) convertView.getTag();
            }

            // The modulo keeps the index inside the list for any position the grid asks for.
            final com.googlecode.flickrjandroid.photos.Photo photo = photos.get(position % photos.size());

            final BitmapCache cache = BitmapCache.getInstance();
            final Bitmap bitmap = cache.resolveBitmap(photo.getSmallSquareUrl(),
                    BitmapCache.LoadMode.ASYNCHRONOUS, null, imageCallback);
            IconHelper.setImage(holder.image, bitmap);

            return convertView;
        }

    }

    private static class ItemViewHolder {
        public GridView gridView;
        public TextView userNameView;
        public TextView dateView;
        public ImageView userIconView;
        public ImageView currentImageView;
    }

}
