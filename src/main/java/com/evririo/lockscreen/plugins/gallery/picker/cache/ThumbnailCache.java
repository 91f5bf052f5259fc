package com.evririo.lockscreen.plugins.gallery.picker.cache;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.WindowManager;

import com.evririo.lockscreen.lib.R;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Serves square thumbnails for a fixed list of images. On a miss it returns a shared placeholder
 * and queues a background load. That load fills the shared cache and then notifies the listener.
 */
public class ThumbnailCache {
    private Context mContext;
    private BoundedExecutor loader = new BoundedExecutor();
    private ContentResolver resolver;
    private int thumbSize;
    private List<ImageList.ImageEntry> images;
    private Bitmap placeholder;
    private BitmapLruCache cache;
    ThumbnailListener listener;

    public ThumbnailCache(Context context, List<ImageList.ImageEntry> list,
            BitmapLruCache cache) {
        this.cache = cache;
        init(context, list);
    }

    private void init(Context context, List<ImageList.ImageEntry> list) {
        mContext = context;
        images = list;
        resolver = mContext.getContentResolver();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Thumbnails are squares with a side of half the default display width. For example, a
        // 1080-pixel-wide display gives 540×540 bitmaps.
        thumbSize = wm.getDefaultDisplay().getWidth() / 2;
        Resources res = context.getResources();
        placeholder = BitmapFactory.decodeResource(res, R.drawable.ct_no_image);
        // The placeholder goes through the same crop and scale as real thumbnails, so it has the
        // same square size. Rotation 0 keeps it upright.
        placeholder = scaleThumbnail(placeholder, 0);
    }

    /**
     * Interface for receiving notification about thumbnail loading.
     * <p>
     * First, thumbnail cache is created and populated with list of images.
     * When thumbnail is get from cache at the first time the task for thumbnail loading
     * is executed and placeholder is returned to caller.
     * Task loads thumbnail from resolver, scales it and saves to the cache.
     * <code>ThumbnailListener.onThumbnailReady()</code> is called to notify that loading has finished.
     * A caller can solve in this method to accept new thumbnail or try to get it asynchronously again.
     * </p>
     */
    public static interface ThumbnailListener {
        /**
         * Called after the loading task for the image has finished.
         * @param id Image ID.
         */
        void onThumbnailReady(int id);
    }

    public void setListener(ThumbnailListener listener) {
        this.listener = listener;
    }

    /**
     * Scales thumbnail according to window size and rotation.
     * @param thumbnail Input image.
     * @param rotation Angle needed for rotation (see definition of
     * <code>Matrix.postRotate()</code> for details).
     * @return Bitmap or <code>null</code>.
     */
    private Bitmap scaleThumbnail(Bitmap thumbnail, int rotation) {
        thumbnail = rotateAndCrop(thumbnail, rotation);

        if (thumbnail != null) {
            // Filtering is off, so scaling uses nearest-neighbour sampling rather than smoothing.
            thumbnail = Bitmap.createScaledBitmap(thumbnail, thumbSize, thumbSize, false);
        }
        return thumbnail;
    }

    /**
     * Rotates bitmap and cuts image to make it quadro.
     * @param thumbnail Input image.
     * @param rotation Angle needed for rotation (see definition of
     * <code>Matrix.postRotate()</code> for details).
     * @return Bitmap or <code>null</code>.
     */
    private Bitmap rotateAndCrop(Bitmap thumbnail, int rotation) {
        if (thumbnail == null) {
            return null;
        }

        Matrix m = new Matrix();
        m.postRotate(rotation);
        int width = thumbnail.getWidth();
        int height = thumbnail.getHeight();
        // Cuts a centred square with the shorter side as its edge, then rotates it. For example,
        // 640×480 gives offset (640-480)/2 = 80 and keeps columns 80..559. The result is always
        // square, so rotation cannot change its shape.
        if (height == width) {
            return Bitmap.createBitmap(thumbnail, 0, 0, width, height, m, true);
        } else if (height > width) {
            int offset = (height - width) / 2;
            return Bitmap.createBitmap(thumbnail, 0, offset, width, width, m, true);
        } else {
            int offset = (width - height) / 2;
            return Bitmap.createBitmap(thumbnail, offset, 0, height, height, m, true);
        }
    }

    /**
     * Gets Bitmap from cache or creates loading task if missed.
     * @param id Image ID.
     * @param i Index of image.
     * @return Scaled bitmap.
     */
    private Bitmap getOrLoad(int id, int i) {
        Bitmap thumbnail = this.getCached(Integer.valueOf(id));

        if (thumbnail == null) {
            // Every miss queues a task, so repeated requests before a load finishes queue several
            // tasks for one id. cacheBitmap keeps only the first result.
            loader.execute(createLoadTask(id, images.get(i).orientation));
            thumbnail = placeholder;
        }

        return thumbnail;
    }

    /**
     * Returns thumbnail for specified image.
     * @param id Image ID.
     * @return Bitmap or <code>null</code>.
     */
    final Bitmap fetchThumbnail(int id, int orientation) {
        Bitmap thumbnail = null;
        try {
            // MINI_KIND may yield null. scaleThumbnail then returns null and nothing gets cached.
            thumbnail = MediaStore.Images.Thumbnails.getThumbnail(
                    resolver,
                    id,
                    MediaStore.Images.Thumbnails.MINI_KIND,
                    null
            );
            thumbnail = scaleThumbnail(thumbnail, orientation);

        } catch (OutOfMemoryError e) {
            Log.e("CachingMechanismImages", "OutOfMemoryError");
            // Empties the whole shared cache to free memory for later loads. The returned value is
            // whatever was assigned before the error.
            this.cache.evictAll();
        }
        return thumbnail;
    }

    /**
     * Gets index of image in array using ID of image.
     * @param id Image ID.
     * @return Index or -1.
     */
    private int indexOfId(int id) {
        for (int i=0; i<images.size(); ++i) {
            if (images.get(i).mId == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Saves image to cache if it is not there yet.
     * @param cacheKey Image ID.
     * @param value Bitmap.
     */
    public void cacheBitmap(Integer cacheKey, Bitmap value) {
        // An existing entry is never replaced. A null key or null bitmap is ignored.
        if ((cacheKey != null) && (value != null) && (this.getCached(cacheKey) == null)) {
            this.cache.put(cacheKey, value);
        }
    }

    /**
     * Gets cached bitmap loaded earlier.
     * @param cacheKey Image ID.
     * @return <code>Bitmap</code> or <code>null</code> if thumbnail was
     * not loaded earlier.
     */
    public Bitmap getCached(Integer cacheKey) {
        return this.cache.get(cacheKey);
    }

    /**
     * Creates loading task.
     * @param id Image ID.
     * @param orientation Orientation of image.
     * @return Task.
     */
    public Runnable createLoadTask(int id, int orientation) {
        return new ThumbnailTask(this, id, orientation);
    }

    @Override
    protected void finalize() throws Throwable {
        // Already queued tasks still run, but no new ones are accepted.
        loader.shutdownExecutor();
        super.finalize();
    };

    /**
     * Custom cache container based on Android LRU cache.
     */
    public static class BitmapLruCache
    extends LruCache<Integer, Bitmap>
    {
        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        /**
         * The budget is the memory class in MB divided by factor, in bytes. For example, 64 MB
         * with factor 8 gives 64·1024·1024/8 = 8,388,608 bytes. A factor of 0 throws
         * ArithmeticException.
         */
        public static BitmapLruCache createWithMemoryBudget(Context context, int factor) {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            int mb = am.getMemoryClass();
            int b = mb * 1024 * 1024 / factor;
            Log.d("Cache size", "bytes = " + b + "; MB = " + mb / factor);
            return new BitmapLruCache(b);
        }

        @Override
        protected int sizeOf(Integer key, Bitmap value) {
            return entrySize(key, value);
        }

        protected int entrySize(Integer key, Bitmap value) {
            // Size is in bytes to match the byte budget: bitmap bytes plus the key's low byte. For
            // example, 540×540 ARGB_8888 gives 2160 × 540 = 1,166,400.
            return value.getRowBytes() * value.getHeight() + key.byteValue();
        }
    };

    /**
     * Custom thread pool.
     */
    public static class BoundedExecutor
    {
        private int corePoolSize = 2;
        private int maxPoolSize = 4;
        private long keepAliveTime = 10;
        private ThreadPoolExecutor executor = null;
        private int maxQueueSize = 15;
        private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(maxQueueSize);

        public BoundedExecutor() {
            executor =  new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
        }

        /**
         * Removes the head of the FIFO queue, i.e. the task that has waited longest. With an empty
         * queue, nothing is removed.
         */
        private synchronized void discardOldest() {

            queue.poll();
        }

        public synchronized void execute(Runnable r) {

            // Frees a queue slot first, so the pool can queue r instead of rejecting it when all
            // threads are busy.
            if (queue.size() >= maxQueueSize) {
                discardOldest();
            }
            executor.execute(r);
        }

        public void shutdownExecutor() {
            executor.shutdown();
        }
    }

    public int getIdAt(int i) {
        return images.get(i).mId;
    }

    public Bitmap getThumbnailById(int id) {
        Bitmap thumbnail = this.getCached(Integer.valueOf(id));

        if (thumbnail == null) {
            // The id must be in the list. Otherwise indexOfId returns -1 and get throws
            // IndexOutOfBoundsException.
            loader.execute(createLoadTask(id, images.get(indexOfId(id)).orientation));
            thumbnail = placeholder;
        }

        return thumbnail;
    }
    /**
     * Returns thumbnail of image by index.
     */
    public Bitmap getThumbnailAt(int i) {
        // i must be a valid index into the image list.
        return getOrLoad(images.get(i).mId, i);
    }
};
