package com.evririo.lockscreen.plugins.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;

import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.LocalServer;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.WithLocalServer;
import com.evririo.lockscreen.plugins.AppStart;
import com.evririo.lockscreen.plugins.facebook.imagecache.BitmapCache;
import com.evririo.lockscreen.settings.PluginSettingActivity;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.listpager.ScrollingContainerView;
import com.evririo.lockscreen.ui.util.ImageSize;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonalGalleryTest extends WithLocalServer {

    private Application app;
    private SurfaceView surface;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        Lockscreen.init(app);
    }

    @After
    public void hideSurface() {
        if (surface != null) {
            CoreTestSupport.hideSurface(surface);
        }
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Records what the cache hands to its callback. */
    static class Recorder implements BitmapCache.BitmapCallback {
        final AtomicReference<Bitmap> loaded = new AtomicReference<Bitmap>();
        final AtomicInteger failed = new AtomicInteger();

        public void onBitmapLoaded(Bitmap bitmap) {
            loaded.set(bitmap);
        }

        public void onBitmapFailed() {
            failed.incrementAndGet();
        }
    }

    private File picture(String name, int width, int height) throws Exception {
        File file = new File(app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(LocalServer.png(width, height, 0xFFFF8800));
        out.close();
        return file;
    }

    // --- job 1: the shared image cache -----------------------------------------------------

    @Test
    public void imageIsDownloadedOnceAndKeptInMemoryAndOnDisk() throws Exception {
        BitmapCache cache = BitmapCache.getInstance();
        String url = server.url("/cache-" + System.nanoTime() + ".png");
        server.answer(url.substring(url.lastIndexOf('/')), 200, LocalServer.png(80, 60, 0xFF00FF00));
        final Recorder recorder = new Recorder();
        assertNull(cache.resolveBitmap(url, BitmapCache.LoadMode.ASYNCHRONOUS, new ImageSize(40, 30), recorder));
        waitFor("download", new Condition() {
            public boolean holds() {
                return recorder.loaded.get() != null;
            }
        });
        // scaled to the asked size
        assertEquals(40, recorder.loaded.get().getWidth());
        assertEquals(30, recorder.loaded.get().getHeight());

        // the second request is answered from the cache, without the network
        Bitmap again = cache.resolveBitmap(url, BitmapCache.LoadMode.ASYNCHRONOUS, null, null);
        assertNotNull(again);
        assertEquals(1, server.requests("GET /cache-").size());
        java.lang.reflect.Field disk = BitmapCache.class.getDeclaredField("diskCache");
        disk.setAccessible(true);
        DiskLruCache.Snapshot stored = ((DiskLruCache) disk.get(cache)).get(Integer.toString(url.hashCode()));
        assertNotNull(stored);
        stored.close();

        // a failed download (nothing listens on the image host) reaches onBitmapFailed
        final Recorder missing = new Recorder();
        cache.resolveBitmap("http://127.0.0.1:1/missing-" + System.nanoTime() + ".png",
                BitmapCache.LoadMode.ASYNCHRONOUS, null, missing);
        waitFor("failure", new Condition() {
            public boolean holds() {
                return missing.failed.get() == 1;
            }
        });
        assertNull(missing.loaded.get());

        // gallery images load from their files through loadGalleryImage, cropped to the size
        File file = picture("gallery-" + System.nanoTime() + ".png", 60, 60);
        Bitmap gallery = loadGalleryImage(cache, new ImageData(null, file.getPath(), 1, 0));
        assertEquals(30, gallery.getWidth());
        assertEquals(20, gallery.getHeight());

        // a picture turned a quarter (angle 90) keeps the asked size and fills it to the corners
        File turned = picture("turned-" + System.nanoTime() + ".png", 40, 60);
        Bitmap rotated = loadGalleryImage(cache, new ImageData(null, turned.getPath(), 2, 90));
        assertEquals(30, rotated.getWidth());
        assertEquals(20, rotated.getHeight());
        assertEquals(0xFFFF8800, rotated.getPixel(0, 0));
    }

    /** Loads a gallery picture through loadGalleryImage, cropped to 30 x 20, and waits for it. */
    private static Bitmap loadGalleryImage(BitmapCache cache, ImageData image) throws InterruptedException {
        final Recorder recorder = new Recorder();
        assertNull(cache.loadGalleryImage(image, new ImageSize(30, 20), recorder));
        waitFor("gallery image " + image.getPath(), new Condition() {
            public boolean holds() {
                return recorder.loaded.get() != null;
            }
        });
        return recorder.loaded.get();
    }

    // --- job 2: personal gallery drawer ---------------------------------------------------

    @Test
    public void drawerShowsPickedImagesAndDropsMissingFiles() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        final PersonalGalleryPlugin plugin = (PersonalGalleryPlugin) LockscreenApp.getInstance().getPersonalGalleryPlugin();
        assertEquals(1, plugin.getScreenCount(LockerActivity.LayoutMode.Slider));

        File first = picture("first.png", 30, 30);
        File second = picture("second.png", 30, 30);
        SharedPreferences prefs = PersonalGalleryPlugin.getPersonalGallerySharedPreferences(app);
        prefs.edit().putInt("image_count", 3)
                .putString("filename_0", first.getPath()).putInt("id_0", 1).putInt("angle_0", 0)
                .putString("filename_1", new File(app.getFilesDir(), "gone.png").getPath()).putInt("id_1", 2)
                .putString("filename_2", second.getPath()).putInt("id_2", 3).putInt("angle_2", 90)
                .commit();
        // LockscreenApp listens on "personal_images" and reloads the plug-in's settings
        assertEquals(4, plugin.getScreenCount(LockerActivity.LayoutMode.Slider));

        plugin.updatePluginState();
        assertEquals(2, prefs.getInt("image_count", 0));
        assertEquals(second.getPath(), prefs.getString("filename_1", null));
        assertEquals(90, prefs.getInt("angle_1", 0));
        assertEquals(3, plugin.getScreenCount(LockerActivity.LayoutMode.Slider));
        assertEquals("first.png", plugin.getScreenInfo(0));
        assertTrue(plugin.getChild(0, LockerActivity.LayoutMode.Slider) instanceof ScrollingContainerView);
        ScrollingContainerView child = (ScrollingContainerView) plugin.getChild(0, LockerActivity.LayoutMode.Slider);
        assertEquals(1, child.getAdapter().getCount());

        // a finger's tap on the picture in the open drawer shows it, once it has loaded
        PluginSettingActivity.savePluginState(app, plugin, true, true);
        surface = CoreTestSupport.showSurface(AppStart.lockScreen().get());
        final Point content = AppStart.openDrawer(surface, plugin);
        waitFor("the picture to open", new Condition() {
            public boolean holds() {
                AppStart.frame(surface);
                AppStart.tapRow(surface, content, (ScrollingContainerView) plugin.getChild(0, LockerActivity.LayoutMode.Slider), 0);
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("image/*", opened.getType());
        assertEquals(plugin.getScreenInfo(0), opened.getData().getLastPathSegment());
    }

    // --- job 3: the picker ---------------------------------------------------------------

    /** The device's image index (MediaStore) with the pictures a test puts there. */
    public static class Images extends android.content.ContentProvider {
        static final java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            for (Object[] row : rows) {
                if (args != null && !java.util.Arrays.asList(args).contains(row[0])) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = "_data".equals(projection[i]) ? row[0] : "_id".equals(projection[i]) ? row[1]
                            : "orientation".equals(projection[i]) ? 0 : "title";
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        public String getType(android.net.Uri uri) {
            return null;
        }

        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickerListsDeviceImagesAndSavesTheChoice() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File dir = new File(app.getFilesDir(), "Camera");
        dir.mkdirs();
        File older = new File(dir, "older.png");
        File newer = new File(dir, "newer.png");
        for (File f : new File[] {older, newer}) {
            FileOutputStream out = new FileOutputStream(f);
            out.write(LocalServer.png(30, 30, 0xFF336699));
            out.close();
        }
        Images.rows.clear();
        Images.rows.add(new Object[] {newer.getPath(), 2});
        Images.rows.add(new Object[] {older.getPath(), 1});
        org.robolectric.Robolectric.setupContentProvider(Images.class, android.provider.MediaStore.AUTHORITY);

        com.evririo.lockscreen.plugins.gallery.picker.GalleryActivity gallery = org.robolectric.Robolectric
                .buildActivity(com.evririo.lockscreen.plugins.gallery.picker.GalleryActivity.class).setup().get();
        android.widget.ListView folders = (android.widget.ListView) gallery.findViewById(
                com.evririo.lockscreen.lib.R.id.folder_list);
        assertEquals(1, folders.getAdapter().getCount());
        android.view.View folder = folders.getAdapter().getView(0, null, folders);
        assertEquals("Camera", text(folder, com.evririo.lockscreen.lib.R.id.folder_name));
        assertEquals(app.getString(com.evririo.lockscreen.lib.R.string.pg_files) + " : 2",
                text(folder, com.evririo.lockscreen.lib.R.id.folder_files));

        shadowOf(folders).performItemClick(0);
        android.widget.GridView grid = (android.widget.GridView) gallery.findViewById(
                com.evririo.lockscreen.lib.R.id.image_grid);
        assertEquals(2, grid.getAdapter().getCount());
        shadowOf(grid).populateItems();
        shadowOf(grid).performItemClick(1);
        assertEquals(android.graphics.Color.rgb(12, 139, 171),
                ((android.graphics.drawable.ColorDrawable) grid.getChildAt(1).getBackground()).getColor());
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(0);

        // back on the grid saves the choice to "personal_images"
        gallery.onKeyUp(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        SharedPreferences prefs = PersonalGalleryPlugin.getPersonalGallerySharedPreferences(app);
        assertEquals(1, prefs.getInt("image_count", 0));
        assertEquals(older.getPath(), prefs.getString("filename_0", null));
        assertTrue(com.evririo.lockscreen.plugins.gallery.picker.GalleryActivity.isGalleryChanged(app));
        folder = folders.getAdapter().getView(0, null, folders);
        assertEquals(app.getString(com.evririo.lockscreen.lib.R.string.pg_selected_files) + " : 1",
                text(folder, com.evririo.lockscreen.lib.R.id.folder_selected_files));
    }

    /** The thumbnail loader drops the longest-waiting task when its queue is full. */
    @Test
    public void fullThumbnailQueueDropsTheOldestTask() throws Exception {
        com.evririo.lockscreen.plugins.gallery.picker.cache.ThumbnailCache.BoundedExecutor executor =
                new com.evririo.lockscreen.plugins.gallery.picker.cache.ThumbnailCache.BoundedExecutor();
        final java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
        final java.util.List<Integer> ran = java.util.Collections.synchronizedList(new java.util.ArrayList<Integer>());
        for (int i = 0; i < 2; i++) {
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        gate.await();
                    } catch (InterruptedException e) {
                    }
                }
            });
        }
        Thread.sleep(100);
        for (int i = 0; i <= 15; i++) {
            final int id = i;
            executor.execute(new Runnable() {
                public void run() {
                    ran.add(id);
                }
            });
        }
        gate.countDown();
        long end = System.currentTimeMillis() + 10000;
        while (ran.size() < 15 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        assertEquals(15, ran.size());
        assertTrue(!ran.contains(0));
        assertTrue(ran.contains(1) && ran.contains(14) && ran.contains(15));
    }

    private static String text(android.view.View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }
}
