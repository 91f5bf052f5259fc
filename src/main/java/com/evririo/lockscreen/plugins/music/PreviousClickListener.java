/*
 * Skips to the previous track through the bound service. If the service is not loaded, or the call
 * throws, it falls back to a media-key broadcast on Sony or a previous command broadcast
 * elsewhere.
 */
package com.evririo.lockscreen.plugins.music;

import android.view.KeyEvent;
import android.view.View;

class PreviousClickListener implements View.OnClickListener {
    final MusicChildView owner;

    PreviousClickListener(MusicChildView owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(final View view) {
        boolean isServiceBound = owner.musicService.isLoaded();
        if (isServiceBound) {
            try {
                owner.musicService.skipToPrevious();
            } catch (Exception e) {
                isServiceBound = false;
            }
        }
        if (!isServiceBound) {
            if (owner.isSony) {
                owner.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            } else {
                owner.sendMusicCommand("com.android.music.musicservicecommand.previous");
            }
        }
        // Runs on every click. A zero position lets readIntentExtras take the next broadcast's
        // position, and the next tick counts from 0.
        owner.trackPosition = 0;
    }
}
