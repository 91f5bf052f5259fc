/*
 * Click handler that opens the gallery picker activity from the plugin's context.
 */
package com.evririo.lockscreen.plugins.gallery;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.evririo.lockscreen.plugins.gallery.picker.GalleryActivity;

class GalleryClickListener implements View.OnClickListener {
    final PersonalGalleryPlugin plugin;

    GalleryClickListener(PersonalGalleryPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onClick(final View v) {
        try {
            Intent imageViewIntent = new Intent(android.content.Intent.ACTION_VIEW);
            imageViewIntent.setClass(plugin.getContext(), GalleryActivity.class);
            // The new-task flag lets the activity start from a context that is not itself an
            // activity.
            imageViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            plugin.getContext().startActivity(imageViewIntent);
        } catch (OutOfMemoryError e) {
            Log.d("UnlockerForPerGal", "OutOfMemoryError");
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
