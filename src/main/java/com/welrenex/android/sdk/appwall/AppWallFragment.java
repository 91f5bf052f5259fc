/*
 * Fragment that shows the app wall page in the WebView it inherits, layered inside a black
 * FrameLayout with a "not available" message and a centred spinner. onViewCreated builds those
 * views and attaches both web clients. It then picks a source: the "url" argument, else
 * "prefetchedUrl", else a background AppWallLoadTask. loadContent either loads url or, when url is
 * null, shows the message and hides the spinner.
 */
package com.welrenex.android.sdk.appwall;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrenex.android.sdk.system.webview.WebViewFragment;

public class AppWallFragment extends WebViewFragment {
	private static String TAG = "AppWallAd";
	ProgressBar progressBar;
	String url;
	/**
	 * Passed as the request id to fetchAppWall when the arguments carry no "funnelId".
	 */
	String funnelId = "NotAvailable";
	TextView messageView;
	private boolean loaded = false;
	AppWallManager manager = new AppWallManager();

	/**
	 * Called directly for an argument URL, or later on the UI thread through LoadContentRunnable
	 * after a fetch; by then a null url means the fetch gave no usable URL.
	 */
	final void loadContent() {

		if (url != null) {
			getWebView().loadUrl(url);
			if (!loaded) {
				loaded = true;
			}
		} else {
			if (messageView != null) {
				messageView.setVisibility(View.VISIBLE);
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.INVISIBLE);
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup animatedWindow, Bundle savedInstanceState) {
		super.onCreateView(inflater, animatedWindow, savedInstanceState);

		// Paints the host container black too, so no white shows before the page appears.
		animatedWindow.setBackgroundColor(Color.BLACK);

		FrameLayout frame = new FrameLayout(getActivity());
		frame.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		frame.setBackgroundColor(Color.BLACK);

		return frame;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getWebView().setLayoutParams(
				new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		// Stays hidden until AppWallWebViewClient.onPageFinished shows it, so only the spinner is
		// seen while loading.
		getWebView().setVisibility(View.INVISIBLE);
		getWebView().setBackgroundColor(Color.TRANSPARENT);

		progressBar = new ProgressBar(getActivity());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		progressBar.setLayoutParams(params);
		progressBar.setIndeterminate(true);
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.rgb(9, 178, 255));
		shape.setCornerRadius(30);
		shape.setStroke(0, Color.WHITE);

		TextView text = new TextView(getActivity());
		text.setText("This feature\nis currently\nnot available");
		text.setVisibility(View.INVISIBLE);
		text.setBackgroundDrawable(shape);
		text.setGravity(Gravity.CENTER);
		text.setPadding(10, 10, 10, 10);
		text.setTextColor(Color.WHITE);

		// Fixed 350 by 250 pixel box, centred in the frame.
		FrameLayout.LayoutParams messageParams = new FrameLayout.LayoutParams(350, 250);
		messageParams.gravity = Gravity.CENTER;
		text.setLayoutParams(messageParams);
		messageView = text;

		ViewGroup animatedWindow = (ViewGroup) view;

		// The order of adds sets the stacking: WebView at the bottom, then the message, then the
		// spinner on top.
		animatedWindow.addView(getWebView());
		animatedWindow.addView(messageView);
		animatedWindow.addView(progressBar);

		getWebView().setWebViewClient(new AppWallWebViewClient(this));
		getWebView().getSettings().setJavaScriptEnabled(true);
		getWebView().setWebChromeClient(new AppWallChromeClient(this));

		if (getArguments() != null) {

			if (getArguments().containsKey("funnelId")) {
				funnelId = getArguments().getString("funnelId");
			}

			// A non-null "url" wins over "prefetchedUrl"; if both are missing or null, the fetch
			// uses the "appSection" argument, which may itself be null.
			if (getArguments().containsKey("url")
					&& getArguments().getString("url") != null) {
				url = getArguments().getString("url");
				loadContent();
			} else if (getArguments().containsKey("prefetchedUrl")
					&& getArguments().getString("prefetchedUrl") != null) {

				url = getArguments().getString("prefetchedUrl");
				loadContent();

			} else {
				AppWallLoadTask task = new AppWallLoadTask(this);
				task.execute(getArguments().getString("appSection"));
			}

		} else {
			// No arguments: fetch without an app section
			AppWallLoadTask task = new AppWallLoadTask(this);
			task.execute((String) null);
		}
	}
}
