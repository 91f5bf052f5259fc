/*
 * Builds the request URLs for the SDK's server calls by filling templates read once from SdkInfo
 * properties with URI-encoded device, app and network values. The static fields cache those
 * encoded values, and the private constructor fills most of them only while they are still null,
 * so the first run fixes them. The access token, app id and network type are read again on every
 * constructor run. getInstance creates one instance on first call, and every URL getter then
 * formats its template with baseUrl and the cached values, while updateDeviceId and
 * setUniqueUserId change what getEligibilityCheckUrl appends.
 */
package com.welrenex.android.sdk.system.activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.evririo.lockscreen.Lockscreen;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ApiUrlBuilder {
    /**
     * The templates are set once in the static block, and each getter passes its arguments to
     * String.format in a fixed order. A template must not use more arguments than its getter
     * passes, or String.format throws MissingFormatArgumentException.
     */
    private static final String logPixelUrl;
    private static final String eligibilityCheckUrl;
    private static final String registrationUrl;
    private static final String offerCheckUrl;
    private static final String redirectUrl;
    private static final String termsUrl;
    private static final String adwallFrequencyUrl;
    private static final String interstitialUrl;
    private static final String appWallUrl;
    private static final String appMetadataUrl;
    private static final String bannerUrl;
    private static final String lockScreenSettingsUrl;
    private static final String lockScreenBackgroundUrl;
    /**
     * baseUrl is the first format argument to every URL template.
     */
    protected static String baseUrl;
    Context context;
    /**
     * These are static, so a value set by the first constructor run stays for the life of the
     * process, and the null checks in the constructor keep it from being replaced.
     */
    static String encodedDeviceId;
    static String encodedPackageName;
    static String encodedManufacturer;
    static String encodedNetworkOperator;
    static String encodedVersion;
    static String encodedAppId;
    static String encodedCategory;
    static String encodedScreenDiagonal;
    static String encodedInstallerName;
    static String encodedModel;
    static String encodedNetworkType;
    static String encodedOsVersion;
    static String encodedDisplay;
    /**
     * The constructor sets these from the stored advertising id, setUniqueUserId can replace them,
     * and getEligibilityCheckUrl appends them.
     */
    static String uniqueUserId;
    static String uniqueUserIdType;
    /**
     * deviceId stays null until updateDeviceId runs. It then holds the stored device number as
     * text, or an empty string when none is stored.
     */
    static String deviceId;

    private static ApiUrlBuilder instance;

    static {
        // Runs once when the class loads, before any constructor, so the templates and baseUrl
        // exist before any URL is built.
        baseUrl = SdkInfo.getProperty("baseurl");
        logPixelUrl = SdkInfo.getProperty("logpixelurl");
        eligibilityCheckUrl = SdkInfo.getProperty("eligibilitycheckurl");
        registrationUrl = SdkInfo.getProperty("registrationurl");
        offerCheckUrl = SdkInfo.getProperty("offercheckurl");
        redirectUrl = SdkInfo.getProperty("redirecturl");
        termsUrl = SdkInfo.getProperty("termsurl");
        adwallFrequencyUrl = SdkInfo.getProperty("adwallfrequencyurl");
        interstitialUrl = SdkInfo.getProperty("interstitialurl");
        appWallUrl = SdkInfo.getProperty("appwallurl");
        appMetadataUrl = SdkInfo.getProperty("appmetadataurl");
        bannerUrl = SdkInfo.getProperty("bannerurl");
        lockScreenSettingsUrl = SdkInfo.getProperty("lockscreensettings");
        lockScreenBackgroundUrl = SdkInfo.getProperty("lockscreenbackground");

    }

    /**
     * Uri.encode percent-escapes each value, so characters such as spaces or & inside a device
     * value don't split the query string.
     */
    private ApiUrlBuilder(Context context) {
        this.context = context;
        // Unlike the null-guarded fields below, the access token is read and encoded again on
        // every construction.
        encodedDeviceId = Uri.encode(SdkInfo.getAccessToken(context));
        if (encodedVersion == null)
            encodedVersion = Uri.encode(SdkInfo.getProperty("version"));
        if (encodedPackageName == null)
            encodedPackageName = Uri.encode(SdkInfo.getUniqueUserId(context));
        if (encodedManufacturer == null)
            encodedManufacturer = Uri.encode(DeviceInfo.getManufacturer());
        if (encodedNetworkOperator == null)
            encodedNetworkOperator = Uri.encode(DeviceInfo.getNetworkOperatorName(context));
        encodedAppId = Uri.encode(SdkInfo.getAppId(context));
        if (encodedInstallerName == null)
            encodedInstallerName = Uri.encode(AppInfo.getInstallerPackageUpper(context));
        if (encodedCategory == null)
            encodedCategory = Uri.encode(AppInfo.getCategory(context));
        if (encodedModel == null)
            encodedModel = Uri.encode(DeviceInfo.getModel());
        // The diagonal is formatted in the US locale with exactly one decimal digit and no
        // grouping: 5.4729 becomes "5.5" and 6.0 becomes "6.0". The decimal separator is a dot
        // whatever the device locale.
        if (encodedScreenDiagonal == null) {
            final double screenDiagonalInches = ScreenUtils.getScreenDiagonalInches(context);
            NumberFormat format = NumberFormat.getInstance(Locale.US);

            format.setGroupingUsed(false);
            format.setMaximumFractionDigits(1);
            format.setMinimumFractionDigits(1);
            encodedScreenDiagonal = Uri.encode(format.format(screenDiagonalInches));
        }

        if (uniqueUserId == null) {
            // The stored adId is preferred. Without one, or with the tracker's "Not Available", the
            // default is the encodedPackageName value itself.
            SharedPreferences prefs = this.context.getSharedPreferences("com.welrenex.android.sdk.system.analytics.tracking.COMMON", Context.MODE_PRIVATE);
            String adId = prefs.getString("adId", null);
            uniqueUserId = adId == null || "Not Available".equals(adId) ? encodedPackageName : Uri.encode(adId);
        }

        if (uniqueUserIdType == null) {
            // Same instance when no stored adId replaced the default
            if (uniqueUserId == encodedPackageName) {
                uniqueUserIdType = "SELF_GENERATED_ID";
            } else {
                uniqueUserIdType = "ADVERTISER_ID";
            }
        }

        if (encodedDisplay == null)
            encodedDisplay = Uri.encode(DeviceInfo.getBuildDisplay());

        if (encodedOsVersion == null)
            encodedOsVersion = Uri.encode(DeviceInfo.getOsVersion());

        // The network type is recomputed on each constructor run, but getInstance constructs only
        // once, so the value reflects the network at that first call.
        encodedNetworkType = Uri.encode(getNetworkType());


    }

    /**
     * synchronized, so concurrent first calls build a single instance. The Context of that first
     * call is kept, and contexts passed later are ignored.
     */
    public static synchronized ApiUrlBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new ApiUrlBuilder(context);
        }

        return instance;

    }

    /**
     * Returns true when the active network is connected or still connecting. A null active network
     * gives false.
     */
    public static final boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * categoryCode goes into the URL as given, without the encoding the cached values get.
     */
    public final String getAppWallUrl(final String categoryCode) {
        return String.format(appWallUrl, baseUrl, encodedAppId, encodedDeviceId, encodedPackageName, categoryCode);
    }

    /**
     * The arguments go to the template in this order: base, app id, token, orientation, the
     * package value, category, operator, manufacturer, model, screenDensity, count, adCount.
     * screenDensity and count are ints, so their placeholders must accept an int, such as %d or
     * %s.
     */
    public final String getInterstitialAdUrl(final String orientation, final String adCount, final int screenDensity, final int count) {
        final String url = String.format(interstitialUrl, baseUrl, encodedAppId, encodedDeviceId, orientation, encodedPackageName, encodedCategory
                , encodedNetworkOperator, encodedManufacturer, encodedModel, screenDensity, count, adCount);
        new StringBuilder("#####getInterestialAdUrl: ").append(url);
        return url;
    }

    /**
     * Same argument order as the interstitial URL up to model, then adCount, screenDensity and
     * adSize. All of these are strings passed as given.
     */
    public final String getBannerAdUrl(final String orientation, final String adCount, final String screenDensity, final String adSize) {
        final String url = String.format(bannerUrl, baseUrl, encodedAppId, encodedDeviceId, orientation, encodedPackageName, encodedCategory
                , encodedNetworkOperator, encodedManufacturer, encodedModel, adCount, screenDensity,
                adSize);
        new StringBuilder("#####getBannerAdUrl: ").append(url);
        return url;
    }

    /**
     * Maps the experience ids to the last two format arguments. A single 3 gives homepage and "",
     * a single 9 gives lockscreen and "", and a two-item list holding 3 and 9 in either order
     * gives homepage and lockscreen. Any other input passes null twice, which %s prints as "null".
     * That includes null, an empty list, a single other id, or two ids that aren't 3 and 9.
     */
    public final String getTermsUrl(final String advertiserName, final ArrayList<Integer> termsUserExperience) {
        final String encodedAdvertiserName = Uri.encode(advertiserName);

        if (termsUserExperience != null && termsUserExperience.size() == 1) {

            if (termsUserExperience.get(0) == 3) {

                return String.format(termsUrl, baseUrl, encodedVersion, encodedAdvertiserName, encodedAppId, "homepage", "");
            } else if (termsUserExperience.get(0) == 9) {
                return String.format(termsUrl, baseUrl, encodedVersion, encodedAdvertiserName, encodedAppId, "lockscreen", "");
            }
        } else if (termsUserExperience != null && termsUserExperience.size() == 2) {
            if (termsUserExperience.contains(3) && termsUserExperience.contains(9)) {
                return String.format(termsUrl, baseUrl, encodedVersion, encodedAdvertiserName, encodedAppId, "homepage", "lockscreen");
            }
        }
        return String.format(termsUrl, baseUrl, encodedVersion, encodedAdvertiserName, encodedAppId, null, null);
    }

    /**
     * Uses the same id mapping as getTermsUrl, except a single id leaves the second experience
     * null. The arguments are base, app id, deviceId (unencoded and null until updateDeviceId
     * runs), token, version, termsVersion, first and second experience.
     */
    public final String getRegistrationUrl(final ArrayList<Integer> registrationAdTypes, final String termsVersion) {
        String firstExperience = null;
        String secondExperience = null;


        if (registrationAdTypes != null && registrationAdTypes.size() == 1) {


            if (registrationAdTypes.get(0) == 3) {

                firstExperience = "homepage";
            } else if (registrationAdTypes.get(0) == 9) {
                firstExperience = "lockscreen";
            }

        } else if (registrationAdTypes != null && registrationAdTypes.size() == 2) {
            if (registrationAdTypes.contains(3) && registrationAdTypes.contains(9)) {
                firstExperience = "homepage";
                secondExperience = "lockscreen";
            }
        }
        // Without a known ad type the terms version is not passed either
        if (firstExperience == null) {
            return String.format(registrationUrl, baseUrl, encodedAppId, deviceId, encodedDeviceId, encodedVersion, null, null, null);
        }
        return String.format(registrationUrl, baseUrl, encodedAppId, deviceId, encodedDeviceId, encodedVersion, termsVersion, firstExperience, secondExperience);
    }

    /**
     * Reads the int stored under "deviceId" in ANCHO_SDK_PREFS, which defaults to -1, and keeps it
     * only when it isn't negative. A stored 42 makes deviceId "42", while -1 leaves it empty, so
     * getEligibilityCheckUrl leaves it out.
     */
    public void updateDeviceId() {
        this.deviceId = "";
        final String encodedDeviceId = Uri.encode(String.valueOf(DeviceInfo.getDeviceId(context)));
        if (encodedDeviceId != null && !"".equals(encodedDeviceId) && Integer.parseInt(encodedDeviceId) >= 0)
            this.deviceId = encodedDeviceId;
    }

    /**
     * Overwrites both static values for every user of the class. getEligibilityCheckUrl appends
     * them exactly as passed here, without encoding.
     */
    public void setUniqueUserId(String uniqueUserId, String uniqueUserIdType) {
        this.uniqueUserId = uniqueUserId;
        this.uniqueUserIdType = uniqueUserIdType;
    }

    public final String getEncodedAppId() {
        return encodedAppId;
    }

    public final String getAdwallFrequencyUrl() {
        return String.format(adwallFrequencyUrl, baseUrl, encodedAppId, encodedDeviceId);
    }

    /**
     * Uses only baseUrl, so it works even before any instance exists.
     */
    public static final String getLogPixelUrl() {
        return String.format(logPixelUrl, baseUrl);
    }

    /**
     * Reports "WIFI" whenever the Wi-Fi radio is enabled, whatever the active connection is.
     * Otherwise it returns the active network's type name, such as "MOBILE", or "UNKNOWN" when
     * there is no active network.
     */
    public String getNetworkType() {
        String retNetworkType = "UNKNOWN";
        ConnectivityManager cm = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            retNetworkType = "WIFI";
        } else {
            cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                final NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null) {
                    retNetworkType = netInfo.getTypeName();
                }
            }
        }
        return (retNetworkType != null) ? retNetworkType : "UNKNOWN";
    }

    /**
     * Returns true only when the active network is both available and connected. Unlike
     * isNetworkAvailable, a network that is still connecting counts as not connected.
     */
    public boolean isConnected() {
        boolean isConnected = true;
        ConnectivityManager cm = null;
        // Check if a network is available and connected. If so it will return true, otherwise false;
        cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
            isConnected = true;
        } else {
            System.out.println("Connection Not Present");
            isConnected = false;
        }

        return isConnected;
    }

    /**
     * Formats the template with eleven arguments, then appends optional parameters in a fixed
     * order: uniqueUserId, uniqueUserIdType, deviceId, then adTypeSupported=lockscreen. Each one
     * starts with "&".
     */
    public final String getEligibilityCheckUrl() {

        final CharSequence url = String.format(eligibilityCheckUrl, baseUrl, encodedAppId, encodedDeviceId, encodedVersion,
                encodedNetworkType, encodedScreenDiagonal, encodedManufacturer, encodedNetworkOperator, encodedModel, encodedDisplay, encodedOsVersion);
        StringBuilder eligibilityUrl = new StringBuilder(url);
        // Skips an empty id and the "NotAvailable" placeholder in any letter case.
        if (uniqueUserId != null && !"".equals(uniqueUserId) && !"NotAvailable".equalsIgnoreCase(uniqueUserId)) {
            eligibilityUrl = eligibilityUrl.append("&uniqueUserId=" + uniqueUserId);
        }

        if (uniqueUserIdType != null && !uniqueUserIdType.isEmpty()) {
            eligibilityUrl = eligibilityUrl.append("&uniqueUserIdType=" + uniqueUserIdType);
        }

        // Uses the same non-negative test as updateDeviceId, so an empty or unset deviceId adds
        // nothing.
        if (deviceId != null && !"".equals(deviceId) && Integer.parseInt(deviceId) >= 0) {
            eligibilityUrl = eligibilityUrl.append("&deviceId=" + deviceId);
        }
        // Class.forName tests for the lock screen library. When the library is missing, the
        // exception is printed and the URL is returned without adTypeSupported, which is also left
        // out when another locker is installed.
        try {
            Class.forName("com.evririo.lockscreen.Lockscreen");
            final Lockscreen ls = Lockscreen.getInstance();
            final boolean isOtherLockerAlreadyInstalled = ls.isOtherLockerAlreadyInstalled();
            if (!isOtherLockerAlreadyInstalled) {
                eligibilityUrl = eligibilityUrl.append("&adTypeSupported=lockscreen");
            }
        } catch (ClassNotFoundException c) {
            c.printStackTrace();
        }

        return eligibilityUrl.toString();

    }

    public final String getAppMetadataUrl() {
        return String.format(appMetadataUrl, baseUrl, encodedAppId, encodedDeviceId);
    }

    /**
     * This getter and its two neighbours pass the same three arguments: base, app id and token.
     */
    public final String getLockScreenSettingsUrl() {
        return String.format(lockScreenSettingsUrl, baseUrl, encodedAppId, encodedDeviceId);
    }

    public final String getLockScreenBackgroundUrl() {
        return String.format(lockScreenBackgroundUrl, baseUrl, encodedAppId, encodedDeviceId);
    }


}
