/*
 * Receives Google Cloud Messaging callbacks: registration and unregistration go to GcmHelper, and
 * errors are only logged. Each incoming message is sorted by its "type" extra. Types launch_app
 * and launch_bro become a status-bar notification through showNotification. Type silent only sends
 * a confirmation carrying the current registration id and the message id extra, and any other or
 * missing type is ignored.
 */
package com.evririo.lockscreen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.evririo.lockscreen.gcm.GcmHelper;
import com.evririo.lockscreen.gcm.MessageKeys;
import com.evririo.lockscreen.lib.R;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * Handles GCM registration events and incoming messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";
    
    public GCMIntentService() {
        // Hands the sender id to GCMBaseIntentService.
        super("YOUR_GCM_SENDER_ID");
    }
    
    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }
    
    @Override
    protected void onRegistered(Context context, String regId) {
        Log.i(TAG, "Device registered");
        GcmHelper.register(context, regId);
    }
    
    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.i(TAG, "Device unregistered");
        // GcmHelper.unregister runs only when GCMRegistrar.h(context) returns true; otherwise the
        // callback is logged and dropped.
        if (GCMRegistrar.h(context)) {
            GcmHelper.unregister(context, regId);
        } else {
            Log.i(TAG, "Ignoring unregister callback");
        }
    }
    
    @Override
    protected void onMessage(Context context, Intent intent) {
        String rawText = intent.getExtras().getString("text");
        // A missing text extra becomes an empty string so Html.fromHtml never gets null; the
        // markup is then flattened to plain text for the notification.
        Spanned text = Html.fromHtml(rawText != null ? rawText : "");
        String message = text.toString();
        String type = intent.getExtras().getString("type");
        String url = intent.getExtras().getString("url");
        String extra = intent.getExtras().getString(MessageKeys.messageIdKey);
        Log.i(TAG, "Received message: " + type);
        
        if (type != null) {
            // Types are matched case-insensitively, so LAUNCH_APP and launch_app behave the same.
            if (type.equalsIgnoreCase("launch_app")) {
                showNotification(context, message, null, type);
            } else if (type.equalsIgnoreCase("launch_bro")) {
                showNotification(context, message, url, type);
            } else if (type.equalsIgnoreCase("silent")) {
                // The registration id is read through the application context; extra is the
                // message id and is null if the sender omitted it.
                GcmHelper.sendConfirmation(context, GCMRegistrar.getRegistrationId(context.getApplicationContext()), extra);
            }
        }
    }
    
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }
    
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        // Leaves the retry decision to the base class.
        return super.onRecoverableError(context, errorId);
    }
    
    /**
     * Create a notification to inform the user that server has sent a message.
     */
    private static void showNotification(Context context, String message, String url, String type) {
        // The target intent starts empty. launch_bro with a url opens that url with ACTION_VIEW,
        // launch_app opens PreferencesActivity, and launch_bro without a url keeps the empty
        // intent.
        int icon = R.drawable.ct_app_icon;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
        String title = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent();
        
        if (type.equalsIgnoreCase("launch_bro")) {
            if (url != null) {
                notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
        } else if (type.equalsIgnoreCase("launch_app")) {
            notificationIntent = new Intent(context, PreferencesActivity.class);
        }
        
        // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target at the top
        // of the task instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.defaults = Notification.DEFAULT_ALL;
        notification.setLatestEventInfo(context, title, message, intent);
        // Auto-cancel removes the notification once tapped; the fixed notify id 0 makes each new
        // message replace the previous notification.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(0, notification);
    }
    
}
