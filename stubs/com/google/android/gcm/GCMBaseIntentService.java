package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM helper library's base intent service: dispatches the GCM intents that
 * {@link GCMBroadcastReceiver} hands on to the app's callbacks.
 */
public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /** Whether the library should retry; the default retries. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        final String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            final String regId = intent.getStringExtra("registration_id");
            final String error = intent.getStringExtra("error");
            final String unregistered = intent.getStringExtra("unregistered");
            if (error != null) {
                if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                    onRecoverableError(context, error);
                } else {
                    onError(context, error);
                }
            } else if (unregistered != null) {
                final String oldId = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, oldId);
            } else if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                final String total = intent.getStringExtra("total_deleted");
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        }
    }
}
