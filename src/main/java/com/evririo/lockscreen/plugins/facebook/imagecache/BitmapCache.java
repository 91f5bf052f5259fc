/*
 * Process-wide image cache that resolves a URL or path to a bitmap through memory, then local
 * sources or disk, then the network. Lookups run through resolveBitmap: a memory hit returns at
 * once, while content URIs, resources in other packages and disk entries are decoded on the
 * calling thread and promoted to memory. A miss goes to the network according to LoadMode.
 * Downloads and gallery crops run on shared executors through submitLoad, which stores the result
 * in both tiers and reports it to a callback. initialize must run before getInstance, and the
 * singleton keeps only the latest Context.
 */
package com.evririo.lockscreen.plugins.facebook.imagecache;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.evririo.lockscreen.ExecutorManager;
import com.evririo.lockscreen.plugins.gallery.BitmapUtils;
import com.evririo.lockscreen.plugins.gallery.ImageData;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.ui.util.BitmapHelper;
import com.evririo.lockscreen.ui.util.ImageSize;
import com.evririo.lockscreen.utils.DuplicateFilter;
import com.evririo.lockscreen.utils.UnboundedCache;
import com.brilerex.plugin.urls.PluginPrefKeys;
import com.jakewharton.disklrucache.DiskLruCache;

public class BitmapCache {

    private static final String TAG = BitmapCache.class.getSimpleName();
    /**
     * Created once by initialize; later calls only swap its context.
     */
    private static BitmapCache instance;

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
        void onBitmapFailed();
    }

    /**
     * URLs with a load queued or running; submitLoad ignores a URL while it is here, so duplicate
     * requests neither start a second load nor get their callback called.
     */
    final DuplicateFilter<String> pendingKeys = new UnboundedCache<String>();
    /**
     * Volatile because worker threads read it during downloads while setContext may replace it.
     */
    private volatile Context mContext;
    private final LruCache<String, Bitmap> memoryCache;
    private final DiskLruCache diskCache;

    private BitmapCache(Context context) {
        mContext = context;
        // The memory tier holds up to 5 MB of pixel data, as measured by BitmapLruCache.sizeOf.
        memoryCache = new BitmapLruCache(this, 5 * 1024 * 1024);

        File cacheDir = getCacheSubdir(context, "bitmaps");
        try {
            assert new DiskCacheOpener(this, cacheDir).openDiskCache();
            // Disk tier uses app version 0, one value per entry and up to 35 MB; an IOException is
            // rethrown unchecked, so construction fails rather than running without a disk cache.
            diskCache = DiskLruCache.open(cacheDir, 0, 1, 35 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    private Bitmap readDiskCache(String url) {
        Bitmap out = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            try {
                // Disk keys are the decimal form of the URL's hashCode, the same key storeBitmap
                // writes.
                snapshot = diskCache.get(Integer.toString(url.hashCode()));
                if (snapshot != null) {
                    InputStream is = snapshot.getInputStream(0);
                    out = BitmapHelper.decodeStream(is);
                }
            } finally {
                // The snapshot is closed even if decoding throws; read errors are printed and give
                // null.
                if (snapshot != null) {
                    snapshot.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * The first call builds the singleton; later calls only replace its context, so the cache
     * sizes and directory come from the first context.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new BitmapCache(context);
        } else {
            instance.setContext(context);
        }
    }

    private Bitmap downloadBitmap(String url, ImageSize size) {
        Bitmap bmp = null;
        Log.d(TAG, "retrieving image from URI: " + url);
        // Returns null without making a request when there is no connection at this moment.
        if (ConnectionStateListener.getInstance().isConnectedNow()) {
            HttpClient httpClient = null;
            try {
                HttpGet request = new HttpGet(url);
                HttpParams params = new BasicHttpParams();
                // Connect timeout is 10 s and read timeout 20 s.
                HttpConnectionParams.setConnectionTimeout(params, 10000);
                HttpConnectionParams.setSoTimeout(params, 20000);
                httpClient = new DefaultHttpClient(params);
                HttpResponse response = httpClient.execute(request);
                // Buffering reads the whole body into memory so it can be decoded from a
                // repeatable stream.
                HttpEntity entity = new BufferedHttpEntity(response.getEntity());
                if (size == null) {
                    bmp = BitmapHelper.decodeStream(entity.getContent());
                } else {
                    bmp = BitmapHelper.cacheAndDecode(mContext, entity.getContent(), size, url);
                }
                entity.consumeContent();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpClient != null) {
                    // Shutting down the per-call connection manager releases the connection
                    // whether or not the download worked.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        } else {
            Log.d(TAG, "Device in roaming mode.");
        }
        return bmp;
    }

    /**
     * Keeps an existing memory entry rather than replacing it with a newly decoded copy.
     */
    private void cacheInMemory(String imageURI, Bitmap bmp) {
        Bitmap image = getFromMemory(imageURI);
        if (image == null) {
            memoryCache.put(imageURI, bmp);
        }
    }

    private void submitLoad(final Callable<Bitmap> callable, final String url,
            final BitmapCallback callback, boolean useSerialExecutor) {
        if (pendingKeys.isUnseen(url)) {
            // Gallery loads go to the serial executor and network loads to the queue executor.
            pendingKeys.add(url);
            (useSerialExecutor ? ExecutorManager.INSTANCE.serialExecutor : ExecutorManager.INSTANCE.queueExecutor).submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on the executor thread, so the callback is also invoked there, not
                        // on the caller's thread.
                        Bitmap bitmap = callable.call();
                        if (bitmap != null) {
                            storeBitmap(url, bitmap);
                        }
                        if (callback != null) {
                            if (bitmap != null) {
                                callback.onBitmapLoaded(bitmap);
                            } else {
                                callback.onBitmapFailed();
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions from the loader escape as RuntimeException, and the callback
                        // is not called in that case.
                        throw new RuntimeException(e);
                    } finally {
                        // Removing the key in finally lets a later request retry the URL after
                        // success, failure or exception.
                        pendingKeys.remove(url);
                    }
                }
            });
        }
    }

    /**
     * Writes a loaded bitmap to both tiers, keeping whichever entries already exist.
     */
    void storeBitmap(String imageURI, Bitmap bmp) {
        Bitmap image = getFromMemory(imageURI);
        if (image == null) {
            memoryCache.put(imageURI, bmp);
        }

        try {
            DiskLruCache.Snapshot snapshot = diskCache.get(Integer.toString(imageURI.hashCode()));
            // An existing disk entry is left as it is; the snapshot is closed only to release its
            // stream.
            if (snapshot != null) {
                snapshot.close();
            } else {
                //not found in the disk cache, add to it
                DiskLruCache.Editor editor = diskCache.edit(Integer.toString(imageURI.hashCode()));
                // edit returns null while another edit of the same key is open, and then nothing
                // is written.
                if (editor != null) {
                    OutputStream outputStream = editor.newOutputStream(0);
                    // PNG is lossless, so the quality 100 has no effect; the image is re-encoded
                    // as PNG whatever format it was downloaded in.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    // commit publishes the entry, and flush writes the journal so the entry is
                    // found after a restart.
                    editor.commit();
                    diskCache.flush();
                }
            }
        } catch (IOException e) {
            Log.w(TAG, imageURI, e);
            e.printStackTrace();
        }
    }

    public static BitmapCache getInstance() {
        // Checked only when assertions are enabled; otherwise a call before initialize returns
        // null.
        assert instance != null : "should have been initialized";
        return instance;
    }

    private static File getCacheSubdir(Context context, String name) {
        final String cacheDir = context.getCacheDir().getPath();
        // A subdirectory of the app cache dir, e.g. the cache path followed by /bitmaps.
        return new File(cacheDir + File.separator + name);
    }

    private Bitmap getFromMemory(String imageURI) {
        return memoryCache.get(imageURI);
    }

    public Bitmap loadGalleryImage(final ImageData imageData, final ImageSize size, BitmapCallback callback) {
        // The image path is both the cache key and, on a miss, the source for the cropped load.
        final String imageURI = imageData.getPath();
        // FORBIDDEN checks memory, local sources and disk but never the network, so a miss returns
        // null now and the cropped bitmap arrives later through the callback and the cache.
        Bitmap image = loadBitmap(imageURI, LoadMode.FORBIDDEN);
        if (image == null) {
            submitLoad(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    return BitmapUtils.loadCroppedBitmap(imageData, size);
                }
            }, imageURI, callback, true);
        }
        return image;
    }

    /**
     * Controls only what resolveBitmap does after memory, local and disk sources miss: FORBIDDEN
     * gives up, SYNCHRONOUS downloads on the calling thread, ASYNCHRONOUS queues a download and
     * returns null.
     */
    public enum LoadMode {
        FORBIDDEN,
        SYNCHRONOUS, ASYNCHRONOUS
    }

    /**
     * Resolves without a target size or callback, so an ASYNCHRONOUS load here fills the cache but
     * notifies nobody.
     */
    public Bitmap loadBitmap(String imageURI, LoadMode loadsMode) {
        return resolveBitmap(imageURI, loadsMode, null, null);
    }

    public Bitmap resolveBitmap(final String url, LoadMode loadMode, final ImageSize size,
            final BitmapCallback callback) {
        final long start = System.nanoTime();
        String lastSource = null;
        Bitmap image = null;
        try {
            // A null or empty URL returns null at once; the finally log still runs, with no
            // source.
            if (PluginPrefKeys.isNullOrEmpty(url)) {
                return image;
            }

            lastSource = "memoryCache";
            image = getFromMemory(url);
            if (image != null) {
                return image;
            }

            // attempt to retrieve local bitmap
            if (url.startsWith(ContentResolver.SCHEME_CONTENT)) {
                // Content URIs are decoded at full size through MediaStore; a failure is logged
                // and falls through to the network step below.
                lastSource = "content";
                Uri uri = Uri.parse(url);
                try {
                    ContentResolver resolver = mContext.getContentResolver();
                    if (resolver != null) {
                        image = MediaStore.Images.Media.getBitmap(resolver, uri);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "bitmap does not exist locally for uri: " + url);
                }
            } else if (url.startsWith("apk")) { //a drawable resource inside another package
                String packageName = null;
                try {
                    Uri uri = Uri.parse(url);
                    packageName = uri.getHost();
                    int resourceId = Integer.parseInt(uri.getFragment());
                    Context context = mContext.createPackageContext(packageName, 0);
                    image = BitmapFactory.decodeResource(context.getResources(), resourceId);
                } catch (Exception e) {
                    Log.e(TAG, "Problem getting icon resource from APK: " + packageName, e);
                }
            } else {
                // attempt to retrieve cached file bitmap
                lastSource = "diskCache";
                // Any other URL is looked up in the disk cache only; a hit is decoded on the
                // calling thread.
                image = readDiskCache(url);
            }

            if (image != null) {
                // Local and disk hits are promoted to memory but not written to disk.
                cacheInMemory(url, image);
            } else {
                lastSource = "network";
                // The download is wrapped once so the async and sync paths run the same code.
                final Callable<Bitmap> callable = new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() throws Exception {
                        return downloadBitmap(url, size);
                    }
                };
                switch (loadMode) {
                case ASYNCHRONOUS:
                    submitLoad(callable, url, callback, false);
                    break;
                case SYNCHRONOUS:
                    // Blocks the caller for as long as the connect and read timeouts allow.
                    image = callable.call();
                    if (image != null) {
                        storeBitmap(url, image);
                    }
                    break;
                // FORBIDDEN returns null without touching the network.
                default:
                    break;
                }
            }
        } catch (Exception e) {
            // Any other error is logged and the method returns whatever image it has, usually
            // null.
            Log.w(TAG, "Unexpected error", e);
        } finally {
            // Logs the last source tried, whether a bitmap was found and the elapsed milliseconds,
            // on every path including early returns.
            Log.d(
                    TAG,
                    String.format(Locale.US, "resolveBitmap. url=[%s] lastSource=%s success=%b ExecTime=%d ms", url,
                            lastSource, image != null,
                            TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)));
        }
        return image;
    }

    /**
     * Synchronized on the instance, while initialize locks the class; the field is volatile so
     * reader threads see the new value.
     */
    public synchronized void setContext(Context context) {
        mContext = context;
    }

}
