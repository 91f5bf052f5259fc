/*
 * Decides what the launcher activity does after it resumes, keyed on the "firstInstall" flag in
 * the application's "LockscreenPref" preferences. On the first run it reports the install, clears
 * the flag, then initializes and styles the Lockscreen singleton, using partner branding when the
 * partner's config asks for it. On later runs it launches the lock screen, enables it, or opens
 * its settings. Every path ends by finishing the activity, either directly or through
 * launchRunnable.
 */
package com.seldedex.lockscreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.seldedex.search.config.PartnerConfigManager;
import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.PreferencesActivity;

class FirstRunRunnable implements Runnable
{

    final LockscreenMainActivity activity;

    FirstRunRunnable(LockscreenMainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {

        if (activity.preferences.getBoolean("firstInstall", true))
        {
            // ON FIRST INSTALL LAUNCH, tracking ...
            InstallTracker install = new InstallTracker(activity.getApplicationContext());
            // The install event carries the negation of lockscreenDisabled as "true" or "false".
            install.trackInstall(Boolean.toString(!activity.lockscreenDisabled));
            // The flag is committed synchronously before setup, so any later run, even in the same
            // process, takes the else branch.
            activity.preferences.edit().putBoolean("firstInstall", false).commit();
                // LockScreenApplication initializes Lockscreen only when firstInstall is already
                // false, so this first-run path must do it itself.
                Lockscreen.init(activity.getApplication());
                activity.lockscreen = Lockscreen.getInstance();
                activity.lockscreen.setBackground(BitmapFactory.decodeResource(activity.getResources(), R.drawable.b));
                activity.lockscreen.setTutorial(BitmapFactory.decodeResource(activity.getResources(), R.drawable.tutorial));
                activity.application.getAppAttach(activity).trackEvent(AppAttachTracker.LAUNCH_EVENT);
                // A partner id from the install referrer takes precedence over one copied from the
                // attach ID; both live in the default shared preferences, not in LockscreenPref.
                String partnerId = PreferenceManager.getDefaultSharedPreferences(activity).getString("partner_id_from_ref", null);
                if(partnerId == null)
                    partnerId = PreferenceManager.getDefaultSharedPreferences(activity).getString("partner_id", null);
                com.seldedex.search.config.PartnerConfig config = PartnerConfigManager.getInstance(activity.getApplicationContext()).getConfig(partnerId);


                if(config != null && config.isFeatureLockscreenBranding()) {
                    Log.d("LockscreenMainActivity", "=> O Code From Partner Config "+ config.getOcode());

                    Bitmap logo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.partner_logo);
                    activity.lockscreen.setBackground(logo);
                    Drawable tutorial =  activity.getResources().getDrawable(R.drawable.arrow_black);
                    activity.lockscreen.setBrandAttribution(activity.getResources().getDrawable(R.drawable.small_partner_logo), activity.getResources().getString(R.string.ow_default_brand_name), tutorial);
                    activity.lockscreen.setWidgetsColor(Color.parseColor("#000000"));
                }
                // With another locker installed the lock screen is launched without enabling;
                // otherwise enabling runs asynchronously, with launchRunnable as its completion
                // callback.
                if(activity.lockscreen.isOtherLockerAlreadyInstalled())
                    activity.launchRunnable.run();
                else
                if(!activity.lockscreen.isEnabled())
                {
                    activity.lockscreen.setEnabledAsync(true, activity.launchRunnable);
                } else
                {
                    activity.launchRunnable.run();
                }
        }
        else
        {
            // Already initialized, either by LockScreenApplication.onCreate or by an earlier
            // first-run pass in this process.
            activity.lockscreen = Lockscreen.getInstance();

            if(activity.lockscreen.isOtherLockerAlreadyInstalled())
                activity.launchRunnable.run();
            else
                if(!activity.lockscreen.isEnabled())
                {
                activity.lockscreen.setEnabledAsync(true, activity.launchRunnable);
                } else
                {
                    Intent i = new Intent(activity, PreferencesActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                }

            // Finishes at once in every case; in the enabling case launchRunnable still runs later
            // and starts the lock screen.
            activity.finish();
        }



    }
}
