/*
 * Downloads the partner configuration on a background thread and hands it to PartnerConfigManager.
 * It runs on the thread that PartnerConfigManager.refreshConfigAsync starts, so it relies on the
 * static context that the manager's constructor set earlier. It caches the raw body under the
 * preference key the constructor reads at startup, then merges the parsed partners into the shared
 * map.
 */
package com.seldedex.search.config;

import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evririo.lockscreen.customization.CustomizationManager;
import com.seldedex.lockscreen.R;
import com.seldedex.rest.RestClient;
import com.seldedex.rest.RestResponse;

import java.io.IOException;

import org.json.JSONException;

final class ConfigFetchTask implements Runnable {
    @Override
    public void run() {
        RestClient restClient = new RestClient(PartnerConfigManager.context);
        RestResponse response;
        try {
            Log.d(PartnerConfigManager.logTag, "=> Looking up Config from Server");
            String searchRootUrl = "https://apps.config-server.example/search-widget/url/search?version=3";

            // This is non-zero only when the app is built debuggable, which points the request at
            // the development server before the customization override is applied.
            int isDebuggable =  (PartnerConfigManager.context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
            if (isDebuggable != 0) {
                searchRootUrl = "https://apps.dev.config-server.example/search-widget/url/search?version=3";
            }
            // The customization parameter named config_server_url_param_name overrides the server.
            searchRootUrl = CustomizationManager.getInstance(PartnerConfigManager.context).resolveString(
                    PartnerConfigManager.context.getString(R.string.config_server_url_param_name), searchRootUrl);
            Log.d(PartnerConfigManager.logTag, "=> Getting config from " + searchRootUrl);
            response = restClient.get(searchRootUrl);
            // The body is cached before it is parsed, so the next constructor run starts from this
            // response even if loadPartners stops partway through it.
            PreferenceManager.getDefaultSharedPreferences(PartnerConfigManager.context).edit().putString("last_web_response", response.getBody().toString()).apply();
            PartnerConfigManager.loadPartners(response.getBody());
        } catch (JSONException|IOException e){
            Log.e(PartnerConfigManager.logTag, "=> Config fetch failed", e);
        }
    }
}
