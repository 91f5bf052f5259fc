package com.evririo.lockscreen;

import android.content.Context;
import android.content.Intent;

public class LockerLaunchTask implements Runnable {
	private Context context = null;

	public LockerLaunchTask(Context ctx) {
		context = ctx;
	}

	@Override
	public void run() {
		Intent i = new Intent();
		// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		//start the locker without a transition animation
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		//add the locker origin to the intent
		i.putExtra("origin", "NA");

		i.setClass(context, LockerActivity.class);
		context.startActivity(i);
	}
}
