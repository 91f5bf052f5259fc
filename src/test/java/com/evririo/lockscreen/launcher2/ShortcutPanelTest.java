package com.evririo.lockscreen.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;

import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.accessibility.MissedNotificationTracker;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.AppSelectDialog;
import com.evririo.lockscreen.settings.BadgedShortcut;
import com.evririo.lockscreen.settings.CategoryPreferences.PanelCategory;
import com.evririo.lockscreen.settings.ShortcutItem;
import com.evririo.lockscreen.settings.ShortcutItem.ShortcutStatus;
import com.evririo.lockscreen.settings.db.ShortcutDatabase;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.SwipePage;
import com.evririo.lockscreen.ui.UnlockOverlay;
import com.evririo.lockscreen.ui.widget.BaseWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;

/**
 * The shortcut panel and its badges, from the lock screen as the user opens it: the ring of
 * categories appears when the unlock ring is released, and hovering a category opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutPanelTest {
    private static final String CHAT = "com.example.chat";
    private static final String NOTES = "com.example.notes";

    private Application app;
    private LockerActivity locker;
    private SurfaceView surface;
    private UnlockOverlay overlay;
    private PanelManager panels;
    private final List<TelephonyProvider> providers = new ArrayList<TelephonyProvider>();

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName;
        info.applicationInfo.labelRes = 1;
        info.applicationInfo.icon = 1;
        shadowOf(app.getPackageManager()).installPackage(info);
        // app icons of the code's era are bitmaps
        shadowOf(app.getPackageManager()).addDrawableResolution(packageName, 1,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    private void missedCall(String name, String number, long date) {
        ContentValues call = new ContentValues();
        call.put("name", name);
        call.put("number", number);
        call.put("type", CallLog.Calls.MISSED_TYPE);
        call.put("date", date);
        call.put("new", 1);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    @Before
    public void startLockScreen() throws Exception {
        CoreTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        install(CHAT);
        install(NOTES);
        providers.add(Robolectric.buildContentProvider(TelephonyProvider.class).create(CallLog.AUTHORITY).get());
        providers.add(Robolectric.buildContentProvider(TelephonyProvider.class).create("com.android.contacts").get());
        providers.add(Robolectric.buildContentProvider(TelephonyProvider.class).create("com.android.email.provider").get());
        ContentValues unread = new ContentValues();
        unread.put("flagRead", 0);
        for (int i = 0; i < 2; i++) {
            app.getContentResolver().insert(Uri.parse("content://com.android.email.provider/message"), unread);
        }
        // speed dial slot 0 holds Ann's phone row; the other slots fill from the call log
        ContentValues ann = new ContentValues();
        ann.put("_id", 1);
        ann.put("display_name", "Ann");
        ann.put("data1", "5551234");
        app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data/phones"), ann);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("contacts_number0", "1").commit();
        missedCall("Bob", "5559876", System.currentTimeMillis() - 60000);
        missedCall("Carl", "5550000", System.currentTimeMillis());
        new ShortcutDatabase(app).replaceShortcut(
                new ShortcutItem(app, null, "Chat", CHAT, PanelCategory.Apps, 1, ShortcutStatus.Checked));

        Lockscreen.init(app);
        locker = Robolectric.buildActivity(LockerActivity.class).setup().get();
        surface = CoreTestSupport.showSurface(locker);
        overlay = surface.getDrawController();
        panels = LockerActivity.getPanelsHelper();
        assertTrue(CoreTestSupport.await(() -> !panels.snapshotItems.isEmpty()));
    }

    @After
    public void stopSurface() {
        CoreTestSupport.hideSurface(surface);
        for (TelephonyProvider provider : providers) {
            provider.shutdown();
        }
    }

    /** Draws frames while the pages slide, and returns the texts of the last one. */
    private List<String> frames() throws InterruptedException {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < 40; i++) {
            Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
            overlay.draw(canvas);
            ShadowLegacyCanvas drawn = Shadow.extract(canvas);
            texts.clear();
            for (int t = 0; t < drawn.getTextHistoryCount(); t++) {
                texts.add(drawn.getDrawnTextEvent(t).text);
            }
            Thread.sleep(16);
        }
        return texts;
    }

    /** Releasing the unlock ring shows the category ring; hovering a category opens its page. */
    private SwipePage openCategory(int index) throws InterruptedException {
        locker.onReleased(0, 0);
        SwipePage ring = overlay.getChildStack().getCurrentPage();
        assertEquals(R.id.panel_shortcuts, ring.getId());
        ring.getChild(index).setSelected(true);
        frames();
        return overlay.getChildStack().getCurrentPage();
    }

    /** Drops the dragged ring on the widget, as the panel's touch handling does. */
    private static void drop(BaseWidget widget) {
        widget.onMoved(widget.getX(), widget.getY());
        widget.onPressed(widget.getX(), widget.getY());
    }

    private static void tap(BaseWidget icon) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            MotionEvent event = MotionEvent.obtain(now, now, action, icon.getX(), icon.getY(), 0);
            icon.onTouchEvent2(event);
            event.recycle();
        }
    }

    private static BaseWidget childFor(SwipePage page, String packageName) {
        for (int i = 0; i < page.getChildCount(); i++) {
            Object tag = page.getChild(i).getTag();
            if (tag instanceof ShortcutItem && packageName.equals(((ShortcutItem) tag).getPackageName())) {
                return page.getChild(i);
            }
        }
        return null;
    }

    @Test
    public void contactPageCallsTheSpeedDialAndTheRecentCallers() throws Exception {
        SwipePage phone = openCategory(0);
        assertEquals(R.id.panel_level_two_telephone, phone.getId());
        assertEquals(3, phone.getChildCount());

        drop(phone.getChild(0));
        Intent call = shadowOf(locker).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());
        assertFalse(LockerActivity.isShowing());

        drop(phone.getChild(1));
        assertEquals("tel:5550000", shadowOf(locker).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutCallPermissionTheDialerOpensInstead() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        panels.refreshCategory(PanelCategory.Contact);
        SwipePage phone = openCategory(0);

        drop(phone.getChild(0));
        Intent dial = shadowOf(locker).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
    }

    @Test
    public void appsPageLaunchesTheShortcutAndClearsItsMissedCount() throws Exception {
        MissedNotificationTracker.getInstance().getEntry(CHAT).setCount(3);
        SwipePage apps = openCategory(3);
        assertEquals(R.id.panel_level_two_recent, apps.getId());

        drop(childFor(apps, CHAT));
        Intent launch = shadowOf(locker).getNextStartedActivity();
        assertEquals(new ComponentName(CHAT, CHAT + ".Main"), launch.getComponent());
        assertEquals(0, MissedNotificationTracker.getInstance().getEntry(CHAT).getCount());
    }

    @Test
    public void photoPageShowsTheTrackedShortcutBadgedOnce() throws Exception {
        new ShortcutDatabase(app).replaceShortcut(
                new ShortcutItem(app, null, "Chat", CHAT, PanelCategory.Camera, 1, ShortcutStatus.Checked));
        panels.refreshCategory(PanelCategory.Camera);
        List<ShortcutItem> loaded = new ArrayList<ShortcutItem>(panels.getPhotoItems());
        SwipePage photo = openCategory(2);
        assertEquals(R.id.panel_level_two_photo, photo.getId());
        Object shown = childFor(photo, CHAT).getTag();
        assertTrue(shown instanceof BadgedShortcut);
        // the page shows the badged item that the reload made, not a wrapper around it
        assertTrue(loaded.contains(shown));
    }

    @Test
    public void editModeDeletesAndAddsShortcutsInTheDatabase() throws Exception {
        SwipePage apps = openCategory(3);
        ShortcutDatabase shortcuts = new ShortcutDatabase(app);

        apps.setEditMode(true);
        tap(childFor(apps, CHAT));
        assertFalse(shortcuts.hasShortcut(CHAT));
        ShortcutItem freed = (ShortcutItem) apps.getChild(1).getTag();
        assertTrue(freed.isEmpty());

        tap(apps.getChild(1));
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.apps_list);
        AppSelectDialog.AppListAdapter offered = (AppSelectDialog.AppListAdapter) choices.getAdapter();
        for (int i = 1; i < offered.getCount(); i++) {
            if (NOTES.equals(offered.getAppInfo(i).packageName)) {
                choices.performItemClick(null, i, i);
            }
        }
        assertEquals(NOTES, shortcuts.getShortcut(PanelCategory.Apps, 1).getPackageName());

        // leaving edit mode and coming back works again
        apps.setEditMode(false);
        apps.setEditMode(true);
        assertTrue(apps.isInEditMode());
        assertNotNull(childFor(apps, NOTES));
    }

    @Test
    public void badgesShowMissedCallsAndNotifications() throws Exception {
        MissedNotificationTracker service = Robolectric.setupService(MissedNotificationTracker.class);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(CHAT);
        event.getText().add("New message");
        service.onAccessibilityEvent(event);

        BadgedShortcut chat = null;
        for (ShortcutItem item : panels.getRecentItems()) {
            if (item instanceof BadgedShortcut && CHAT.equals(item.getPackageName())) chat = (BadgedShortcut) item;
        }
        final BadgeDrawable chatBadge = (BadgeDrawable) chat.getDrawable();
        assertTrue(CoreTestSupport.await(() -> "1".equals(chatBadge.getLabel())));

        locker.onReleased(0, 0);
        // the Contact category and the lock icon count the two missed calls, the lock icon the two
        // unread e-mails; the Text and Apps categories (chat fills a free messaging slot too) and
        // the lock icon's popup (its row is full) the chat notification
        assertTrue(CoreTestSupport.await(() -> frames().stream().filter("2"::equals).count() == 3));
        List<String> texts = frames();
        assertEquals(3, texts.stream().filter("1"::equals).count());
    }
}
