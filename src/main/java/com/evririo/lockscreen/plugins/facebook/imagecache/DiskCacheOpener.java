/*
 * Opens and at once closes a disk LRU cache in the given directory with the same settings the
 * bitmap cache uses, swallowing any IOException.
 */
package com.evririo.lockscreen.plugins.facebook.imagecache;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

class DiskCacheOpener implements Callable {

    final BitmapCache owner;
    final File cacheDir;

    DiskCacheOpener(BitmapCache owner, File cacheDir) {
        this.owner = owner;
        this.cacheDir = cacheDir;
    }

    public Boolean openDiskCache() {
        try {
            com.jakewharton.disklrucache.DiskLruCache.open(cacheDir, 0, 1, 35 * 1024 * 1024).close();
        } catch (IOException ignored) { }
        // The result is true whether or not the open succeeded.
        return true;
    }

    @Override
    public Object call() throws Exception {
        return openDiskCache();
    }
}
