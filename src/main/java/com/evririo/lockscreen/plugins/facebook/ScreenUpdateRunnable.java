/*
 * Refreshes one plugin screen, chosen by index. Without a valid Facebook session it clears that
 * screen's notification and reports finish at once. If a task for the screen is already running it
 * returns. Otherwise it runs the matching task directly, with a listener that reports back to the
 * plugin.
 */
package com.evririo.lockscreen.plugins.facebook;

import com.evririo.lockscreen.plugins.facebook.tasks.BaseFacebookTask;
import com.evririo.lockscreen.plugins.facebook.tasks.FeedTask;

class ScreenUpdateRunnable implements Runnable {

	final FacebookPlugin feedPlugin;
	final int screenIndex;

	ScreenUpdateRunnable(final FacebookPlugin feedPlugin, final int screenIndex) {
		this.feedPlugin = feedPlugin;
		this.screenIndex = screenIndex;
	}

	@Override
	public void run() {
		if (!feedPlugin.mIsFacebookValid) {
			feedPlugin.mNotification[screenIndex] = null;
			feedPlugin.notifyOnFinish(screenIndex, true);
			return;
		}

		if (BaseFacebookTask.isRunning(screenIndex)) {
			return;
		}


		// The index must be a ScreenType ordinal; with only Feed defined, index 0 works and any
		// other index throws ArrayIndexOutOfBoundsException before the switch.
		ScreenType type = ScreenType.values()[screenIndex];

		switch (type) {

			case Feed: {
				BaseFacebookTask task = new FeedTask(feedPlugin.getContext(), feedPlugin.mFacebook,
									feedPlugin.mFeedNotification);
				task.setListener(feedPlugin.new NotificationListener(screenIndex));
				task.run();
				break;
			}
			default: {
				throw new IllegalArgumentException("Unsupported screen type");
			}
		}
	}
}
