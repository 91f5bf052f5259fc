package com.evririo.lockscreen.launcher2;

import android.util.Log;

/**
 * Fills every cache on a worker thread, then publishes the collected items to snapshotItems.
 */
class CacheInitTask implements Runnable {
    final PanelManager panel;
    CacheInitTask(final PanelManager panel){
        this.panel=panel;
    }

    @Override
    public void run() {
        Log.d(panel.TAG, "starting cache initialization");
        panel.getContacts();
        panel.getRecentItems();
        panel.getOtherItems();
        panel.getPhotoItems();
        panel.getTextItems();
        panel.getPhoneItems();
        // Runs after getRecentItems, so the Apps category receives the loaded list.
        panel.createAppsCategory();
        // copy item list
        panel.snapshotItems.clear();
        panel.snapshotItems.addAll(panel.cachedItems);
        Log.d(panel.TAG, "finished cache initialization");
    }
}
