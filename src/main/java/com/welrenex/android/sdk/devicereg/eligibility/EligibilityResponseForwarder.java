package com.welrenex.android.sdk.devicereg.eligibility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * This class forward the response of the eligibility request sent to the server
 * to all the registered Messengers.
 */
public class EligibilityResponseForwarder {

	/** The Constant TAG. */
	private static final String TAG = EligibilityResponseForwarder.class
			.getSimpleName();

	/** The messengers. */
	private final ArrayList messengers;

	/** The context. */
	private Context context;

	/** The response body. */
	private String responseBody;

	/** The response code. */
	private int responseCode;

	/** The campaign type ids. */
	private ArrayList campaignTypeIds;

	/**
	 * Instantiates a new eligibility response forwarder.
	 * 
	 * @param context
	 *            the context
	 * @param registeredMessengers
	 *            the registered messengers
	 */
	public EligibilityResponseForwarder(Context context,
			ArrayList registeredMessengers) {
		this.context = context;
		// The caller's list itself is kept, so a dead messenger removed here also disappears from
		// it.
		messengers = registeredMessengers;
	}

	/**
	 * Send response to messengers.
	 * 
	 * @param responseCode
	 *            the response code
	 * @param respBody
	 *            the resp body
	 * @param ctids
	 *            the ctids
	 */
	private void sendResponseToMessengers(int responseCode, String respBody,
			ArrayList ctids) {
		// Walks backwards so that removing a dead messenger at index does not skip the next one.
		synchronized (messengers) {
			for (int index = messengers.size() - 1; index >= 0; index--) {

				try {
					Bundle bundle = new Bundle();
					bundle.putInt("response", responseCode);
					bundle.putString("eligibility_body", respBody);
					bundle.putSerializable("campaignTypeId", ctids);

					// A fresh Message is built for each messenger, since a sent Message cannot be
					// sent again.
					Message message = Message.obtain(null, 3);
					message.setData(bundle);
					((Messenger) messengers.get(index)).send(message);
				} catch (RemoteException ex) {
					// The client is dead.
					messengers.remove(index);
				}

			}
		}
	}

	/**
	 * Handle eligibility response.
	 * 
	 * @param intent
	 *            the intent
	 */
	public void handleEligibilityResponse(Intent intent) {
		// Only SEND_ELIGIBILITY_RESPONSE is handled. The latest values are also kept in fields.
		if (intent.getAction().equals("SEND_ELIGIBILITY_RESPONSE")) {
			// Missing extras give code -1 and a null body and campaign type ids. These are still
			// forwarded.
			responseCode = intent
					.getIntExtra("eligibility", -1);
			responseBody = intent.getStringExtra("body");
			campaignTypeIds = (ArrayList) intent
					.getSerializableExtra("campaignTypeId");

			sendResponseToMessengers(responseCode, responseBody,
					campaignTypeIds);
		}
	}

}
