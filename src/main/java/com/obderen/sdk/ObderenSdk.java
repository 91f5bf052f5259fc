/*
 * Process-wide SDK singleton that reads server addresses from a bundled properties file and starts
 * usage tracking. The first getInstance call builds the instance, whose constructor loads the
 * properties. It then starts a thread running UsageTrackingTask, which calls initUsageTracking to
 * fetch the advertising identifier off the calling thread. Both getInstance and initUsageTracking
 * are synchronized.
 */
package com.obderen.sdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Core Obderen SDK class. 
 *
 */
public class ObderenSdk {
	
    private int trackingCount;

    /**
     * Package-visible so that UsageTrackingTask can reach it; it is assigned once, under the class
     * lock, in getInstance.
     */
    static ObderenSdk instance;

    private boolean enabled = true;
    private long lastTrackingTime = 0;
    private ParameterBuilder parameterBuilder = new ParameterBuilder();
    private final AppWallMarkupCache markupCache = new AppWallMarkupCache();
    private Context appContext;

	
	private boolean optionalFeatureEnabled = false;
	
	
	private boolean defaultFeatureEnabled = true;

	
	private boolean usageInitialized = false;

    private String appWallUrl;
    private String adServerUrl;
    private String userDataUrl;
    private String userEventUrl;
    private String installTrackingUrl;

    private ObderenSdk(Context context) {
        if (context == null) {
            ObderenLog.warning("obderen.sdk", "Loaded Obderen without context. This is not preferred.");
        }
        this.appContext = context;
        
        InputStream propertiesFileStream = null;

        // Absolute classpath resource; if it is missing, getResource returns null, so openStream
        // throws and the catch block applies the default addresses.
        URL propertiesFile = ObderenSdk.class.getResource("/com/obderen/config/ObderenConfig.properties");
		Properties properties = new Properties();
		
		try {
		    propertiesFileStream = propertiesFile.openStream();
			properties.load(propertiesFileStream);
            appWallUrl = properties.getProperty("appwall.url");
            // Each key falls back to its built-in default when absent or blank after trimming, so
            // a partial properties file still yields all five addresses.
            if (appWallUrl == null || appWallUrl.trim().equals(""))
                appWallUrl = "http://appwall.example/";
            
            adServerUrl = properties.getProperty("adserver.url");
            if (adServerUrl == null || adServerUrl.trim().equals(""))
                adServerUrl = "http://adserver.example/";

            userDataUrl = properties.getProperty("sdk.data.user.data.url");
            if (userDataUrl == null || userDataUrl.trim().equals(""))
            	userDataUrl = "http://tracking.example/v2/user/data";

            userEventUrl = properties.getProperty("sdk.data.user.event.url");
            if (userEventUrl == null || userEventUrl.trim().equals(""))
            	userEventUrl = "http://tracking.example/v2/user/event";
            
            installTrackingUrl = properties.getProperty("install.tracking.url");
            if (installTrackingUrl == null || installTrackingUrl.trim().equals("")) {
                installTrackingUrl = "https://adserver.example/";
            }
        } catch (Exception e) {
            ObderenLog.errorLog("obderen.sdk", "Property initialization error: "+e.getMessage() );
            ObderenLog.info("obderen.sdk", "Using default production servers for Obderen configuration");
            appWallUrl = "http://appwall.example/";
            adServerUrl = "http://adserver.example/";
            installTrackingUrl = "https://adserver.example/";
            userDataUrl = "http://tracking.example/v2/user/data";
            userEventUrl = "http://tracking.example/v2/user/event";
        } finally {
            if (propertiesFileStream != null) {
                try {
                    propertiesFileStream.close();
                } catch (IOException e) {
                    ObderenLog.warning("obderen.sdk", "Unable to close properties stream. "+e.getMessage());
                }
            }
        }
	}
	    

    /**
     * Creates the SDK instance on the first call and starts a background thread
     * that initializes usage tracking.
     * 
     * @param context Pass in null, if not available. It is not recommended to do this.
     */
    public static synchronized ObderenSdk getInstance(Context context) {
        // Only the first caller's context is used; later calls ignore their argument and return
        // the existing instance.
        if (instance == null) {
            instance = new ObderenSdk(context);
            UsageTrackingTask trackingTask = new UsageTrackingTask(context );
            // Runs off the calling thread because init throws on the main thread. The instance is
            // assigned first, so the task can read it.
            new Thread(trackingTask).start();
        }
        return instance;
    }

    /**
     * Synchronized on the instance, so two threads can never run init at the same time, and once
     * init succeeds further calls do nothing.
     */
    final synchronized void initUsageTracking(Context context) {
    	ObderenLog.info("obderen.sdk", "initUsageTracking starting in thread: " + Thread.currentThread().getName());
        // If init throws, the flag stays false and a later call can retry.
        if (!usageInitialized) {
        	try {
	            // ParameterBuilder.init throws IllegalAccessException when called on the main
	            // thread, which the catch below swallows.
	            ParameterBuilder.init(context);
	            usageInitialized = true;
        	} catch (IllegalAccessException e) {
        		// do nothing
        	}
        }
        
    }


	public int getTrackingCount() {
		return trackingCount;
	}

	String getAdServerUrl() {
		return adServerUrl;
	}

	String getInstallTrackingUrl() {
		return installTrackingUrl;
	}

}
