/*
 * Calls the Twitter plugin's unlock for screen 0 whenever the view it is attached to is clicked.
 */
package com.evririo.lockscreen.plugins.twitter;

import android.view.View;

class UnlockOnClickListener implements View.OnClickListener {
    final TwitterPlugin plugin;

    UnlockOnClickListener(final TwitterPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onClick(final View v) {
        plugin.unlock(0);
    }
}
