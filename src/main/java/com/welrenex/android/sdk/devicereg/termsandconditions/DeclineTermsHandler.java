/*
 * Handles the decline-terms intent by passing the funnel id and type list to
 * TermsHandler.declineTerms. It then sends the result to each registered Messenger with what set
 * to 5. sendResponse reads the type list from the acceptedTypes field rather than from a
 * parameter, so handleIntent must set that field before declineTerms runs.
 */
package com.welrenex.android.sdk.devicereg.termsandconditions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.welrenex.android.sdk.system.activation.TermsHandler;

import java.util.ArrayList;

/*
 * The Decline Terms Handler class is responsible for handling intents 
 * with the Decline Terms Action and sending the result to the
 * registered messengers.
 */

public class DeclineTermsHandler
{

	private static final String TAG = DeclineTermsHandler.class.getSimpleName();
	private Context context;
	private int result;
	private String funnelId;
	private ArrayList acceptedTypes;
	private final ArrayList messengers;


    public DeclineTermsHandler(Context context, ArrayList messengers) {
        super();
        this.context = context;
        this.messengers = messengers;
    }

    private void sendResponse(int response)
    {
        synchronized (messengers)
        {
            // Walks backwards so removing a dead client at index i does not shift the ones not yet
            // visited.
            for (int i = messengers.size()-1; i >= 0; i--)
            {
                Messenger messenger = (Messenger) messengers.get(i);
                try
                {
                    Message msg = Message.obtain(null, 5);
                    Bundle b = new Bundle();
                    b.putInt("response", response);
                    // Taken from the field set in handleIntent, so the broadcast carries the same
                    // list that was given to declineTerms.
                    b.putSerializable("campaignTypeId", acceptedTypes);
                    msg.setData(b);
                    messenger.send(msg);
                }
                catch (RemoteException e)
                {
                    // The client is dead.  Remove it from the list.
                    messengers.remove(i);
                }
            }
        }
    }

    private void declineTerms(String funnelId, ArrayList acceptedTypes)
    {
    	

		// The TermsHandler result code is forwarded as is under the response key.
		result = TermsHandler.declineTerms(context, funnelId, acceptedTypes);

        sendResponse(result);

    }
	 
	
	public void handleIntent(Intent intent)
	{
		// Check that the passed intent is for decline terms
		if (intent.getAction().equals("DECLINE_TERMS")) 
		{    		
			funnelId = intent.getStringExtra("funnelId");
			// Missing extras give null for both values, which are passed on unchanged.
			acceptedTypes = (ArrayList) intent.getSerializableExtra("acceptedTypes");
			declineTerms(funnelId, acceptedTypes);
		}	
	}

}
