/*
 * Forwards configuration-change broadcasts to LivescreenIntentService, copying all their extras
 * into an explicit service intent.
 */
package com.evririo.lockscreen.plugincontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LivescreenPluginController extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("LivescreenPluginController", "onReceive with: " + intent);
        String action = intent.getAction();
        // The action match ignores case; a null or any other action is dropped without starting
        // the service.
        if (action != null && action.equalsIgnoreCase("action_config_changed")) {
            Intent defaultIntent = new Intent(context, LivescreenIntentService.class);
            defaultIntent.putExtras(intent);
            context.startService(defaultIntent);
        }
    }
}
