/*
 * Toggles play/pause through the bound service. If the service is not loaded, or the call throws,
 * it falls back to a media-key broadcast on Sony or a togglepause command broadcast elsewhere.
 */
package com.evririo.lockscreen.plugins.music;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {
    final MusicChildView owner;

    PlayPauseClickListener(MusicChildView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View view) {
        boolean isServiceBound = owner.musicService.isLoaded();
        // Runs before the toggle, whether or not the service is bound, and only on Samsung devices
        // below Honeycomb.
        if (owner.isSamsung && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // on older Samsung devices launch the stock music app first if its service is not running
            owner.startMusicAppIfNotRunning();
        }
        if (isServiceBound) {
            try {
                owner.musicService.togglePause();
            } catch (Exception e) {
                // The failed call drops through to the broadcast fallback below.
                isServiceBound = false;
            }
        }

        if (!isServiceBound) {
            if (owner.isSony) {
                owner.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            } else {
                owner.sendMusicCommand("com.android.music.musicservicecommand.togglepause");
            }
        }
    }
}
