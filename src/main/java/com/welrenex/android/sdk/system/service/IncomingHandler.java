package com.welrenex.android.sdk.system.service;

import android.os.Handler;
import android.os.Message;

/**
 * Registers and unregisters the client messengers of the service.
 * 
 */
class IncomingHandler extends Handler {
	final WelreNexService service;

	IncomingHandler(WelreNexService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Adding does not check for duplicates, so a messenger registered twice gets each
			// broadcast twice. Case 2 removes one occurrence. The list's lock keeps the change out
			// of a broadcast running on the service's worker thread.
			synchronized (service.clients) {
				service.clients.add(msg.replyTo);
			}
			break;
		case 2:
			synchronized (service.clients) {
				service.clients.remove(msg.replyTo);
			}
			break;

		default:
			super.handleMessage(msg);
		}
	}
}
