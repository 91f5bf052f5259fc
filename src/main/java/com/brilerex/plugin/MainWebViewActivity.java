package com.brilerex.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.coupon.CouponRequestParams;
import com.brilerex.plugin.network.NetworkChecker;
import com.brilerex.plugin.jsbridge.ContextHolder;
import com.brilerex.plugin.jsbridge.ReleasableContextHolder;
import com.brilerex.plugin.jsbridge.SmsConstants;
import com.brilerex.plugin.urls.NetworkUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class MainWebViewActivity extends Activity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

	private final int loadingDialogId = 1;
	private final int errorDialogId = 2;
	private MenuState menuState = null;
	private static boolean resumed;
	/**
	 * Used for enabling/disabling stuff in the UI
	 */
	private boolean paused;
	private AlertDialog errorDialog;
	private ProgressDialog loadingDialog;
	private ReleasableContextHolder browserBridge;
	private WebView webView;
	private PowerManager.WakeLock wakeLock;
	// Intended to hold the URL of incoming intent
	String url = null;
	private BroadcastReceiver shutDownReceiver = new ShutDownReceiver(this);

	/**
	 * Checks if the given URL is used for launching an external resource and
	 * closes the plugin accordingly
	 *
	 * @param urlString the received URL
	 */
	/* package */void handleExternalUrl(String urlString) {
		if (urlString != null && (urlString.startsWith("market") || urlString.startsWith("external"))) {
			if (urlString.startsWith("external")) {
				urlString = urlString.replaceFirst("external(.*)", "http$1");
			}
			Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(urlString));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
		}
	}

	/**
	 * Gets the URL to open from the given {@link Intent} and stores it in
	 * {@link #url}. If unsuccessful finishes the activity.
	 *
	 * @param inputIntent the {@link Intent} to get the URL from
	 * @return The extracted URL, the previously stored one if the intent has no extras, or null
	 */
	private String extractUrl(Intent inputIntent) {
		Bundle bundle = inputIntent.getExtras();
		if (bundle != null) {
			String urlParamName = getResources().getString(R.string.msg_action_url_param_name);
			url = bundle.getString(urlParamName);
			if (url == null) {
				url = getIntent().getDataString();
				if (url == null) {
					Log.e("MainWebViewActivity", "Did not get any URL!!!\n\n\n*************************\nClosing Activity.\n***************************\n\n\n");
					finish();
				}
			}
		}
		return url;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		webView = new WebView(MainWebViewActivity.this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ViewGroup mainLayout = (ViewGroup) findViewById(R.id.main_web_view_layout);
		mainLayout.addView(webView);
		menuState = new MenuState();
		browserBridge = new ReleasableContextHolder(this);
		//init
		ProgressWebViewClient webViewClient = new ProgressWebViewClient();
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebViewClient(webViewClient);
		ProgressChromeClient progressChromeClient = new ProgressChromeClient(webViewClient);
		webView.setWebChromeClient(progressChromeClient);

		//setup webView java bridges
		webView.addJavascriptInterface(new ContextHolder(this), "BookmarkAlert");
		webView.addJavascriptInterface(new SmsConstants(), "SMSSender");
		webView.addJavascriptInterface(browserBridge, "externalBrowser");
		webView.addJavascriptInterface(menuState, "menuEnabler");

		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	/**
	 * Start the default (defined by the OS) browser application with the
	 * specified URL (also defined by the OS, most of the time)
	 *
	 * @param url The url to open
	 */
	private void openUri(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

	/**
	 * Action handler for "Open external Browser" menu item
	 */
	private void openInExternalBrowser() {
		String url = menuState.getUrl();
		openUri(url);
	}

	/**
	 * Action handler for "Refresh" menu item
	 */
	private void reloadPage() {
		webView.reload();
	}

	public void showNoNetworkDialog() {
		if (!resumed) {
			// We're gone!
			return;
		}
		final Resources res = getResources();
		final String title = res.getString(R.string.ls_no_network_connection_title);
		final String message = res.getString(R.string.ls_no_network_connection_message);
		final String dismissButtonText = res.getString(R.string.ls_no_network_connection_dismiss_button_label);
		final String settingsButtonText = res.getString(R.string.ls_no_network_connection_settings_button_label);
		AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
		mDialogBuilder.setTitle(title);
		mDialogBuilder.setMessage(message);
		mDialogBuilder.setNegativeButton(dismissButtonText, new NegativeClickListener(this));
		mDialogBuilder.setPositiveButton(settingsButtonText, new WirelessSettingsListener(this));
		AlertDialog alertDialog = mDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onBackPressed() {
		Log.w("MainWebViewActivity", "mMainWebView.canGoBack(): " + webView.canGoBack());
		if (webView != null && webView.canGoBack()) {
			webView.clearCache(false);
			webView.clearHistory();
			webView.loadUrl(url);
		} else {
			finish();
		}
	}

	public void onCancel(DialogInterface dialog) {
		Log.w("MainWebViewActivity", "onCancel was called with dialog: " + dialog);
		onBackPressed();
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ct_livescreen_main_web_view);
		PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = manager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.getClass().getName());
		setupWebView();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int, android.os.Bundle)
	 */
	@Override
	protected Dialog onCreateDialog(final int id, Bundle args) {
		Dialog dialog = null;
		loadingDialog = null;
		errorDialog = null;
		switch (id) {
			case loadingDialogId:
				loadingDialog = new LoadingDialog(this, this);
				loadingDialog.setMessage(getResources().getString(R.string.ls_loading_screen_text));
				loadingDialog.setCancelable(false);
				loadingDialog.setOnCancelListener(this);
				wakeLock.acquire();
				wakeLock.setReferenceCounted(false);
				Log.d("MainWebViewActivity", "Starting loading dialog, disable screen off");
				dialog = loadingDialog;
				break;
			case errorDialogId:
				errorDialog = new ErrorDialog(this, this);
				final String buttonText = getResources().getString(R.string.ls_web_error_button_label);
				errorDialog.setButton(buttonText, this);
				errorDialog.setCancelable(false);
				errorDialog.setOnCancelListener(this);
				errorDialog.setIcon(R.drawable.ct_app_icon);
				errorDialog.setTitle(getString(R.string.ls_web_error_title));
				errorDialog.setMessage(args != null ? args.getString("error_message") : "");
				dialog = errorDialog;
				break;
			default:
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.layout.ct_livescreen_app_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		Log.d("MainWebViewActivity", "onDestroy()");
		super.onDestroy();
		ViewGroup mainLayout = (ViewGroup) findViewById(R.id.main_web_view_layout);
		mainLayout.removeAllViews();
		webView.destroy();
		//Clear webView refs
		menuState = null;
		if (browserBridge != null) {
			browserBridge.clear();
			browserBridge = null;
		}
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		if (item.getItemId() == R.id.menu_refresh) {
			reloadPage();
		} else if (item.getItemId() == R.id.menu_settings) {
			// Start the settings
			Intent settingsIntent = new Intent(this, DataConnectionsSettingsActivity.class);
			settingsIntent.putExtra(getResources().getString(R.string.is_need_to_remove_prefs_key), true);
			startActivity(settingsIntent);
		} else if (item.getItemId() == R.id.menu_openExternalBrowser) {
			openInExternalBrowser();
		} else {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	protected void onPause() {
		Log.d("MainWebViewActivity", "onPause() was called");
		super.onPause();
		resumed = false;
		paused = true;
		unregisterReceiver(shutDownReceiver);

	}

	@Override
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog, android.os.Bundle)
	 */
	protected void onPrepareDialog(final int id, final Dialog dialog, final Bundle args) {
		switch (id) {
			case errorDialogId:
				((AlertDialog) dialog).setMessage(args != null ? args.getString("error_message") : String.format(getString(R.string.ls_web_error_msg), 99));
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.menu_openExternalBrowser).setVisible(menuState.menuEnabled);
		return true;
	}

	protected void onResume() {
		resumed = true;
		paused = false;
		super.onResume();
		// Get notified if this activity should shut down
		final Resources res = getResources();
		registerReceiver(shutDownReceiver, new IntentFilter(res.getString(R.string.action_shut_down_web_activity)));
		// Extract the URL
		url = extractUrl(getIntent());
		if (url != null) {
			url = url.replaceFirst("(.*?)://(.*)", "http://$2");
			final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			CouponRequestParams.addMccMnc(tm, params);
			CouponRequestParams.addLocation(params, this);
			CouponRequestParams.addCellInfo(tm, params);
			CouponRequestParams.addLocale(params);

			final Uri.Builder builder = Uri.parse(url).buildUpon();
			for (NameValuePair param : params) {
				builder.appendQueryParameter(param.getName(), param.getValue());
			}
			url = builder.build().toString();
			Log.d("MainWebViewActivity", "Loading " + url);
		}
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		url = (url == null) ? NetworkUtils.buildLaunchMessageUrl(this, version) : url;
		boolean networkAvailable = NetworkChecker.getInstance().isNetworkAvailable(this);
		if (networkAvailable) {
			webView.loadUrl(url);
		} else {
			showNoNetworkDialog();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Extract the URL
		url = extractUrl(getIntent());
		// Check if the URL was a market/external one
		handleExternalUrl(url);
	}

	@Override
	protected void onStop() {
		Log.d("MainWebViewActivity", "onStop() was called");
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}
		super.onStop();
	}

	private class MenuState {
		private String url = null;
		private boolean menuEnabled = false;

		MenuState() {
			url = null;
		}

		public String getUrl() {
			return url;
		}

		/**
		 * Called by the page as menuEnabler.enableMenu(url): shows "Open in external browser" for
		 * that url.
		 */
		@JavascriptInterface
		public void enableMenu(String url) {
			this.url = url;
			menuEnabled = true;
		}

		@JavascriptInterface
		public void disableMenu() {
			url = null;
			menuEnabled = false;
		}
	}

	private interface ProgressListener {
		void onProgress(final int newProgress);
	}

	class ProgressWebViewClient extends WebViewClient implements ProgressListener {

		boolean loading = true;
		private int errorCode = 0;
		private Handler timeoutHandler = null;
		private Runnable timeoutRunnable = null;
		private int newProgress = 0;

		/**
		 * Cancel polling timer (used to detect error in loading a page) if no error detected
		 */
		private void cancelTimeout() {
			if (timeoutHandler != null) {
				timeoutHandler.removeCallbacksAndMessages(null);
				timeoutHandler = null;
			}
		}

		public void onProgress(final int newProgress) {
			this.newProgress = newProgress;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			cancelTimeout();
			if (loadingDialog != null && loadingDialog.isShowing()) {
				dismissDialog(loadingDialogId);
				Log.d("MainWebViewActivity", "Dismiss loading dialog release screen wake lock");
			}
			if (errorCode != 0 || newProgress < 25)
				Log.w("MainWebViewActivity", "errorCode: " + errorCode + "  newProgress: " + newProgress);
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (paused) {
				return;
			}
			// Show dialog that's meant to be cancelled
			showDialog(loadingDialogId);
			timeoutHandler = new Handler();
			timeoutRunnable = new TimeoutResetTask(this);
			timeoutHandler.postDelayed(timeoutRunnable, 1000 * 20);
			timeoutHandler.postDelayed(new PollingRunnable(), 3 * 100);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			webView.stopLoading();
			this.errorCode = errorCode;
			loading = false;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// If the URL was a market/external one
			if (url.startsWith("market") || url.startsWith("external")) {
				handleExternalUrl(url);
			} else {
				if (url.startsWith("coupon")) {
					url = url.replaceFirst("coupon(.*)", "http$1");
				}
				view.loadUrl(url);
			}
			return true;
		}

		/**
		 * @see MainWebViewActivity.ProgressListener#onProgress(int)
		 */
		private class PollingRunnable implements Runnable {
			public void run() {
				if (!loading || newProgress >= 25) {
					cancelTimeout();
				} else {
					ProgressWebViewClient.this.timeoutHandler.postDelayed(new PollingRunnable(), 3 * 100);
				}
			}
		}

	}

	private class ProgressChromeClient extends WebChromeClient {

		private ProgressListener mListener;

		public ProgressChromeClient(ProgressListener listener) {
			mListener = listener;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (view == webView) {
				mListener.onProgress(newProgress);
			}
		}
	}

}
