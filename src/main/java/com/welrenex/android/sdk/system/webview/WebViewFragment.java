/*
 * Fragment that creates a fresh WebView as its view, destroys it when the fragment is destroyed,
 * and passes pause and resume through to it.
 */
package com.welrenex.android.sdk.system.webview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class WebViewFragment extends Fragment {
	private WebView webView;
	private boolean webViewCreated;

	public WebView getWebView() {
		// Returns null between onDestroyView and the next onCreateView, even though the WebView
		// object lives on until onDestroy.
		return webViewCreated ? webView : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When the view is recreated, the previous WebView is destroyed before being replaced.
		if (webView != null) {
			webView.destroy();
		}
		webView = new WebView(getActivity());
		webViewCreated = true;
		return webView;
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		webViewCreated = false;
		super.onDestroyView();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		// The WebView resumes before the fragment's own resume, and pauses after the fragment's
		// pause.
		webView.onResume();
		super.onResume();
	}
}
