/*
 * Switches a fixed set of the app's components, the external receivers, LockerActivity and
 * Launcher, to enabled or disabled through PackageManager. LockerActivity's current state decides
 * whether any work is done: if it already matches the target, the task returns early. Otherwise it
 * writes the external receivers, then the activities, then Launcher, which is enabled only when
 * the build flag allows it. Whatever happens, the finally block logs the total time and runs the
 * optional callback, so callers can rely on the callback firing once per run.
 */
package com.evririo.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evririo.lockscreen.background.BackgroundReceiver;
import com.evririo.lockscreen.customization.CouponsBroadcastReceiver;
import com.evririo.lockscreen.customization.CustomizationDelayReceiver;
import com.evririo.lockscreen.customization.IconFetcherBroadcastReceiver;
import com.evririo.lockscreen.customization.ShortcutFetcherBroadcastReceiver;
import com.evririo.lockscreen.launcher.Launcher;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugincontroller.LivescreenPluginController;
import com.evririo.lockscreen.rating.RatingValuesReceiver;
import com.evririo.lockscreen.receivers.AppRemoveBroadcastReceiver;
import com.evririo.lockscreen.receivers.RecommendationSyncReceiver;
import com.evririo.lockscreen.simstate.SimStateReceiver;
import com.evririo.lockscreen.statistics.UserActivityBroadcastReceiver;
import com.evririo.lockscreen.theme.ShowHideVThemeBroadcastReceiver;
import com.evririo.lockscreen.upgrade.NewVersionReceiver;
import com.google.android.gcm.GCMBroadcastReceiver;
import com.brilerex.plugin.receivers.ChangeContentURLReceiver;
import com.common.util.timing.ExecutionTimer;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Sets the components enabled/disabled.
 */
class SetComponentsEnabledTask implements Runnable {
    /** Referenced lockscreen instance. */
    final Lockscreen lockscreen;
    /** Context instance to be used. */
    final Context context;
    /** The target state to set (TRUE=enable; FALSE=disable). */
    final boolean enable;
    /** Whether the task runs asynchronously (used in logs). */
    final boolean async;
    /** Callback to be called after the task is done (can be NULL) */
    final Runnable callback;

    SetComponentsEnabledTask(Lockscreen lockscreen, Context ctx, boolean enable, boolean async, Runnable callback) {
        this.lockscreen = lockscreen;
        this.context = ctx;
        this.enable = enable;
        this.async = async;
        this.callback = callback;
    }

    /**
     * Sets the components of the given type as enabled/disabled.
     * @param context the target context
     * @param packageManager the PackageManager instance to use
     * @param state the component state to set (see PackageManager.COMPONENT_ENABLED_STATE_*)
     * @param classes the component classes list
     * @param phase the phase name (for logs)
     */
    private <T> void setComponentsEnabled(Context context, PackageManager packageManager, int state, List<Class<? extends T>> classes, String phase) {
        long startTime = System.currentTimeMillis();
        for (Class<? extends T> _class : classes) {
            // DONT_KILL_APP keeps the app's process running while its component states change;
            // without it the system may kill the app in the middle of this loop.
            packageManager.setComponentEnabledSetting(new ComponentName(context, _class), state,
                    PackageManager.DONT_KILL_APP);
        }
        // Wall-clock milliseconds for the whole list; the log prints the task's enable field
        // rather than the state argument, so both phases of one run show the same value.
        final long execTime = System.currentTimeMillis() - startTime;
        Log.d(Lockscreen.TAG, String.format("setComponentsEnabled: enable=%s phase=%s execTime=%d ms", enable, phase, execTime));
    }

    @Override public void run() {
        // Started before the try so the finally block can always report the total time, even after
        // an exception.
        final ExecutionTimer timer = ExecutionTimer.start();
        try {
            final PackageManager packageManager = context.getPackageManager();

            // component lists:
            final List<Class<?>> receiversInternal = Arrays.asList(
                    BackgroundReceiver.class,
                    ShowHideVThemeBroadcastReceiver.class,
                    CustomizationDelayReceiver.class,
                    RatingValuesReceiver.class,
                    RecommendationSyncReceiver.class,
                    UserActivityBroadcastReceiver.class,
                    ChangeContentURLReceiver.class,
                    LivescreenPluginController.class,
                    NewVersionReceiver.class,
                    CouponsBroadcastReceiver.class,
                    ShortcutFetcherBroadcastReceiver.class,
                    IconFetcherBroadcastReceiver.class
            );
            // These receivers and the activity list are the lists written below; each is passed to
            // the generic setComponentsEnabled, which accepts lists with different element bounds.
            final List<Class<? extends BroadcastReceiver>> receiversExternal = Arrays.asList(
                    ScreenBroadCastReciever.class,
                    GCMBroadcastReceiver.class,
                    SimStateReceiver.class,
                    ThemePluginInstalledBroadcastReceiver.class,
                    AppRemoveBroadcastReceiver.class,
                    OnUpgradeReceiver.class,
                    ReferralReceiver.class
            );
            final List<Class<? extends Activity>> activities = Arrays.asList(
                    LockerActivity.class
            );

            // Apply changes to the components.

            final int state = enable
                    ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

            // If current state equals to the target one - do nothing:
            final int current = packageManager.getComponentEnabledSetting(new ComponentName(context,
                    LockerActivity.class));
            // getComponentEnabledSetting can also return COMPONENT_ENABLED_STATE_DEFAULT, which
            // equals neither target, so a LockerActivity that was never set leads to a full write.
            // Only LockerActivity is read; the other components' states are not checked.
            if (current == state) {
                Log.d(Lockscreen.TAG, "current state identical to the given");
                // Returning inside the try still runs the finally block, so the callback fires
                // even when nothing changed.
                return;
            }

            // External receivers are written before the activity, and both before Launcher.
            setComponentsEnabled(context, packageManager, state, receiversExternal, "receiversExternal");
            setComponentsEnabled(context, packageManager, state, activities, "activities");

            // Launcher component is processed separately.
            // First of all ensure that launcher support is enabled in the current build:
            final boolean launcherEnabled = enable & context.getResources().getBoolean(R.bool.is_launcher_enabled);
            // Launcher is enabled only when enable is true and is_launcher_enabled is true; for
            // example enable=true with the flag false writes DISABLED. The non-short-circuit &
            // still reads the flag when enable is false, with the same result as &&.
            packageManager.setComponentEnabledSetting(new ComponentName(context, Launcher.class),
                    launcherEnabled
                            ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
            );

        } finally {
            // Runs on every exit path, including an exception from PackageManager, which still
            // propagates after the callback.
            Log.d("performance", MessageFormat.format("setComponentsEnabled (total): async={0} execTime={1}", async, timer.elapsed(TimeUnit.MILLISECONDS)));
            // callback may be null, in which case only the timing is logged.
            if (null != callback) {
                callback.run();
            }
        }
    }
    
}
