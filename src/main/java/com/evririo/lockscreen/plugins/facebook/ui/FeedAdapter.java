/*
 * Binds a list of feed posts to rows in the lock screen feed. Each row is reused or inflated,
 * given a background that alternates by position, and has each text field shown or hidden
 * depending on whether the post has a value. The author picture and post images are requested
 * asynchronously from the shared BitmapCache, with AdapterRefreshListener as the callback.
 * Selecting a row goes through FeedItemClickListener.
 */
package com.evririo.lockscreen.plugins.facebook.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.facebook.FacebookPlugin;
import com.evririo.lockscreen.plugins.facebook.data.FeedLoader;
import com.evririo.lockscreen.plugins.facebook.imagecache.AdapterRefreshListener;
import com.evririo.lockscreen.plugins.facebook.imagecache.BitmapCache;
import com.evririo.lockscreen.plugins.facebook.imagecache.FacebookUtils;
import com.evririo.lockscreen.ui.util.IconHelper;
import com.evririo.lockscreen.ui.viewWithTouch.ChildLinearLayout;
import com.evririo.lockscreen.utils.AppUtils;

import java.util.List;

public class FeedAdapter extends ArrayAdapter<FeedLoader.Post> {


	private final LayoutInflater inflater;
	private final Typeface typeface;

	/**
	 * One callback instance is shared by every bitmap request from this adapter, whichever row
	 * made it.
	 */
	private final BitmapCache.BitmapCallback imageListener = new AdapterRefreshListener(this);

	final FacebookPlugin plugin;

	public FeedAdapter(final Context context, final FacebookPlugin plugin,
						final List<FeedLoader.Post> items) {
		super(context, 0, items);
		typeface = AppUtils.getTypefaceRes(getContext(), R.string.proxima_regular);
		inflater = LayoutInflater.from(context);
		this.plugin = plugin;
	}

	private void setTextOrHide(TextView view, String text, boolean visible) {
		if (visible) {
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		} else {
			view.setVisibility(View.GONE);
		}
	}


	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {

		// A recycled row is reused as it is, so every view in it must be reset below; a new row is
		// inflated without a parent.
		final View view = convertView != null ? convertView :
							inflater.inflate(R.layout.ct_feed_simple_layout, null);
		final FeedLoader.Post post = getItem(position);

		// The assert only runs logCaller when assertions are enabled, so otherwise the logging
		// costs nothing.
		assert AppUtils.logCaller("message=%s position=%s convertView=%s", post, position, view);

		ChildLinearLayout itemLayout = (ChildLinearLayout)view.findViewById(R.id.feed_simple_layout);
		ImageView authorPicView = (ImageView)view.findViewById(R.id.feed_author_pic);
		TextView authorNameView = (TextView)view.findViewById(R.id.feed_author_name);
		authorNameView.setTypeface(typeface);
		TextView commentsView = (TextView)view.findViewById(R.id.feed_simple_comments);
		commentsView.setTypeface(typeface);
		TextView likesView = (TextView)view.findViewById(R.id.feed_simple_likes);
		likesView.setTypeface(typeface);
		TextView timestampView = (TextView)view.findViewById(R.id.feed_simple_timestamp);
		timestampView.setTypeface(typeface);
		TextView messageView = (TextView)view.findViewById(R.id.feed_simple_message);
		messageView.setTypeface(typeface);

		// Even positions use the first list drawable and odd positions the second, so rows 0, 2
		// and 4 share one look.
		itemLayout.setBackgroundDrawable(getContext().getResources().
							getDrawable(position % 2 == 0 ?
												R.drawable.ct_facebook_list_1 :
												R.drawable.ct_facebook_list_2
							));

		// createdTime is multiplied by 1000 before formatting, so 1500 becomes 1500000; a value of
		// 0 or less hides the timestamp instead.
		setTextOrHide(timestampView, FacebookUtils.formatTimestamp(post.createdTime * 1000L),
							post.createdTime > 0L);
		setTextOrHide(messageView, post.message, post.message != null);
		setTextOrHide(authorNameView, post.userName, post.userName != null);
		setTextOrHide(commentsView, String.valueOf(post.commentCount), post.commentCount > 0);
		setTextOrHide(likesView, String.valueOf(post.likeCount), post.likeCount > 0);


		// The author picture is requested at 100 by 100, and whatever the cache returns now is
		// passed straight to IconHelper.
		String url = FacebookUtils.buildPictureUrl(post.userId, getContext(), 100, 100);
		final Bitmap userImageBitmap = BitmapCache.getInstance().resolveBitmap(url,
							BitmapCache.LoadMode.ASYNCHRONOUS, null, imageListener);
		IconHelper.setImage(authorPicView, userImageBitmap);


		final LinearLayout images = (LinearLayout)view.findViewById(R.id.feed_simple_images_container);

		// Image views left from a recycled row are removed first; otherwise a reused row would
		// keep the previous post's images.
		images.removeAllViews();

		if (post.imageUrls.size() >= 1) {
			images.setVisibility(View.VISIBLE);

			for (String imgUrl : post.imageUrls) {
				ImageView img = (ImageView)LayoutInflater.from(getContext()).inflate(
										R.layout.ct_feed_simple_image, images, false);
				images.addView(img);

				final Bitmap bitmap = BitmapCache.getInstance().resolveBitmap(imgUrl,
									BitmapCache.LoadMode.ASYNCHRONOUS, null, imageListener);
				IconHelper.setImage(img, bitmap);
			}
		} else {
			images.setVisibility(View.GONE);
		}


		// A new listener is set each time a row is bound, so a recycled row selects the post it
		// now shows and not the one it showed before.
		itemLayout.getGestureController().setSelectionListener(
							new FeedItemClickListener(this, post));

		return view;
	}

}
