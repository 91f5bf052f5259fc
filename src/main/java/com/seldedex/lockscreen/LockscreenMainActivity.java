/*
 * Launcher activity that only shows a progress bar. Each onResume posts a FirstRunRunnable to run
 * 100 ms later, which decides what to start and finishes this activity. The package-private fields
 * are shared state that FirstRunRunnable and LaunchLockscreenRunnable read and write.
 */
package com.seldedex.lockscreen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.evririo.lockscreen.Lockscreen;

public class LockscreenMainActivity extends Activity{
    SharedPreferences preferences;
    Lockscreen lockscreen;
    boolean lockscreenDisabled;
    LockScreenApplication application;
    private ProgressBar progressBar;
    private Handler handler;
    Runnable launchRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application=(LockScreenApplication)getApplication();
        // Ensures the PartnerConfig singleton exists, so that an attach ID has been copied into
        // "partner_id" before FirstRunRunnable reads the partner ids.
        PartnerConfig.getInstance(this);
        setContentView(R.layout.main);
        preferences = application.getPreferences();
        progressBar = (ProgressBar)findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        launchRunnable = new LaunchLockscreenRunnable(this);
        handler = new Handler();

    }

    @Override
    protected void onDestroy() {
         super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(new FirstRunRunnable(this),100);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
