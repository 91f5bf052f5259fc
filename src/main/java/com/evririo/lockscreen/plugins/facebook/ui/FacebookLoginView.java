/*
 * Placeholder screen built the same way as the install screen, with the login image and login
 * strings. Selecting it goes through LoginClickListener, which calls unlock(0) on the plugin
 * stored here.
 */
package com.evririo.lockscreen.plugins.facebook.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.facebook.FacebookPlugin;
import com.evririo.lockscreen.ui.slider.PlaceholderScreen;

public class FacebookLoginView extends PlaceholderScreen {

	FacebookPlugin plugin;

	public FacebookLoginView(final Context context, final FacebookPlugin plugin, final LockerActivity.LayoutMode layoutMode) {
		super(context, false);
		setup(context, plugin, layoutMode);

	}

	private void setup(final Context context, final FacebookPlugin plugin, final LockerActivity.LayoutMode layoutMode) {
		// The install layout is reused; only the image resource, the text and the click listener
		// differ from the install screen.
		view = View.inflate(context, R.layout.ct_facebook_install, null);
		this.plugin = plugin;
		findTextView(R.id.fd_title);
		final ImageView image = (ImageView)view.findViewById(R.id.fd_image);
		image.setImageResource(R.drawable.ct_facebook_loginacc);
		TextView fdTitle = (TextView)view.findViewById(R.id.fd_title);

		fdTitle.setTextColor(Color.WHITE);
		// Carousel mode has its own string; every other layout mode uses the slider text.
		if (LockerActivity.LayoutMode.Carousel == layoutMode ) {
			setText(getContext().getString(R.string.ds_fb_login_carousel));
		} else {
			setText(getContext().getString(R.string.ds_fb_login_slider));
		}
		setClickListener(new LoginClickListener(this));
	}
}
