/*
 * Receives broadcasts and takes no action on them: onReceive has an empty body.
 */
package com.welrenex.android.sdk.system.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WelreNexReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
	}

}
