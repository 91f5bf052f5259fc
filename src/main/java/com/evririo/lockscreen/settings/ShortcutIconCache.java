/*
 * Stores shortcut icon bitmaps on disk under a hex hash of a caller key, and downloads missing
 * ones over HTTP. A synchronized singleton wraps one static DiskIconCache, which opens a
 * DiskLruCache in the app cache directory. getInstance builds a new instance when none exists or
 * the previous cache was closed. load fetches a URL only when ConnectionStateListener reports a
 * connection and the key is absent; it decodes the download with BitmapHelper and writes it as
 * PNG. getBitmap, contains and remove hash the key themselves, so callers pass the plain key.
 */
package com.evririo.lockscreen.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.ui.util.BitmapHelper;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Helper class providing access to the shortcuts icons
 */
public class ShortcutIconCache {
    private static final String TAG = ShortcutIconCache.class.getSimpleName();

    /**
     * The field is static, so building a new instance also replaces the disk cache that every
     * holder of an old instance uses.
     */
    private static DiskIconCache diskCache;
    private static volatile ShortcutIconCache instance;

    private ShortcutIconCache(Context context) {
        ShortcutIconCache.diskCache = new DiskIconCache(context);
    }

    private static final synchronized void create(final Context context) {
        ShortcutIconCache.instance = new ShortcutIconCache(context);
    }

    /**
     * Generate hash key
     *
     * @param key
     * @return hex string of the hash key
     */
    private static String hashKey(String key) {
        // The key's String.hashCode in lowercase hex; for example, "a" hashes to 97 and becomes
        // "61". Different keys with equal hash codes share one entry.
        return Integer.toHexString(key.hashCode());
    }

    /**
     * @return instance of the ShortcutIconCache, recreated if the disk cache was closed
     */
    public static final synchronized ShortcutIconCache getInstance(Context context) {
        // A closed DiskLruCache cannot be reopened, so getInstance after close() opens a fresh
        // cache over the same directory.
        if ((instance == null) || instance.isClosed()) {
            ShortcutIconCache.create(context);
        }

        return instance;
    }

    public boolean remove(String key) {
        return diskCache.remove(key);
    }

    public Bitmap getBitmap(String key) {
        return diskCache.getBitmap(key);
    }

    public boolean contains(String key) {
        return diskCache.contains(key);
    }

    /**
     * Downloads the bitmap at the url and stores it under the hash of the key
     *
     * @return the stored hash key, or null on failure
     */
    public String load(String url, String key) {
        // Stays null when there is no connection, so the caller gets null and no request is made.
        String hashKey = null;

        if (!ConnectionStateListener.getInstance().isConnectedNow()) {
            Log.w(TAG, "Connection not available. Aborting...");
        } else {
            Log.d(TAG, "Loading bitmap: " + url);

            // Computed before the presence check, so an already cached key returns its hash
            // without a download.
            hashKey = ShortcutIconCache.hashKey(key);

            if (!diskCache.contains(key)) {
                Bitmap bitmap = null;

                try {
                    HttpGet get = new HttpGet(url);

                    BasicHttpParams httpParameters = new BasicHttpParams();

                    // The connection timeout is 10 seconds (in milliseconds); the socket timeout
                    // below allows 20 seconds of silence while reading.
                    int timeoutConnection = 10000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

                    int timeoutSocket = 20000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                    DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                    try {
                        HttpResponse hrs = client.execute(get);

                        HttpEntity entity = hrs.getEntity();
                        bitmap = BitmapHelper.decodeStream(entity.getContent());
                        // Consuming the entity finishes reading the response body before the
                        // connection manager shuts down in the finally block.
                        entity.consumeContent();
                    } finally {
                        // Each call creates its own client, so this shutdown frees its connections
                        // even when execute or decoding throws.
                        client.getConnectionManager().shutdown();
                    }
                } catch (Exception e) {
                    // Any exception from the request or the decoding leaves bitmap null, which the
                    // branch below logs and turns into a null result.
                    e.printStackTrace();
                }

                if (bitmap != null) {
                    // put receives the key already hashed and returns it, or null if writing to
                    // disk throws.
                    hashKey = diskCache.put(hashKey, bitmap);
                } else {
                    Log.e(TAG, "Failed loading bitmap: " + url);
                    hashKey = null;
                }
            }
        }

        return hashKey;
    }

    public synchronized void close() {
        diskCache.close();
    }

    public boolean isClosed() {
        return diskCache.isClosed();
    }

    public void removeAll(List<String> keys) {
        for (String key : keys) {
            remove(key);
        }
    }

    private static class DiskIconCache {
        private DiskLruCache cache;

        private DiskIconCache(Context context) {
            final File diskCacheDir = DiskIconCache.getCacheFile(context, "LeafShortcatIcons");

            try {
                // Arguments are app version 1, one value per entry, and a size limit of 20 * 1024
                // * 1024 = 20,971,520 bytes; above that, least recently used entries are evicted.
                cache = DiskLruCache.open(diskCacheDir, 1, 1, 20 * 1024 * 1024);
            } catch (IOException e) {
                e.printStackTrace();
                // An open failure is rethrown unchecked, so it escapes from getInstance to its
                // caller.
                throw new RuntimeException(e);
            }
        }

        private Bitmap getBitmap(String key) {
            try {
                DiskLruCache.Snapshot snapshot = cache.get(ShortcutIconCache.hashKey(key));

                // A missing entry gives a null snapshot and falls through to return null, just
                // like an I/O error.
                if (snapshot != null) {
                    try {
                        InputStream in = snapshot.getInputStream(0);

                        return BitmapFactory.decodeStream(in);
                    } finally {
                        // decodeStream finishes reading inside the return expression, before this
                        // close runs.
                        snapshot.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        private boolean remove(String key) {
            try {
                key = ShortcutIconCache.hashKey(key);
                return cache.remove(key);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        private boolean contains(String key) {
            try {
                // Presence is tested by opening a snapshot and closing it at once; this read also
                // counts as a use for LRU ordering.
                DiskLruCache.Snapshot snapshot = cache.get(ShortcutIconCache.hashKey(key));
                if (snapshot != null) {
                    snapshot.close();
                    return true;
                }
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Stores the bitmap as PNG under the key unless an entry already exists
         *
         * @return the key, or null on failure
         */
        private String put(String key, Bitmap bitmap) {
            try {
                // The snapshot only serves as an existence test and is closed at once. Only absent
                // keys are edited, so a stored bitmap is never overwritten.
                final DiskLruCache.Snapshot existing = cache.get(key);
                if (existing != null) {
                    existing.close();
                }
                // edit also returns null while another edit of the key is open. In both cases the
                // key is returned and nothing is written.
                final DiskLruCache.Editor editor = existing == null ? cache.edit(key) : null;

                if (editor != null) {
                    final OutputStream out = editor.newOutputStream(0);
                    // PNG is lossless, so the encoder ignores the quality value of 100.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    editor.commit();
                    // Flushing writes the journal, so the committed entry is recorded on disk.
                    cache.flush();
                }

                return key;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @SuppressLint("NewApi")
        static private File getCacheFile(Context context, String uniqueName) {
            // Uses the app's internal cache directory, where the system may delete files when
            // storage runs low.
            final String cachePath = context.getCacheDir().getPath();

            return new File(cachePath + File.separator + uniqueName);
        }

        public void close() {
            try {
                cache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public boolean isClosed() {
            return cache.isClosed();
        }
    }
}
