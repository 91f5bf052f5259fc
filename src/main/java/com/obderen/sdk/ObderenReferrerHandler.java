package com.obderen.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obderen.core.SdkParameters;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Install referrer report: posts the referrer, package name and advertising id as a form to the
 * SDK's install tracking URL. The post runs on its own thread, after the advertising id lookup.
 */
public class ObderenReferrerHandler extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final Context appContext = context.getApplicationContext();
		final String referrer = intent.getStringExtra("referrer");
		new Thread(new Runnable() {
			@Override
			public void run() {
				reportInstall(appContext, referrer);
			}
		}).start();
	}

	static void reportInstall(Context context, String referrer) {
		ObderenSdk sdk = ObderenSdk.getInstance(context);
		sdk.initUsageTracking(context);
		SdkParameters params = new ParameterBuilder().buildParams(context, referrer);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(sdk.getInstallTrackingUrl()).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(params.toQuery().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			ObderenLog.info("obderen.ReferrerHandler", "Install referrer sent, status " + connection.getResponseCode());
		} catch (Exception e) {
			ObderenLog.errorWithException("obderen.ReferrerHandler", "Install referrer could not be sent", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
