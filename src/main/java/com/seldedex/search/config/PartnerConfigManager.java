/*
 * Keeps a process-wide map from partner id to PartnerConfig and refreshes it from a remote server.
 * The first getInstance call builds the single instance, whose constructor fills the map from the
 * last cached server response, or from a built-in JSON default when nothing is cached. Every
 * getInstance call then checks a stored timestamp and, at most once per 24 hours by that stamp,
 * starts a ConfigFetchTask thread that downloads, caches and loads a newer response through
 * loadPartners. getConfig looks partners up either by an explicit id or by the device's
 * manufacturer and model.
 */
package com.seldedex.search.config;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.seldedex.device.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The constructor is private and the instance is created lazily under the class lock in
 * getInstance. The map and context are static and shared with ConfigFetchTask.
 */
public class PartnerConfigManager {

    /**
     * Set by the first getInstance call and never reset afterwards.
     */
    private static PartnerConfigManager instance = null;
    /**
     * Keyed by each entry's id field. It is created empty by the constructor and is only ever
     * added to or overwritten, never cleared, so ids dropped from a newer server response stay in
     * the map for the life of the process.
     */
    private static Map<String, PartnerConfig> partnerConfigs;
    /**
     * Package-private so ConfigFetchTask can reach it. It holds the application context chosen in
     * getInstance and stays null until the constructor runs.
     */
    static Context context;
    /**
     * Tag shared by every log call here and in ConfigFetchTask.
     */
    static final String logTag = PartnerConfigManager.class.getSimpleName();

    /**
     * Runs only once, from getInstance, while holding the class lock. It must set the static
     * context and create the map before calling loadPartners, which writes into that map.
     */
    private PartnerConfigManager(Context context) {
        PartnerConfigManager.context = context;
        PartnerConfigManager.partnerConfigs = new HashMap<String, PartnerConfig>();

        JSONObject configJson;

        String lastResponse;

        try {
            // Reads the body string that ConfigFetchTask stored after its last request that
            // returned without exception. Null means no such request has been stored yet.
            lastResponse = PreferenceManager.getDefaultSharedPreferences(context).getString("last_web_response", null);
            if (lastResponse != null) {
                Log.d(logTag, "=> Using JSON from Cache: " + lastResponse.toString());
                // A malformed cached string throws here and lands in the catch below, leaving the
                // map empty for this process. The built-in default is used only when nothing is
                // cached.
                configJson = new JSONObject(lastResponse);
            } else {
                // Built-in fallback used before any server response has been cached. It has the
                // shape loadPartners expects, a configJson object holding a partners array, and
                // writes its booleans as the strings "true" and "false". Keys other than
                // configJson are not read by loadPartners.
                JSONTokener defaultTokener = new JSONTokener("{\n" +
                        "    \"searchURL\": \"http://www1.search.ask.com/web?q=\",\n" +
                        "    \"configJson\": {\n" +
                        "        \"partners\": [\n" +
                        "            {\n" +
                        "                \"ocode\": \"APN11761\",\n" +
                        "                \"device_manufacturer\": \"Celkon\",\n" +
                        "                \"feature_branding\": \"false\",\n" +
                        "                \"feature_banner_onclick_url\": \"n/a\",\n" +
                        "                \"device_carrier\": \"AirTel\",\n" +
                        "                \"id\": \"Celkon-A354C\",\n" +
                        "                \"device_model\": \"A354C\",\n" +
                        "                \"id_type\": \"fingerprint\",\n" +
                        "                \"feature_lockscreen_branding\": \"false\",\n" +
                        "                \"name\": \"Celkon\",\n" +
                        "                \"feature_banner\": \"false\",\n" +
                        "                \"feature_banner_url\": \"n/a\",\n" +
                        "                \"ocode_lockscreen\": \"N/A\"\n" +
                        "            },\n" +
                        "            {\n" +
                        "                \"ocode\": \"APN11761\",\n" +
                        "                \"device_manufacturer\": \"Celkon\",\n" +
                        "                \"feature_branding\": \"false\",\n" +
                        "                \"feature_banner_onclick_url\": \"n/a\",\n" +
                        "                \"device_carrier\": \"AirTel\",\n" +
                        "                \"id\": \"Celkon-OCTA 510\",\n" +
                        "                \"device_model\": \"OCTA 510\",\n" +
                        "                \"id_type\": \"fingerprint\",\n" +
                        "                \"feature_lockscreen_branding\": \"false\",\n" +
                        "                \"name\": \"Celkon\",\n" +
                        "                \"feature_banner\": \"false\",\n" +
                        "                \"feature_banner_url\": \"n/a\",\n" +
                        "                \"ocode_lockscreen\": \"N/A\"\n" +
                        "            },\n" +
                        "            {\n" +
                        "                \"ocode\": \"APN11761\",\n" +
                        "                \"device_manufacturer\": \"Celkon\",\n" +
                        "                \"feature_branding\": \"false\",\n" +
                        "                \"feature_banner_onclick_url\": \"n/a\",\n" +
                        "                \"device_carrier\": \"AirTel\",\n" +
                        "                \"id\": \"Celkon-Q406\",\n" +
                        "                \"device_model\": \"Q406\",\n" +
                        "                \"id_type\": \"fingerprint\",\n" +
                        "                \"feature_lockscreen_branding\": \"false\",\n" +
                        "                \"name\": \"Celkon\",\n" +
                        "                \"feature_banner\": \"false\",\n" +
                        "                \"feature_banner_url\": \"n/a\",\n" +
                        "                \"ocode_lockscreen\": \"N/A\"\n" +
                        "            },\n" +
                        "            {\n" +
                        "                \"ocode\": \"APN11761\",\n" +
                        "                \"device_manufacturer\": \"Celkon\",\n" +
                        "                \"feature_branding\": \"false\",\n" +
                        "                \"feature_banner_onclick_url\": \"n/a\",\n" +
                        "                \"device_carrier\": \"AirTel\",\n" +
                        "                \"id\": \"Celkon-A353\",\n" +
                        "                \"device_model\": \"A353\",\n" +
                        "                \"id_type\": \"fingerprint\",\n" +
                        "                \"feature_lockscreen_branding\": \"false\",\n" +
                        "                \"name\": \"Celkon\",\n" +
                        "                \"feature_banner\": \"false\",\n" +
                        "                \"feature_banner_url\": \"n/a\",\n" +
                        "                \"ocode_lockscreen\": \"N/A\"\n" +
                        "            },\n" +
                        "            {\n" +
                        "                \"ocode\": \"APN11778\",\n" +
                        "                \"device_manufacturer\": \"alps\",\n" +
                        "                \"feature_branding\": \"true\",\n" +
                        "                \"feature_banner_onclick_url\": \"http://search.oem-partner.example/search/banner.php\",\n" +
                        "                \"device_carrier\": \"Placeholder\",\n" +
                        "                \"id\": \"alps-Mi541\",\n" +
                        "                \"device_model\": \"Mi541\",\n" +
                        "                \"id_type\": \"fingerprint\",\n" +
                        "                \"feature_lockscreen_branding\": \"true\",\n" +
                        "                \"name\": \"Nexian\",\n" +
                        "                \"feature_banner\": \"true\",\n" +
                        "                \"feature_banner_url\": \"http://search.oem-partner.example/search/banner.jpg\",\n" +
                        "                \"ocode_lockscreen\": \"APN11779\"\n" +
                        "            },\n" +
                        "            {\n" +
                        "                \"ocode\": \"APN11778\",\n" +
                        "                \"device_manufacturer\": \"alps\",\n" +
                        "                \"feature_branding\": \"true\",\n" +
                        "                \"feature_banner_onclick_url\": \"http://search.oem-partner.example/search/banner.php\",\n" +
                        "                \"device_carrier\": \"Placeholder\",\n" +
                        "                \"id\": \"alps-Mi438\",\n" +
                        "                \"device_model\": \"Mi438\",\n" +
                        "                \"id_type\": \"fingerprint\",\n" +
                        "                \"feature_lockscreen_branding\": \"true\",\n" +
                        "                \"name\": \"Nexian\",\n" +
                        "                \"feature_banner\": \"true\",\n" +
                        "                \"feature_banner_url\": \"http://search.oem-partner.example/search/banner.jpg\",\n" +
                        "                \"ocode_lockscreen\": \"APN11779\"\n" +
                        "            },\n" +
                        "            {\n" +
                        "                \"ocode\": \"APN11778\",\n" +
                        "                \"device_manufacturer\": \"alps\",\n" +
                        "                \"feature_branding\": \"true\",\n" +
                        "                \"feature_banner_onclick_url\": \"http://search.oem-partner.example/search/banner.php\",\n" +
                        "                \"device_carrier\": \"Placeholder\",\n" +
                        "                \"id\": \"alps-Mi438s\",\n" +
                        "                \"device_model\": \"Mi438s\",\n" +
                        "                \"id_type\": \"fingerprint\",\n" +
                        "                \"feature_lockscreen_branding\": \"true\",\n" +
                        "                \"name\": \"Nexian\",\n" +
                        "                \"feature_banner\": \"true\",\n" +
                        "                \"feature_banner_url\": \"http://search.oem-partner.example/search/banner.jpg\",\n" +
                        "                \"ocode_lockscreen\": \"APN11779\"\n" +
                        "            },\n" +
                        "            {\n" +
                        "                \"ocode\": \"APN11708\",\n" +
                        "                \"device_manufacturer\": \"n/a\",\n" +
                        "                \"feature_branding\": \"false\",\n" +
                        "                \"feature_banner_onclick_url\": \"n/a\",\n" +
                        "                \"device_carrier\": \"Placeholder\",\n" +
                        "                \"id\": \"000618\",\n" +
                        "                \"device_model\": \"Placeholder\",\n" +
                        "                \"id_type\": \"appattach\",\n" +
                        "                \"feature_lockscreen_branding\": \"false\",\n" +
                        "                \"name\": \"Appattach_Search_Test\",\n" +
                        "                \"feature_banner\": \"false\",\n" +
                        "                \"feature_banner_url\": \"n/a\",\n" +
                        "                \"ocode_lockscreen\": \"n/a\"\n" +
                        "            },\n" +
                        "            {\n" +
                        "                \"ocode\": \"n/a\",\n" +
                        "                \"device_manufacturer\": \"n/a\",\n" +
                        "                \"feature_branding\": \"false\",\n" +
                        "                \"feature_banner_onclick_url\": \"n/a\",\n" +
                        "                \"device_carrier\": \"Placeholder\",\n" +
                        "                \"id\": \"000617\",\n" +
                        "                \"device_model\": \"Placeholder\",\n" +
                        "                \"id_type\": \"appattach\",\n" +
                        "                \"feature_lockscreen_branding\": \"false\",\n" +
                        "                \"name\": \"Appattach_Lockscreen_Test\",\n" +
                        "                \"feature_banner\": \"false\",\n" +
                        "                \"feature_banner_url\": \"n/a\",\n" +
                        "                \"ocode_lockscreen\": \"APN11728\"\n" +
                        "            },\n" +
                        "            {\n" +
                        "                \"ocode\": \"APN11791\",\n" +
                        "                \"device_manufacturer\": \"n/a\",\n" +
                        "                \"feature_branding\": \"false\",\n" +
                        "                \"feature_banner_onclick_url\": \"n/a\",\n" +
                        "                \"device_carrier\": \"Placeholder\",\n" +
                        "                \"id\": \"clauncher_playstore\",\n" +
                        "                \"device_model\": \"Placeholder\",\n" +
                        "                \"id_type\": \"install_referrer\",\n" +
                        "                \"feature_lockscreen_branding\": \"false\",\n" +
                        "                \"name\": \"CLauncher\",\n" +
                        "                \"feature_banner\": \"false\",\n" +
                        "                \"feature_banner_url\": \"n/a\",\n" +
                        "                \"ocode_lockscreen\": \"n/a\"\n" +
                        "            }\n" +
                        "        ]\n" +
                        "    },\n" +
                        "    \"allSuggestionUrls\": {\n" +
                        "        \"de\": \"http://ssdemsp-m.eu.ask.com/solr/query?token=YOUR_SUGGEST_TOKEN&cid=apn&lang=de&of=json&q=\",\n" +
                        "        \"en\": \"http://ssmsp-m.ask.com/query?hi=0&num=5&q=\",\n" +
                        "        \"es\": \"http://ssesmsp-m.eu.ask.com/solr/query?token=YOUR_SUGGEST_TOKEN&cid=apn&lang=es&of=json&q=\",\n" +
                        "        \"ja\": \"http://ssjpmsp-m.ap.ask.com/solr/query?token=YOUR_SUGGEST_TOKEN&cid=apn&lang=jp&of=json&q=\",\n" +
                        "        \"pt\": \"http://ssbrmsp-m.ask.com/solr/query?token=YOUR_SUGGEST_TOKEN&cid=apn&lang=br&of=json&q=\"\n" +
                        "    }\n" +
                        "}");
                configJson = new JSONObject(defaultTokener);
            }
            // This is the same entry point ConfigFetchTask uses, so cached, default and freshly
            // fetched data all go through one parser.
            loadPartners(configJson);

        } catch (JSONException e) {
            Log.d(logTag, "Parse Exception");
        }
    }


    /**
     * Synchronized on the class, so concurrent first calls cannot build two instances. The refresh
     * check below runs on every call, not just the first, so any caller may be the one that starts
     * a background fetch.
     */
    public synchronized static PartnerConfigManager getInstance(Context context) {
        if (instance == null) {
            // Stores the application context rather than the caller's, so the static field never
            // holds an Activity or other shorter-lived context. The equals check only skips a
            // redundant lookup.
            if (context.equals(context.getApplicationContext())) {
                instance = new PartnerConfigManager(context);
            } else {
                instance = new PartnerConfigManager(context.getApplicationContext());
            }
        }
        // Defaults to 0 when the key is missing. On a fresh install, now minus 0 exceeds the
        // threshold, so the first call always triggers a fetch.
        long refreshTime = PreferenceManager.getDefaultSharedPreferences(PartnerConfigManager.context).getLong("last_refresh_time", 0);

        // refresh config only if more than 24 hours old
        long now = System.currentTimeMillis();
        // For example, a stamp written at 1,000,000 ms triggers a new fetch only once now passes
        // 87,400,000 ms. At exactly 87,400,000 the difference equals the threshold and nothing
        // happens.
        if (now - refreshTime > 86400000) {
            refreshConfigAsync();

            // The stamp is written as soon as the thread is started, not when the fetch finishes,
            // so a failed fetch waits the full period before the next attempt. Later calls see the
            // new stamp at once, because apply updates the in-memory preferences immediately, so
            // they do not start a second thread.
            PreferenceManager.getDefaultSharedPreferences(PartnerConfigManager.context).edit().putLong("last_refresh_time", System.currentTimeMillis()).apply();
        }

        return instance;
    }

    /**
     * Called from the constructor and from the ConfigFetchTask thread. Each entry must carry all
     * thirteen keys. A missing key or a non-boolean feature flag throws, and the catch-all stops
     * the loop there, so entries before the bad one stay loaded and those after it are skipped.
     */
    static void loadPartners(JSONObject configJson) {
        try {
            Log.d(logTag, "=> Config Json: " + configJson.toString());
            // Only configJson.partners is read. A body without that path throws before any entry
            // is stored, and the map keeps its previous contents.
            JSONArray arr = configJson.getJSONObject("configJson").getJSONArray("partners");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                String id = obj.getString("id");
                String oCode = obj.getString("ocode");
                // getBoolean accepts a real JSON boolean or the strings "true" and "false" in any
                // case, which is how the built-in default writes these flags.
                boolean featureBranding = obj.getBoolean("feature_branding");
                String deviceCarrier = obj.getString("device_carrier");
                String idType = obj.getString("id_type");
                String manufacturer = obj.getString("device_manufacturer");
                String model = obj.getString("device_model");
                String name = obj.getString("name");
                boolean featureBanner = obj.getBoolean("feature_banner");
                String featureBannerUrl = obj.getString("feature_banner_url");
                String featureBannerOnClickUrl = obj.getString("feature_banner_onclick_url");
                boolean featureLockscreenBranding = obj.getBoolean("feature_lockscreen_branding");
                String ocodeLockscreen = obj.getString("ocode_lockscreen");
                PartnerConfig partnerConfig = new PartnerConfig(id, idType, oCode, model, manufacturer, deviceCarrier, featureBranding, name, featureBanner, featureBannerUrl, featureBannerOnClickUrl, featureLockscreenBranding, ocodeLockscreen);
                Log.d(logTag, "=> Storing partner config " + partnerConfig.toString());
                // Duplicate ids overwrite: the last entry with a given id in the array wins, and
                // an id loaded earlier is replaced by the new entry.
                partnerConfigs.put(id, partnerConfig);
            }
        } catch (Exception e) {
            // catch all the exceptions
            Log.d(logTag, "Caught Exception " + e.getMessage());
        }
    }

    /**
     * Nothing joins or cancels this thread, and getInstance returns before the fetch completes.
     * Callers see the new partners only on lookups made after loadPartners finishes.
     */
    private static void refreshConfigAsync() {
        Thread t = new Thread(new ConfigFetchTask());
        t.start();
    }

    /**
     * Returns null when no entry has the requested key, so callers must handle that case.
     */
    public PartnerConfig getConfig(String targetId) {
        // TextUtils.isEmpty treats both null and an empty string as empty, so either one falls
        // back to the device-derived key.
        if (!TextUtils.isEmpty(targetId)) {
            Log.d(logTag, "Looking up config for " + targetId);
            return partnerConfigs.get(targetId);
        } else {
            // Builds a key in the same manufacturer-model form as the fingerprint-type ids; for
            // example, manufacturer "Maker" and model "M1" give "Maker-M1". The map lookup is
            // exact, so a difference in case or spacing finds nothing.
            String settingsFingerprint = DeviceInfo.getManufacturer() + "-" + DeviceInfo.getModel();
            Log.d(logTag, "Looking up config for " + settingsFingerprint);
            return partnerConfigs.get(settingsFingerprint);

        }
    }
}
