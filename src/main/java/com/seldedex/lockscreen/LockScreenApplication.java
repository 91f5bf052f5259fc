/*
 * Runs process-wide setup before any component starts. It reports install, update and app-open
 * events, persists the partner "o" code and any attach ID as analytics fields, initializes
 * Lockscreen on runs after the first, and installs CrashReporter last. It also owns the
 * "LockscreenPref" file that holds the firstInstall flag.
 */
package com.seldedex.lockscreen;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evririo.lockscreen.Lockscreen;
import com.welrenex.android.sdk.system.event.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

public class LockScreenApplication extends Application {
    private static final String PREF = "LockscreenPref";
    private SharedPreferences prefs;

    public SharedPreferences getPreferences(){
        if(prefs!=null)
            return prefs;
        prefs =  getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return prefs;
    }

    private AppAttachTracker appAttach;

    /**
     * The context argument is not used: the singleton is built from this application, and tracking
     * is enabled once, when it is created.
     */
    public AppAttachTracker getAppAttach(Context context) {
        if (appAttach == null) {
            appAttach = AppAttachTracker.getInstance(this);
            appAttach.setTrackingEnabled(true);
        }
        return appAttach;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        InstallTracker tracker = new InstallTracker(this);
        appAttach = getAppAttach(this);
        prefs= getPreferences();
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The marker key makes INSTALL_EVENT fire once per install; later starts report
            // "Updated" whenever the package's last update time is after its first install time.
            if (!prefs.contains("com.seldedex.lockscreen.tracking.appattach.INSTALLED")) {
                appAttach.trackEvent(AppAttachTracker.INSTALL_EVENT);
                prefs.edit().putBoolean("com.seldedex.lockscreen.tracking.appattach.INSTALLED", true).commit();
            }
            else if(packageInfo.lastUpdateTime>packageInfo.firstInstallTime){
                appAttach.trackEvent("Updated");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(this, "AndroidLockScreen");
        // The "o" field comes from PartnerConfig.getOemCode, which falls back to a fixed default
        // code when no partner config matches.
        Map<String, String> params = new HashMap<String, String>();

        // Retrieve the oCode of this User depending on install referrers

        params.put("o", PartnerConfig.getInstance(this).getOemCode());
        analyticsTracker.persistFields(params, "AndroidLockScreen");


        appAttach.trackEvent(AppAttachTracker.APP_OPEN_EVENT);

        String partnerId = appAttach.getOemId();
        if(partnerId != null && !partnerId.isEmpty()){

            HashMap<String, String> fields = new HashMap<String, String> ();
            fields.put("oemId", partnerId);
            fields.put("oemIdSource", "APPATTACH");
            analyticsTracker.persistFields(fields, "AndroidLockScreen");

        }
        // Reads the same "firstInstall" flag as FirstRunRunnable; on the first run Lockscreen is
        // initialized there instead.
        boolean firstInstall = getPreferences().getBoolean("firstInstall", true);
        if(!firstInstall){
            Lockscreen.init(this);

        }
        // Installed after the rest of the setup, so exceptions thrown earlier in onCreate never
        // reach CrashReporter.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(getApplicationContext()));
    }


}
