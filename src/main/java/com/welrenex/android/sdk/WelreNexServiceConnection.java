package com.welrenex.android.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class WelreNexServiceConnection implements ServiceConnection
{
    final WelreNexSdk welreNex;
    
    WelreNexServiceConnection(WelreNexSdk welrenex)
    {
        welreNex = welrenex;
    }
    
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        welreNex.serviceMessenger = new Messenger(service);
        Bundle bundle = new Bundle();
        bundle.putString("status", "Attached.");
        welreNex.notifyBundleListeners(bundle);
        try
          {
            Message msg = Message.obtain(null, 1);
            msg.replyTo = welreNex.messenger;
            welreNex.serviceMessenger.send(msg);
          }
        catch (RemoteException e) {}
    }
    
    public void onServiceDisconnected(ComponentName className)
    {
        welreNex.serviceMessenger = null;
        Bundle bundle = new Bundle();
        bundle.putString("status", "Disconnected.");
        welreNex.notifyBundleListeners(bundle);
    }
}
