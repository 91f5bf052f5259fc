package com.evririo.lockscreen.simstate;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SIM state changes and updates the stored SIM lock state.
 *
 */
public class SimStateReceiver extends BroadcastReceiver {
	/* Android interface: */

	@Override
	@SuppressLint("NewApi")
	public void onReceive(final Context context, final Intent intent) {
		// Any received broadcast triggers a fresh check, not treated as a boot, with no absolute
		// unlock and no dismissable familiar SIM.
		SimStateUpdater.updateSimState(context, false, false, false);
	}
}
