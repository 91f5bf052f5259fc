/*
 * Marks the stored intent as a connection reset with a "second_connection" trigger, then starts
 * the service it targets through the app's application context.
 */
package com.evririo.lockscreen;

import android.content.Intent;

class ConnectionTriggerTask implements Runnable {
    final LockscreenApp service;
    final Intent intent;

    ConnectionTriggerTask(LockscreenApp service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {
        intent.putExtra("reset_connection", true);
        intent.putExtra("connection_trigger", "second_connection");
        service.mApplicationContext.startService(intent);
    }
}
