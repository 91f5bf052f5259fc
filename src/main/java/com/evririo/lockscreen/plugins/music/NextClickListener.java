/*
 * Skips to the next track through the bound service. If the service is not loaded, or the call
 * throws, it falls back to a next media-key broadcast on Sony and a stock music-command broadcast
 * elsewhere.
 */
package com.evririo.lockscreen.plugins.music;

import android.view.KeyEvent;
import android.view.View;

class NextClickListener implements View.OnClickListener {
    final MusicChildView owner;

    NextClickListener(MusicChildView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View view) {
        boolean isServiceBound = owner.musicService.isLoaded();
        if (isServiceBound) {
            try {
                owner.musicService.skipToNext();
            } catch (Exception e) {
                // A failing remote call is treated as unbound, so the broadcast fallback still
                // runs.
                isServiceBound = false;
            }
        }
        if (!isServiceBound) {
            if (owner.isSony) {
                owner.sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
            } else {
                owner.sendMusicCommand("com.android.music.musicservicecommand.next");
            }
        }
    }
}
