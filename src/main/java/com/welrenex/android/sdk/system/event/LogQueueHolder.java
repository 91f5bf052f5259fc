/*
 * Holds the single LogQueue, created when this class is first loaded.
 */
package com.welrenex.android.sdk.system.event;

class LogQueueHolder {
	static final LogQueue instance = new LogQueue();
}
