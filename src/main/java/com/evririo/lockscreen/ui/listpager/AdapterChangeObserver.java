/*
 * Keeps an adapter-backed list current: when the adapter reports a data change, it evicts every
 * cached item view of the owning list view and wakes the shared surface's draw thread so the list
 * is redrawn.
 */
package com.evririo.lockscreen.ui.listpager;

import android.database.DataSetObserver;

import com.evririo.lockscreen.surface.SurfaceView;

class AdapterChangeObserver extends DataSetObserver {

    final CachedAdapterView owner;

    AdapterChangeObserver(final CachedAdapterView view) {
        this.owner = view;
    }

    @Override
    public void onChanged() {
        if (owner.viewCache != null) {
            owner.viewCache.evictAll();
        }
        if (SurfaceView.getInstance() != null) {
            SurfaceView.getInstance().wakeDrawThread();
        }
    }
}
