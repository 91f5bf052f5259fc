/*
 * Applies pressed state to the TouchController's view on the looper it was given. PRESS_ON sets
 * the pressed state; PRESS_OFF clears both the pressed state and releaseScheduled. Other message
 * codes are ignored.
 */
package com.evririo.lockscreen.ui.viewWithTouch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PressStateHandler extends Handler {
	final TouchController<?>	controller;

	PressStateHandler(final TouchController<?> controller, final Looper looper) {
		super(looper);
		this.controller = controller;
	}

	@Override
	public void handleMessage(final Message m) {
		switch (m.what) {
			case TouchController.PRESS_ON:
				controller.view.setPressed(true);
				break;
			case TouchController.PRESS_OFF:
				controller.view.setPressed(false);
				controller.releaseScheduled = false;
				break;
		}
	}
}
