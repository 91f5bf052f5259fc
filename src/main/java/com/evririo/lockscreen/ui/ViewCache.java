/*
 * Wrapper around a size-bounded LRU cache of views, built as a RecycledViewCache for the given
 * adapter and number of view types. evictAll only records a request, and the cache is cleared at
 * the next evictIfPending call.
 */
package com.evririo.lockscreen.ui;

import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.Adapter;

import java.util.concurrent.atomic.AtomicBoolean;

public class ViewCache {

  private final LruCache<Integer, View> mCache;

  private final AtomicBoolean mEvictPending = new AtomicBoolean(false);


  public ViewCache(final int size, final Adapter adapter, final int viewTypeCount) {
    mCache = new RecycledViewCache(this, size, adapter, viewTypeCount);
  }


  public final View getCachedView(final Integer position) {
    return mCache.get(position);
  }


  public synchronized int createCount() {
    return mCache.createCount();
  }


  public void evictAll() {
    mEvictPending.set(true);
  }


  public final boolean evictIfPending() {
    // getAndSet clears the flag and reads it in one atomic step, so each request causes exactly
    // one eviction, even when several threads call this at once.
    boolean ret = mEvictPending.getAndSet(false);
    if (ret) {
      mCache.evictAll();
    }

    return ret;
  }

}
