package com.evririo.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.evririo.lockscreen.searchwidget.BatteryListener;

/**
 * A {@link BroadcastReceiver} that reports changes in the battery state through callbacks.
 * The callbacks are run on the thread that created this receiver.
 */
public class BatteryStateReceiver extends BroadcastReceiver
{
    /**
     * -1 until the first power broadcast, then 1 while connected and 0 while disconnected.
     */
    private int chargingState;
    private IntentFilter powerFilter;
    private BroadcastReceiver powerReceiver;
    BatteryListener listener;
    /**
     * Keeps powerReceiver from being registered or unregistered twice.
     */
    private boolean registered;
    Invalidatable view;
    
    // This is used for dispatching callbacks on the thread that created this receiver
    private Handler handler;
    
    public BatteryStateReceiver(Invalidatable view) {
        this.view = view;
        chargingState = -1;
        listener = null;
        powerFilter = null;
        powerReceiver = new PowerStateReceiver(this);
        // Bound to the constructing thread's Looper, so that thread must have one.
        handler = new Handler();
        powerFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registered = false;
    }
    
    private void dispatchIntent(Intent intent)
    {
        handler.post(new DispatchIntentTask(this, intent));
    }
    
    private void notifyChargingState(int state)
    {
        handler.post(new ChargingStateTask(this, state));
    }
    
    public void setListener(BatteryListener listener)
    {
        this.listener = listener;
    }
    
    /**
     * This will be called whenever the power is connected or disconnected.  This will trigger
     * a call to the registered {@link BatteryListener} callbacks.  If the charging state has not
     * changed, the callbacks are still invoked so that the plugin can redraw itself.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Log.d("BatteryStateReceiver", "onReceive with action: " + action + " and current chargingState: " + chargingState);
        if (action.equalsIgnoreCase(Intent.ACTION_POWER_CONNECTED)) {
            // While on external power, battery-changed updates are no longer received.
            if (chargingState != 1) {
                chargingState = 1;
                if (registered) {
                    context.unregisterReceiver(powerReceiver);
                    registered = false;
                }
            }
        } else if (action.equalsIgnoreCase(Intent.ACTION_POWER_DISCONNECTED)) {
            // Registration happens only on a real change to disconnected, not on a repeated
            // broadcast.
            if (chargingState != 0) {
                chargingState = 0;
                if (!registered) {
                    // On battery, powerReceiver gets ACTION_BATTERY_CHANGED updates until power is
                    // connected again.
                    context.registerReceiver(powerReceiver, powerFilter);
                    registered = true;
                }
            }
        }
        notifyChargingState(chargingState);
        
        // Dispatch the current sticky battery intent
        dispatchIntent(context.registerReceiver(null, powerFilter));
    }
}
