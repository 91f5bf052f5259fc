/*
 * Opens the Twitter home page in a viewing app whenever a widget is selected, using the plugin's
 * context.
 */
package com.evririo.lockscreen.plugins.twitter;

import android.content.Intent;
import android.net.Uri;

import com.evririo.lockscreen.ui.gesture.SelectionListener;
import com.evririo.lockscreen.ui.widget.BaseWidget;

class OpenTwitterListener implements SelectionListener<BaseWidget> {
    final TwitterPlugin plugin;

    OpenTwitterListener(final TwitterPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onSelect(final Object w) {
        openTwitterPage((BaseWidget) w);
    }

    public void openTwitterPage(final BaseWidget w) {
        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/"));
        // Starting an activity from a context that is not an Activity requires NEW_TASK, and the
        // plugin context is not known to be one.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        plugin.getContext().startActivity(i);
    }
}
