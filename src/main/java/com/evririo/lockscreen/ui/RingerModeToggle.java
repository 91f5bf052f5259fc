/*
 * Click handler that cycles the device ringer mode, then refreshes the volume controller's ringer
 * display and scrolls its host's child stack back to the first page.
 */
package com.evririo.lockscreen.ui;

import android.media.AudioManager;

import com.evririo.lockscreen.ui.widget.BaseWidget;

class RingerModeToggle implements BaseWidget.SelectionListener {
    final VolumeSliderController owner;
    final AudioManager audioManager;
    
    RingerModeToggle(VolumeSliderController owner, AudioManager audioManager) {
        this.owner = owner;
        this.audioManager = audioManager;
    }
    
    @Override
    public void onSelected(BaseWidget widget) {
    }
    
    @Override
    public void onClicked(BaseWidget widget) {
        // Silent goes to normal, normal to vibrate, and any other mode (vibrate included) to
        // silent, so three clicks return to the start.
        final int mode = audioManager.getRingerMode();
        if (mode == AudioManager.RINGER_MODE_SILENT) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } else if (AudioManager.RINGER_MODE_NORMAL == mode) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
        
        owner.updateRingerMode();
        owner.host.getChildStack().scrollToPage(0);
    }
}
