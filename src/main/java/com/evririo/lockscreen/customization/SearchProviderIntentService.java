/*
 * Takes the "providers" list from the intent and, if it has entries and the first one has a
 * non-empty search URL and title, loads that provider's icon and inner icon. It then stores the
 * provider as the selected search provider and saves the plugin state for the app's unused plugin.
 * An empty or missing list only logs a warning.
 */
package com.evririo.lockscreen.customization;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.plugins.search.SearchIconLoader;
import com.evririo.lockscreen.plugins.search.SearchProviderSettings;
import com.evririo.lockscreen.plugins.search.provider.SearchProviderServerResponse;
import com.evririo.lockscreen.settings.PluginSettingActivity;

import java.util.List;

/**
 * IntentService for fetching selected provider details, such as icons.
 */
public class SearchProviderIntentService extends IntentService {

	/**
	 * Constructor.
	 */
	public SearchProviderIntentService() {
		super("SearchProviderIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		@SuppressWarnings("unchecked")
		List<SearchProviderServerResponse> providers = intent.getParcelableArrayListExtra("providers");
		if ((providers != null) && (providers.size() != 0)) {
			// Only the first provider is used; any later entries are ignored.
			SearchProviderServerResponse provider = providers.get(0); 
			// A provider with no search URL or title is skipped without logging the warning that
			// an empty list gets.
			if ((provider.getSearchUrl() != null) && (provider.getSearchUrl().length() != 0) &&
				(provider.getTitle() != null) && (provider.getTitle().length() != 0)) {
				Log.d("SearchProviderIntentService", "Getting bitmap from uri: " + provider.getIconUrl());
				SearchIconLoader.loadIcon(this, provider);
				Log.d("SearchProviderIntentService", "Getting inner bitmap from uri: " +
								provider.getInnerIconUrl());
				SearchIconLoader.loadInnerIcon(this, provider);
				SearchProviderSettings.setProvider(this, provider);
				PluginSettingActivity.savePluginState(this, LockscreenApp.getInstance().getUnusedPlugin(), true, false);
			}
		}
		else
			Log.w("SearchProviderIntentService", "*** provider list is empty or null!");
	}

}
