/*
 * Drives the home-button setup as a chain of dialogs held by one shared instance. start picks a
 * mode, showStep maps each mode to a dialog, and each dialog calls back here on Next, Skip or
 * dismiss. Steps that leave the app use startActivityForResult, so the host activity has to pass
 * its results to onActivityResult, which picks the next step from the request code. The chosen
 * after-unlock home app is kept both in a static field of Launcher and in default shared
 * preferences.
 */
package com.evririo.lockscreen.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;

import java.util.List;

/**
 * Singleton that runs the home-button wizard: enable, clear default, choose launcher. It shows one
 * dialog per step and reports a cancel to an optional callback.
 */
public class HomeButtonWizardManager implements DialogInterface.OnCancelListener {
    /**
     * Created eagerly and not reassigned, so the home intent, cached component, callback and
     * chooser list last for the whole process.
     */
    private static HomeButtonWizardManager sInstance = new HomeButtonWizardManager();
    /**
     * MAIN/HOME intent built once in the constructor and reused by the enable step's result launch
     * and by the chooser query.
     */
    Intent homeIntent = null;
    private ComponentName launcherComponent = null;
    private StateCallback callback = null;
    /**
     * Replaced each time createChooserDialog runs; LauncherChoiceClickListener indexes it by the
     * tapped row, so it must stay the same list the adapter shows.
     */
    List<ResolveInfo> resolveInfos;

    private HomeButtonWizardManager() {
        homeIntent = new Intent("android.intent.action.MAIN");
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.putExtra("is_from_setings", true);
    }

    /**
     * Opens the Settings details page for pkg and waits for a result under requestCode. From
     * Gingerbread on, it uses the public details action with a package URI, so
     * "com.android.launcher" becomes "package:com.android.launcher". Older versions address
     * InstalledAppDetails directly and pass the package under "pkg" on Froyo and under the longer
     * key before that.
     */
    @SuppressLint("InlinedApi")
    void openAppDetails(Activity activity, final String pkg, final int requestCode) {
        Intent intent = new Intent();
        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", pkg, null);
            intent.setData(uri);
        } else {
            final String appPkgName = (sdkVersion == Build.VERSION_CODES.FROYO ? "pkg"
                    : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, pkg);
        }

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns true for every activity, so showWizard shows the LauncherDismissDialog before the
     * step.
     */
    private boolean isSupported(Activity activity) {
        return true;
    }

    /**
     * Shows the step either after the guide dialog is dismissed or at once, depending on
     * isSupported.
     */
    private void showWizard(Activity activity, int mode, boolean showOnExit) {
        if (isSupported(activity)) {
            showDelayedDialog(activity, mode, showOnExit);
        } else {
            showStep(activity, mode, showOnExit);
        }
    }

    private void showClearDialog(final Activity activity, final boolean showOnExit) {
        // showOnExit fills both the onExit flag and clearRequested, so only the on-exit flow asks
        // for the after-clear result.
        final Dialog dialog = new ClearLauncherDialog(this, activity, showOnExit, activity, showOnExit);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(this);
        dialog.show();
    }

    private void showDelayedDialog(final Activity activity, final int mode, final boolean showOnExit) {
        // The mode and showOnExit are replayed through showStep when this guide dialog is
        // dismissed.
        final Dialog dialog = new LauncherDismissDialog(this, activity, activity, mode, showOnExit);
        dialog.setOnCancelListener(this);
        dialog.show();
    }

    public static HomeButtonWizardManager getInstance() {
        return sInstance;
    }

    private void showEnableDialog(final Activity activity) {
        final Dialog dialog = new EnableLauncherDialog(this, activity, activity);
        dialog.setOnCancelListener(this);
        dialog.show();
    }

    /**
     * Built on first use from the application context and cached. It names the Launcher activity
     * of this package.
     */
    final ComponentName getLauncherComponent(Context context) {
        if (launcherComponent == null) {
            launcherComponent = new ComponentName(context.getApplicationContext(), Launcher.class);
        }
        return launcherComponent;
    }

    /**
     * Lists activities that answer the home intent with MATCH_DEFAULT_ONLY. The launcher component
     * is passed as caller, which queryIntentActivityOptions leaves out of the result.
     */
    public List<ResolveInfo> queryLauncherActivities(final Activity activity, final PackageManager packageManager) {
        return packageManager.queryIntentActivityOptions(getLauncherComponent(activity), null,
                homeIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * After the enable step, the chooser opens only if this package is now the default home. After
     * clearing, the enable step follows when the default package name fails the validity check or
     * exactly one home activity resolves. Other request codes are ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == R.id.hbw__set_launcher_after_unlock_id) {
            if (LauncherUtils.isDefaultLauncher(activity)) {
                showStep(activity, 2, false);
            }
        } else if (requestCode == R.id.hbw__set_launcher_after_clear) {
            final boolean noDefaultLauncher = !LauncherUtils.isValidLauncherPackage(activity);
            final boolean isLockscreenDefault = LauncherUtils.queryHomeActivities(activity).size() == 1;
            if (noDefaultLauncher || isLockscreenDefault) {
                showStep(activity, 0, false);
            }
        }
    }

    // Modes: 0 enable, 1 clear default, 2 choose launcher, 3 pick automatically
    void showStep(Activity context, final int mode, boolean showOnExit) {
        switch (mode) {
        case 0:
            showEnableDialog(context);
            break;
        case 1:
            showClearDialog(context, showOnExit);
            break;
        case 2:
            showChooser(context);
            break;
        // Picks step 0 when there is no valid default home or only one home activity resolves,
        // otherwise step 1. The choice goes through showWizard, so it appears after the guide
        // dialog.
        case 3:
            final boolean noDefaultLauncher = !LauncherUtils.isValidLauncherPackage(context);
            final boolean isLockscreenDefault = LauncherUtils.queryHomeActivities(context).size() == 1;
            final boolean enableOnly = noDefaultLauncher || isLockscreenDefault;
            int newMode = 0;
            if (!enableOnly) {
                newMode = 1;
            }
            showWizard(context, newMode, showOnExit);
            break;
        default:
            break;
        }
    }

    public void start(Activity activity, boolean showOnExit) {
        // On-exit runs choose the step automatically; other runs start at clearing the default.
        final int mode = showOnExit ? 3 : 1;
        showStep(activity, mode, showOnExit);
    }

    /**
     * Builds an explicit HOME intent for the package and activity name in ri and sets it as
     * Launcher.afterUnlockIntent. Its toUri(0) string is saved under "launcher_after_unlock";
     * commit writes synchronously.
     */
    public void setLauncher(ResolveInfo ri, Context context) {
        final ActivityInfo activity = ri.activityInfo;
        ComponentName compName = new ComponentName(activity.applicationInfo.packageName, activity.name);
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        i.setComponent(compName);
        Log.d("HomeButtonWizardManager", "Got the following intent: " + i);
        final String uri = i.toUri(0);
        Log.d("HomeButtonWizardManager", "i.toUri(0): " + uri);
        Launcher.afterUnlockIntent = i;
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("launcher_after_unlock", uri);
        editor.commit();
    }

    public void setCallback(StateCallback callback) {
        this.callback = callback;
    }

    public void showChooser(final Activity activity) {
        createChooserDialog(activity).show();
    }

    public AlertDialog createChooserDialog(final Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        resolveInfos = queryLauncherActivities(activity, packageManager);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final ArrayAdapter<ResolveInfo> arrayAdapter = new LauncherResolveAdapter(activity,
                packageManager, resolveInfos);
        final LauncherChoiceClickListener launcherChoiceClickListener = new LauncherChoiceClickListener(this,
                activity);
        // Row 0 starts checked, but nothing is saved until a row is tapped, which calls
        // setLauncher and closes the dialog.
        builder.setSingleChoiceItems(arrayAdapter, 0, launcherChoiceClickListener)
                .setTitle(activity.getString(R.string.hbw__set_launcher_after_unlock_dialog_title));
        return builder.create();
    }

    /**
     * Each cancel of a wizard dialog, and each Skip that calls this directly, reports false to the
     * callback if one is set.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (callback != null) {
            callback.onChanged(false);
        }
    }

    /**
     * Shows each ResolveInfo in a custom row with its label and icon loaded from the
     * PackageManager.
     */
    private static class LauncherResolveAdapter extends ArrayAdapter<ResolveInfo> {

        private PackageManager packageManager = null;
        private Activity activity = null;

        LauncherResolveAdapter(final Activity activity, PackageManager packageManager,
                List<ResolveInfo> resolveList) {
            super(activity, android.R.layout.activity_list_item, resolveList);
            this.activity = activity;
            this.packageManager = packageManager;
        }

        private View newView(ViewGroup parent) {
            return (activity.getLayoutInflater().inflate(R.layout.ct_hbw__row, parent, false));
        }

        private void bindView(int position, View row) {
            TextView label = (TextView) row.findViewById(R.id.hbw__label);
            label.setText(getItem(position).loadLabel(packageManager));
            ImageView icon = (ImageView) row.findViewById(R.id.hbw__icon);
            icon.setImageDrawable(getItem(position).loadIcon(packageManager));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given; the label and icon are still reloaded on every
            // bind.
            if (convertView == null) {
                convertView = newView(parent);
            }

            bindView(position, convertView);
            return convertView;
        }
    }
}
