package com.evririo.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.evririo.lockscreen.plugins.music.MusicPlugin;
import com.brilerex.plugin.urls.PluginPrefKeys;

class MusicReceiver extends BroadcastReceiver {
    final LockerActivity activity;

    MusicReceiver(LockerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        
        // Sanity check the incoming music intent
        if (intent == null || PluginPrefKeys.isNullOrEmpty(intent.getAction()) 
                        || activity.musicPlugin == null) {
            // Returns early when the activity has no music plugin, so no track info is set.
            return;
        }

        Log.d("MUSIC_PLUGIN", "onReceive with action: " + intent.getAction());

        // Fetch the music plugin if it is missing
        if (activity.musicPlugin == null) {
            activity.musicPlugin = (MusicPlugin) LockscreenApp.getInstance().getMusicPlugin();
        }
        
        activity.musicPlugin.setNewTrackInfo(intent);

        // Redraw screen to show changes of new track info
        LockerActivity.redrawSurface();

        // On API levels 8 to 10 redraw once more after 1.5 seconds
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)) {
            // Bound to the thread running onReceive.
            Handler handler = new Handler();
            Runnable clearPlayingTask = new ClearMusicTask(this);
            // Runs 1500 ms after the first redraw and only redraws again.
            handler.postDelayed(clearPlayingTask, 1500);
        }
    }
}
