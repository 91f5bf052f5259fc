package com.evririo.lockscreen.customization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evririo.lockscreen.plugins.search.provider.SearchProviderServerResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * On a configuration change, fetches the icons it names: the logo (parameter logourl) and the
 * search providers (parameter providers, a JSON array).
 */
public class IconFetcherBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"action_config_changed".equalsIgnoreCase(intent.getAction())) {
			return;
		}
		final String logoUrl = intent.getStringExtra("logourl");
		if (!TextUtils.isEmpty(logoUrl)) {
			context.startService(new Intent(context, IconFetcherIntentService.class).putExtra("logourl", logoUrl));
		}
		final String providers = intent.getStringExtra("providers");
		if (!TextUtils.isEmpty(providers)) {
			final SearchProviderServerResponse[] list = new Gson().fromJson(providers, SearchProviderServerResponse[].class);
			context.startService(new Intent(context, SearchProviderIntentService.class)
					.putParcelableArrayListExtra("providers", new ArrayList<SearchProviderServerResponse>(Arrays.asList(list))));
		}
	}
}
