/*
 * Handles "PREFETCH_APP_WALL" intents by fetching an app wall URL ahead of time and sending the
 * outcome to the registered Messenger clients. A result counts as success only when status is 1
 * (OK) and the Bundle holds both "url" and "expires". A reply without an Expires header is
 * therefore reported as a failure. Each client gets a Message with a "success" flag, plus the
 * fetched extras on success.
 */
package com.welrenex.android.sdk.appwall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.UUID;

public class AppWallPrefetchHandler {

	private static final String TAG = AppWallPrefetchHandler.class
			.getSimpleName();
	private AppWallManager manager = new AppWallManager();
	private String appSection;
	private String requestId;
	private Context context;
	
	/**
	 * The list is shared with whoever passed it in; every access here locks on it, and clients
	 * whose send fails are removed from it.
	 */
	private final ArrayList messengers;
	
	public AppWallPrefetchHandler(Context context, ArrayList messengers) {
		this.context = context;
		this.messengers = messengers;
	}


	private void prefetch(Context context, String requestId,
			String appSection) {
		
		Bundle extras = manager.fetchAppWall(requestId, context, appSection);
		
		if (extras.containsKey("status")) {
			if (extras.getInt("status") == 1) {
				if (extras.containsKey("url")
						&& extras.containsKey("expires")) {
					
					notifyMessengers(true, extras);
					
				} else {
					notifyMessengers(false, null);
				}
			} else {
				notifyMessengers(false, null);
			}
		} else {
			// status missing
			notifyMessengers(false, null);
		}

	}
	
	private void notifyMessengers(boolean success, Bundle extras) {
		
		synchronized (messengers) {
			for (int i = messengers.size() - 1; i >= 0; i--) {
				try {
				
					// A fresh Bundle for each client, since each Message is sent on its own.
					Bundle data = new Bundle();
					data.putBoolean("success", success);
				
					if (success) {
						data.putAll(extras);
					}
				
					Message msg = Message.obtain(null, 8);
					msg.setData(data);
				
					Messenger messenger = (Messenger) messengers.get(i);
					messenger.send(msg);
				
				} catch (RemoteException e) {
					// The client is dead.  Remove it from the list;
					// we are going through the list from back to front
					// so this is safe to do inside the loop.
					messengers.remove(i);
				}
			}
		}
	}
	

	public void handleIntent(Intent intent) {

		if (intent.getAction().equals("PREFETCH_APP_WALL")) {
			requestId = UUID.randomUUID().toString();
			appSection = intent.getStringExtra("appSection");
			prefetch(context, requestId, appSection);
		}
	}

}
