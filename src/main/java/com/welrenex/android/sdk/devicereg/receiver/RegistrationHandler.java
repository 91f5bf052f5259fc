/*
 * Records a device activation from a registration intent. handleIntent checks the action and reads
 * the terms status and campaign type list from the extras. It takes the encoded app id from the
 * ApiUrlBuilder singleton and hands all three to a new UserActivator.
 */
package com.welrenex.android.sdk.devicereg.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welrenex.android.sdk.system.activation.ApiUrlBuilder;
import com.welrenex.android.sdk.system.activation.UserActivator;

import java.util.ArrayList;

/*
 * The Registration Handler class is responsible for handling intents
 * with the Registration Action and recording the activation.
 */
public class RegistrationHandler
{

    private static final String TAG = RegistrationHandler.class.getSimpleName();
    private Context
        context;
    private UserActivator
        registrar;
    private String
        deviceId;
    private int
        status;
    private ArrayList
        campaignTypeIds;

    public RegistrationHandler(Context context)
    {
        super();
        this.context = context;
    }

    /**
     * A new UserActivator is built on every call, from the context given at construction; the
     * registrar field holds only the latest one.
     */
    private void registerDevice(int termsStatus, String deviceId, ArrayList campaignTypeIds)
    {
        registrar = new UserActivator(context);
        registrar.recordActivation(termsStatus, deviceId, campaignTypeIds);
    }

    public void handleIntent(Intent intent)
    {

        // Check that the passed intent is for registration
        if (intent.getAction().equals("REGISTRATION"))
        {
            try
            {
                // A missing status extra becomes -1, which is passed to recordActivation
                // unchanged.
                status = intent.getIntExtra("status", -1);
                // A missing extra gives null, which is passed on as is; an extra of another type
                // throws ClassCastException, which the catch below handles.
                campaignTypeIds = (ArrayList)intent.getSerializableExtra("campaignTypeId");
                deviceId = ApiUrlBuilder.getInstance(context).getEncodedAppId();
                registerDevice(status, deviceId, campaignTypeIds);

            }
            catch (Exception ex)
            {
                // Any failure while reading the extras or recording is only logged, so the caller
                // gets no sign of it.
                Log.e(TAG, new StringBuilder("Exception:").append(ex.getMessage()).toString(), ex);
            }
        }
    }

}
