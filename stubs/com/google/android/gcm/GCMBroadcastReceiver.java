package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * Stand-in for the GCM helper library's receiver: hands each GCM broadcast (REGISTRATION,
 * RECEIVE) to the app's GCM intent service, the service of this package that declares the
 * action, else &lt;package&gt;.GCMIntentService as in the library.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        final Intent service = new Intent(intent);
        final ResolveInfo info = context.getPackageManager().resolveService(
                new Intent(intent.getAction()).setPackage(context.getPackageName()), 0);
        if (info != null && info.serviceInfo != null) {
            service.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        } else {
            service.setClassName(context, context.getPackageName() + ".GCMIntentService");
        }
        context.startService(service);
        // GCM's broadcasts are ordered; the result tells it the message was taken.
        if (isOrderedBroadcast()) {
            setResult(Activity.RESULT_OK, null, null);
        }
    }
}
