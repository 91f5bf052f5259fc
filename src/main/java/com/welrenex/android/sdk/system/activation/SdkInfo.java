/*
 * Gathers SDK and host-app identifiers for activation: the SDK version from a bundled properties
 * file, the application id and access token, a per-install random id kept in a private file,
 * category data from the server, and the APK's dex timestamp. The id and token getters share the
 * ANCHO_SDK_PREFS preferences. Each reads its cached value there first and falls back to manifest
 * metadata, caching what it finds so later calls skip the package lookup. Most failures become the
 * string NotAvailable or null rather than exceptions.
 */
package com.welrenex.android.sdk.system.activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welrenex.android.sdk.system.network.ApiClient;
import com.welrenex.android.sdk.system.network.ApiResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkInfo {

	/**
	 * Preference keys under which the manifest-derived id and token are cached.
	 */
	private static final String APPLICATION_ID = "ANCHO_PREFS_SECRET_APP_ID";

	private static final String ACCESS_TOKEN = "ANCHO_PREFS_SECRET_ACCESS_TOKEN";

	private SdkInfo() {
	}

	public static final String getSdkVersion() {
		return SdkInfo.getProperty("sdkversionstring");
	}

	/**
	 * A stored -1 means not cached yet. If neither manifest key exists, Bundle.getInt yields 0, so
	 * 0 is cached and "0" returned.
	 */
	public static final String getAppId(Context context) {
		String value = "NotAvailable";
		int appId;

		SharedPreferences preferences = context.getSharedPreferences(
				"ANCHO_SDK_PREFS", Context.MODE_PRIVATE);

		// getInt throws if the key holds a non-int value; that is treated as not cached.
		try {
			appId = preferences.getInt(APPLICATION_ID, -1);
		} catch (Exception e) {
			appId = -1;
		}

		if (appId == -1) {
			try {
				PackageManager manager = context.getPackageManager();
				ApplicationInfo app = manager.getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);

				appId = app.metaData.getInt("ocm-application-id");

				if (appId == 0) {
					appId = app.metaData.getInt("application-id");
				}

			} catch (Exception e) {
				// Any lookup failure, including a missing metaData bundle, returns NotAvailable
				// without caching, so the next call retries.
				return value;
			}

			preferences.edit().putInt(APPLICATION_ID, appId).commit();
		}

		value = String.valueOf(appId);

		return value;
	}

	/**
	 * Reads the whole file into one array sized from its length and decodes it with the platform
	 * default charset.
	 */
	private static String readFile(File file) throws IOException {
		RandomAccessFile reader = new RandomAccessFile(file, "r");
		byte[] buffer = new byte[(int) reader.length()];
		reader.readFully(buffer);
		reader.close();

		return new String(buffer);
	}

	/**
	 * Looks at the classpath root first, then under /assets; a load failure is logged and the
	 * result is null.
	 */
	public static final String getProperty(String key) {
		Properties properties = new Properties();
		String property = "/anchosdk.properties";
		// Load properties
		try {
			if (SdkInfo.class.getResource(property) == null) {
				property = "/assets/anchosdk.properties";
				SdkInfo.class.getResource(property);
			}
			// If neither resource exists the stream is null, load throws, and the catch leaves
			// properties empty.
			InputStream stream = SdkInfo.class.getResourceAsStream(property);
			try {
				properties.load(stream);
			} finally {
				if (stream != null) {
					stream.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return properties.getProperty(key);
	}

	/**
	 * Same caching scheme as getAppId, with the string -1 as the not-cached marker; when neither
	 * metadata key is present the null value is written back and returned.
	 */
	public static final String getAccessToken(Context context) {

		String accessToken = "-1";
		SharedPreferences preferences = context.getSharedPreferences(
				"ANCHO_SDK_PREFS", Context.MODE_PRIVATE);

		try {
			accessToken = preferences.getString(ACCESS_TOKEN, "-1");
		} catch (Exception e) {
			accessToken = "-1";
		}

		if ("-1".equals(accessToken)) {
			try {
				PackageManager manager = context.getPackageManager();
				ApplicationInfo app = manager.getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);

				accessToken = app.metaData.getString("ocm-access-token");

				if (accessToken == null) {
					accessToken = app.metaData.getString("access-token");
				}
			} catch (Exception e) {
				return "NotAvailable";
			}
			preferences.edit().putString(ACCESS_TOKEN, accessToken).commit();
		}

		return accessToken;

	}

	private static void writeUuidFile(File file) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);

		String uuid = UUID.randomUUID().toString();

		fos.write(uuid.getBytes());
		fos.close();
	}

	/**
	 * Synchronized so concurrent first calls cannot both create the file. The first call writes a
	 * random 36-character UUID, and later calls read that same value back while the file remains.
	 */
	public static final synchronized String getUniqueUserId(Context context) {
		File file = new File(context.getFilesDir(), "UniqueUserId");

		String uniqueUserId = "NotAvailable";

		try {
			if (!file.exists()) {
				SdkInfo.writeUuidFile(file);
			}
			uniqueUserId = SdkInfo.readFile(file);
		} catch (Exception e) {
		}

		return uniqueUserId;
	}

	/**
	 * On HTTP 200 each of categoryName, status and packageName is copied into the bundle, or
	 * NotAvailable when absent; any other status sets all three to NotAvailable. JSONException
	 * propagates to the caller.
	 */
	public static final Bundle getCategoryInfo(Context context)
			throws JSONException {
		String category = null;

		String status = null;

		String packageName = null;

		ApiUrlBuilder builder = ApiUrlBuilder.getInstance(context);

		String url = builder.getAppMetadataUrl();
		ApiClient apiClient = new ApiClient(context);
		ApiResponse response = apiClient.get(url);

		JSONObject json;

		if (response.getStatusCode() == 200) {

			json = response.getJson();

			category = json.has("categoryName") ? json
					.getString("categoryName") : null;

			if (category == null) {
				category = "NotAvailable";
			}

			status = json.has("status") ? json.getString("status") : null;

			if (status == null) {
				status = "NotAvailable";
			}

			packageName = json.has("packageName") ? json
					.getString("packageName") : null;

			if (packageName == null) {
				packageName = "NotAvailable";
			}
		} else {
			category = "NotAvailable";

			status = "NotAvailable";

			packageName = "NotAvailable";
		}

		Bundle results = new Bundle();
		results.putString("category", category);
		results.putString("status", status);
		results.putString("packageName", packageName);

		return results;
	}

	/**
	 * Uses the modification time of the APK's classes.dex entry as the build time; returns null if
	 * the APK or entry cannot be read.
	 */
	public static String getBuildDate(Context context) {
		String buildDate = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(), 0);
			ZipFile zf = new ZipFile(applicationInfo.sourceDir);
			ZipEntry ze = zf.getEntry("classes.dex");
			long time = ze.getTime();
			buildDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
					.format(new Date(time)) + "";
			zf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buildDate;
	}

}
