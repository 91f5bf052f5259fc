/*
 * Runs a Twitter OAuth login inside a WebView and returns the outcome through setResult. onCreate
 * configures twitter4j with manifest keys and starts RequestTokenTask, which loads the
 * authorization page. LoginWebViewClient catches the callback redirect and starts AccessTokenTask
 * with the verifier; that task reads the requestToken field, so the first task must have
 * succeeded. The result is RESULT_OK with token and secret, RESULT_FIRST_USER with the exception
 * text, or RESULT_CANCELED on denial or dialog cancel.
 */
package com.evririo.lockscreen.plugins.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.utils.AppUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterLoginActivity extends Activity implements DialogInterface.OnCancelListener {

	private static final String TAG = TwitterLoginActivity.class.getSimpleName();

	private WebView webView;
	private ProgressDialog progressDialog;

	private Twitter mTwitter;
	/**
	 * Set only when RequestTokenTask succeeds, and needed together with the verifier to get the
	 * access token.
	 */
	private RequestToken requestToken;
	/**
	 * Kept so onResume can reattach the same client after onPause detached it.
	 */
	private LoginWebViewClient webViewClient;
	/**
	 * Both tasks are held so onPause can cancel them once the activity is finishing.
	 */
	private RequestTokenTask requestTokenTask;
	public AccessTokenTask accessTokenTask;

	private void finishWithError(final TwitterException ex) {
		// Only String.valueOf of the exception is returned, so a null exception arrives as the
		// text "null".
		setResult(RESULT_FIRST_USER, new Intent().putExtra("exception", String.valueOf(ex)));
		finish();
	}

	private void finishWithToken(final String accessToken, final String tokenSecret) {
		// Callers must read the extras under exactly these keys, "acessToken" and "tokenSecret".
		setResult(RESULT_OK, new Intent().putExtra("acessToken", accessToken).putExtra("tokenSecret", tokenSecret));
		finish();
	}

	/**
	 * Reached both when the user denies access and when the progress dialog is cancelled.
	 */
	public void onCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		onCancel();
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webView = new WebView(this);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(layoutParams);

		webView.getSettings().setJavaScriptEnabled(true);
		// Login credentials and form data are not stored by the WebView.
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);

		webViewClient = new LoginWebViewClient();

		setContentView(webView, layoutParams);

		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		// Back cancels the dialog and with it the whole login, while taps outside it do not.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(this);
		progressDialog.setMessage(getString(R.string.twitter_status_loading));

		mTwitter = new TwitterFactory().getInstance();
		// Consumer key and secret come from manifest meta-data and must be set before any token
		// request.
		Bundle meta = AppUtils.getMetaData(this);
		String consumerKey = meta.getString("com.evririo.lockscreen.twitterConsumerKey");
		String consumerSecret = meta.getString("com.evririo.lockscreen.twitterConsumerSecret");
		mTwitter.setOAuthConsumer(consumerKey, consumerSecret);

		requestTokenTask = new RequestTokenTask();
		// From Honeycomb on, plain execute() runs tasks one at a time on a shared thread, so the
		// pool executor keeps this request from queuing behind other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			requestTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			requestTokenTask.execute();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent restarts the flow by fetching a fresh request token.
		RequestTokenTask task = new RequestTokenTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	@Override
	protected void onPause() {
		// Detaching the client while paused stops redirect and page callbacks from acting off
		// screen.
		webView.setWebViewClient(null);
		webView.stopLoading();
		// Tasks are cancelled only when the activity is finishing, so a plain pause lets them
		// complete.
		if (isFinishing()) {
			if (requestTokenTask != null) {
				requestTokenTask.cancel(true);
			}
			if (accessTokenTask != null) {
				accessTokenTask.cancel(true);
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		webView.setWebViewClient(webViewClient);
		super.onResume();
	}

	private class LoginWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "WebView loading URL: " + url);
			super.onPageStarted(view, url, favicon);
			// The dialog is not shown while the activity is finishing, since its window may be
			// going away.
			if (!isFinishing()) {
				progressDialog.show();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Any load error ends the login, with the WebView's error description as the message.
			finishWithError(new TwitterException(description));
		}

		@SuppressLint("NewApi")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// The query may carry OAuth tokens, so it is left out of the log
			Log.d(TAG, "Redirect URL: " + Uri.parse(url).buildUpon().clearQuery().build());

			// Check if this url is our OAuth callback
			if (url.startsWith("com.evririo.lockscreen.plugins.twitter")) {
				// Matches the callback URL given to getOAuthRequestToken; returning true stops the
				// WebView from loading it.
				Uri uri = Uri.parse(url);

				// If user cancelled login
				if (!TextUtils.isEmpty(uri.getQueryParameter("denied"))) {
					onCancel();
					return true;
				}

				String verifier = uri.getQueryParameter("oauth_verifier");
				String oauthToken = uri.getQueryParameter("oauth_token");
				if (TextUtils.isEmpty(oauthToken) || TextUtils.isEmpty(verifier)) {
					finishWithError(new TwitterException("Responce dont contain tokens. Something wrong with api."));
				} else {
					accessTokenTask = new AccessTokenTask();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						accessTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, verifier);
					} else {
						accessTokenTask.execute(verifier);
					}
				}
				return true;
			}
			// Any other URL loads in the WebView as usual.
			return false;
		}
	}

	private final class RequestTokenTask extends AsyncTask<Void, Void, RequestToken> {
		/**
		 * A sentinel compared by identity, returned when the activity is finishing so that nothing
		 * happens afterwards; null instead means the request failed.
		 */
		private final RequestToken emptyToken = new RequestToken("", "");
		private TwitterException exception;

		@Override
		protected RequestToken doInBackground(Void... args) {
			RequestToken requestToken = null;
			try {
				requestToken = mTwitter.getOAuthRequestToken("com.evririo.lockscreen.plugins.twitter://callback");
			} catch (TwitterException ex) {
				exception = ex;
				ex.printStackTrace();
			}
			return isFinishing() ? emptyToken : requestToken;
		}

		protected void handleRequestToken(RequestToken requestToken) {
			if (progressDialog.isShowing() && !isFinishing()) {
				progressDialog.dismiss();
			}
			// A real token loads the authorization page, null reports the caught exception, and
			// the sentinel does nothing.
			if (requestToken != null && requestToken != emptyToken) {
				TwitterLoginActivity.this.requestToken = requestToken;
				if (!isFinishing()) {
					webView.loadUrl(TwitterLoginActivity.this.requestToken.getAuthorizationURL());
				}
			} else if (requestToken != emptyToken) {
				finishWithError(exception);

			}
		}

		@Override
		protected void onPostExecute(RequestToken result) {
			handleRequestToken(result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, so the dialog covers the network
			// call.
			progressDialog.show();
		}
	}

	private final class AccessTokenTask extends AsyncTask<String, Void, AccessToken> {

		/**
		 * Identity sentinel as in RequestTokenTask: it marks a finishing activity, while null
		 * marks failure.
		 */
		private final AccessToken emptyToken = new AccessToken("", "");
		private TwitterException exception;

		@Override
		protected AccessToken doInBackground(String... args) {
			String verifier = args[0];
			AccessToken accessToken = null;
			try {
				// Relies on the requestToken field set by the earlier task.
				accessToken = mTwitter.getOAuthAccessToken(requestToken, verifier);
			} catch (TwitterException ex) {
				exception = ex;
				ex.printStackTrace();
			}
			return isFinishing() ? emptyToken : accessToken;
		}

		protected void handleAccessToken(AccessToken result) {
			if (progressDialog.isShowing() && !isFinishing()) {
				progressDialog.dismiss();
			}
			// A real token finishes with RESULT_OK, null finishes with the error, and the sentinel
			// is ignored.
			if (result != null && result != emptyToken) {
				if (!isFinishing()) {
					finishWithToken(result.getToken(), result.getTokenSecret());
				}
			} else if (result != emptyToken) {
				finishWithError(exception);
			}
		}

		@Override
		protected void onPostExecute(AccessToken result) {
			handleAccessToken(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}
	}

}
