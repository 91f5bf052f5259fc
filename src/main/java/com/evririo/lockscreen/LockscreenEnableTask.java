package com.evririo.lockscreen;

class LockscreenEnableTask implements Runnable {
	/** the Lockscreen being asynchronously enabled/disabled */
	final Lockscreen lockscreen;

	LockscreenEnableTask(Lockscreen lockscreen) {
		this.lockscreen = lockscreen;
	}

	/** enable/disable the Lockscreen */
	@Override
	public void run() {
		// isEnabled is read when the task runs, not when it is posted, so the latest state is
		// applied.
		lockscreen.setComponentsEnabled(lockscreen.mApplicationContext, lockscreen.isEnabled(), false, null);
	}
}
