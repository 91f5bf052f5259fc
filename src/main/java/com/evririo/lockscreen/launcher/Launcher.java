/*
 * Activity that routes the user after unlock. onCreate loads the stored "launcher_after_unlock"
 * intent URI into the static afterUnlockIntent. onResume then picks one of four routes: open the
 * stored launcher, finish when started from settings, bring LockerActivity forward, or start
 * NoLauncherAfterUnlockActivity so the user chooses one.
 */
package com.evririo.lockscreen.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.ScreenBroadCastReciever;

import java.net.URISyntaxException;

public class Launcher extends Activity {
	/**
	 * Defaults to a generic home intent and is shared by every instance. A failed parse in
	 * onCreate leaves whatever value it already held.
	 */
	static Intent afterUnlockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);

	private SharedPreferences prefs = null;

	private Intent parseAfterUnlockIntent() throws URISyntaxException {
		String uri = prefs.getString("launcher_after_unlock", null);
		// NEW_TASK is added because the parsed intent starts another app's activity.
		return Intent.parseUri(uri, 0).addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	private void routeAfterUnlock() {
		if(!LockerActivity.isShowing() && !isFromSettings() && // No locksreen case
			prefs.contains("launcher_after_unlock")) {
			Log.d("CT_LAUNCHER", "case 1");
			// When this returns true, the home launch is deferred by 1000 ms through
			// LaunchHomeRunnable instead of starting now.
			if( ScreenBroadCastReciever.consumeScreenOnPending() ) {
				new Handler().postDelayed(new LaunchHomeRunnable(this), 1000);
			} else {
				// A negative request code makes startActivityForResult return no result, so this
				// acts like a plain start.
				startActivityForResult(afterUnlockIntent, -1);
			}
		} else if (isFromSettings()) {
			finish();
		} else if (LockerActivity.isShowing()) {
			Log.d("CT_LAUNCHER", "case 3");
			startActivity(new Intent(this, LockerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else {
			// Forced choose default launcher
			Log.d("CT_LAUNCHER", "case 4");
			startActivityForResult(new Intent(this, NoLauncherAfterUnlockActivity.class), 132);
		}
	}

	private boolean isFromSettings() {
		Intent intent = getIntent();
		// The extra name is matched exactly as spelled here, so senders must use the same key.
		return intent != null && (intent
				.getBooleanExtra("is_from_setings", false));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		Log.d("CT_LAUNCHER", "sp.contains(LAUNCHER_AFTER_UNLOCK_KEY): " + prefs.contains("launcher_after_unlock"));
		if(prefs.contains("launcher_after_unlock")) {
			try {
				afterUnlockIntent = parseAfterUnlockIntent();
			} catch (URISyntaxException e) {
				Log.w("CT_LAUNCHER", "Problem parsing Intent Uri: " + prefs.getString("launcher_after_unlock", null), e);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the intent lets isFromSettings see the newest extras when onResume routes
		// again.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Routing runs on every resume, not only on first creation.
		routeAfterUnlock();
	}

}
