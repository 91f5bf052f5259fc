package com.obderen.sdk;

import android.content.Context;

/**
 * Runs the usage tracking initialization of the SDK instance off the calling thread.
 */
final class UsageTrackingTask implements Runnable {


	final Context context;
	
	UsageTrackingTask (Context context) {
		this.context = context;
	}
	
	/**
	 * Relies on ObderenSdk.instance being assigned before this thread starts, as getInstance does.
	 */
	@Override
	public void run() {
		// get Google Play advertising identifier
		
		ObderenSdk.instance.initUsageTracking(context);
       
	}
}
