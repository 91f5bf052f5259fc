package com.evririo.lockscreen.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import com.evririo.lockscreen.CoreTestSupport;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.CategoryPreferences.PanelCategory;
import com.evririo.lockscreen.settings.ShortcutItem;
import com.evririo.lockscreen.settings.ShortcutItem.ShortcutStatus;
import com.evririo.lockscreen.settings.db.ShortcutDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MissedNotificationTrackerTest {
    private static final String CHAT = "com.example.chat";
    private static final String OTHER = "com.example.other";

    private Application app;
    private MissedNotificationTracker service;

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static AccessibilityEvent event(int type, String packageName, String text) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(packageName);
        event.getText().add(text);
        return event;
    }

    private static int count(String packageName) {
        PendingNotifications.NotificationEntry entry = MissedNotificationTracker.getInstance().getEntry(packageName);
        return entry == null ? -1 : entry.getCount();
    }

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        String skype = app.getString(R.string.package_skype);
        install(CHAT);
        install(OTHER);
        install(skype);
        ShortcutDatabase shortcuts = new ShortcutDatabase(app);
        shortcuts.replaceShortcut(new ShortcutItem(app, null, "Chat", CHAT, PanelCategory.Apps, 1, ShortcutStatus.Checked));
        shortcuts.replaceShortcut(new ShortcutItem(app, null, "Skype", skype, PanelCategory.Apps, 2, ShortcutStatus.Checked));
        shortcuts.replaceShortcut(new ShortcutItem(app, null, "Other", OTHER, PanelCategory.Apps, 3, ShortcutStatus.Unchecked));
        // the counts live in the process-wide tracker: start every test from none
        MissedNotificationTracker.setEnabled(false);
        MissedNotificationTracker.setEnabled(true);
        MissedNotificationTracker.setHasMissedNotification(false);
        // the lock screen hands the tracker its context and starts the service
        Lockscreen.init(app);
        Robolectric.buildActivity(LockerActivity.class).setup();
        service = Robolectric.setupService(MissedNotificationTracker.class);
    }

    @Test
    public void notificationOfACheckedShortcutIsCounted() {
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, CHAT, "New message"));
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, CHAT, "Another one"));

        assertEquals(2, count(CHAT));
        assertTrue(MissedNotificationTracker.hasMissedNotifications());
        assertEquals(CHAT, MissedNotificationTracker.getInstance().getLatestMissed().getPackageName());
    }

    @Test
    public void untrackedAndExceptedEventsAreNotCounted() {
        String skype = app.getString(R.string.package_skype);
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, OTHER, "Hi"));
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, skype,
                app.getString(R.string.default_skype_notif).replaceAll("^\\[|\\]$", "")));
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, CHAT,
                app.getString(R.string.email_deleting) + " 3 mails"));
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_CLICKED, CHAT, "click"));

        assertNull(MissedNotificationTracker.getInstance().getEntry(OTHER));
        assertEquals(0, count(skype));
        assertEquals(0, count(CHAT));

        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, skype, "Call from Ann"));
        assertEquals(1, count(skype));
    }

    @Test
    public void switchedOffTrackerCountsNothing() {
        MissedNotificationTracker.setEnabled(false);
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, CHAT, "New message"));
        MissedNotificationTracker.setEnabled(true);

        assertEquals(-1, count(CHAT));
    }

    @Test
    public void accessibilityDialogOpensTheAccessibilitySettings() {
        AccessibilityDialog dialog = new AccessibilityDialog(app);
        dialog.show();
        dialog.findViewById(R.id.access_btn_ok).performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, next.getAction());
        assertTrue(!dialog.isShowing());
    }
}
