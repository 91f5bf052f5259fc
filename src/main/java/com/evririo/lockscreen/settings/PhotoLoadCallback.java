/*
 * Receives the outcome of a bitmap-cache load and shows the bitmap in the view holder's icon. A
 * failed load leaves the icon unchanged.
 */
package com.evririo.lockscreen.settings;

import android.graphics.Bitmap;

import com.evririo.lockscreen.plugins.facebook.imagecache.BitmapCache.BitmapCallback;

class PhotoLoadCallback implements BitmapCallback {

    final PluginSettingActivity.PluginSettingHost host;
    final PluginSettingActivity.PluginViewHolder holder;

    PhotoLoadCallback(PluginSettingActivity.PluginSettingHost host,
            PluginSettingActivity.PluginViewHolder holder) {
        this.host = host;
        this.holder = holder;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        holder.icon.setImageBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed() {
    }
}
