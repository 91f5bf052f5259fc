/*
 * Handles the accept-terms intent by passing the accepted type list and funnel id to
 * TermsHandler.acceptTerms. When the list holds 9, it also sets up the lock screen and records
 * that in shared preferences. It then sends the TermsHandler result to each registered Messenger.
 * The messenger list is shared with the caller and guarded by synchronizing on it, and clients
 * whose send fails are dropped during the broadcast.
 */
package com.welrenex.android.sdk.devicereg.termsandconditions;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.welrenex.android.sdk.system.activation.LockScreenHelper;
import com.welrenex.android.sdk.system.activation.TermsHandler;

import java.util.ArrayList;

/*
 * The Accept Terms Handler class is responsible for handling intents
 * with the Accept Terms Action and sending the result to the
 * registered messengers.
 */

public class AcceptTermsHandler
{

    private static final String TAG = AcceptTermsHandler.class.getSimpleName();
    private Context
        context;
    private int
        result;
    private String
        funnelId;

    /**
     * Shared with the caller; every read and removal here happens inside synchronized
     * (messengers), so other code that changes the list must lock the same object for the loop
     * below to see a stable list.
     */
    private final ArrayList
        messengers;

    private ArrayList
        acceptedTypes = new ArrayList();

    public AcceptTermsHandler(Context context, ArrayList messengers)
    {
        super();
        this.context = context;
        this.messengers = messengers;
    }

    private void sendResponse(int response, ArrayList acceptedTypes)
    {
        synchronized (messengers)
        {
            // Walking from the last index down lets remove(i) drop a dead client without shifting
            // the entries still to be visited; with three messengers, removing index 2 leaves
            // indices 1 and 0 in place.
            for (int i = messengers.size() - 1; i >= 0; i--)
            {
                Messenger messenger = (Messenger)messengers.get(i);
                try
                {
                    // Each messenger gets its own Message and Bundle, with what set to 4, the
                    // result under response and the accepted list under campaignTypeId.
                    Message msg = Message.obtain(null, 4);
                    Bundle b = new Bundle();
                    b.putInt("response", response);
                    b.putSerializable("campaignTypeId", acceptedTypes);
                    msg.setData(b);
                    messenger.send(msg);
                }
                catch (RemoteException e)
                {
                    // The client is dead. Remove it from the list.
                    messengers.remove(i);
                }
            }
        }
    }

    private void acceptTerms(ArrayList acceptedTypes, String funnelId)
    {


        // The TermsHandler result is kept and forwarded unchanged as the response value.
        result = TermsHandler.acceptTerms(context, acceptedTypes, funnelId);
        
        /* check to see if lockscreen eligible, activate it if selected */
        if ( acceptedTypes!= null && acceptedTypes.size() > 0 && acceptedTypes.contains(9) ) {
	        // contains(9) autoboxes to Integer, so only an Integer element equal to 9 matches. The
	        // flag is written with commit, which stores it synchronously before the response is
	        // sent.
	        LockScreenHelper.setupLockScreen(context);	
	        SharedPreferences prefs = context.getSharedPreferences("ANCHO_SDK_PREFS",Context.MODE_PRIVATE);
	        prefs.edit().putBoolean("lockScreenInstalled", true).commit();	        
        }
        
        

        sendResponse(result, acceptedTypes);

    }

    public void handleIntent(Intent intent)
    {
        // Check that the passed intent is for accept terms
        if (intent.getAction().equals("ACCEPT_TERMS"))
        {                                    
            // A missing extra gives null; acceptTerms passes it to TermsHandler, and the lock
            // screen check skips it.
            acceptedTypes = (ArrayList)intent.getSerializableExtra("acceptedTypes");           
            funnelId = intent.getStringExtra("funnelId");
            
            acceptTerms(acceptedTypes, funnelId);
        
        }
    }

    
    
  
    
}
