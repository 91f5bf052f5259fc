package com.evririo.lockscreen.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.launcher2.AppEvent;
import com.evririo.lockscreen.launcher2.UnreadCounter;
import com.evririo.lockscreen.launcher2.UnreadCountListener;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.CategoryPreferences;
import com.evririo.lockscreen.settings.ShortcutItem;
import com.evririo.lockscreen.settings.db.ShortcutDatabase;
import com.evririo.lockscreen.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Most state lives on the static instance. Methods read and write its fields even when they are
 * called on the service object the system creates.
 */
public class MissedNotificationTracker extends AccessibilityService {
	private final static MissedNotificationTracker instance = new MissedNotificationTracker();
	private final static String TAG = MissedNotificationTracker.class.getSimpleName();
	private UnreadCounter listener;
	private PendingNotifications pendingNotifications = new PendingNotifications();
	private boolean hasMissedNotification = false;
	private Context mContext;
	private boolean enabled = true;
	private SharedPreferences prefs;

	/**
	 * There are some notification events that are not creating a new missed notification
	 * so we should ignore them. 
	 */
	private boolean isIgnoredEvent(AccessibilityEvent event) {
		// getText() returns a list, so its toString wraps the texts in brackets, with "[]" when
		// empty. The checks below compare against that whole string.
		String eventText = event.getText().toString();
		
		// setContext must have run first, or mContext is null here.
		String skypePackage = instance.mContext.getString(R.string.package_skype);
		String skypeDefaultNotif = instance.mContext.getString(R.string.default_skype_notif);
		if (event.getPackageName().equals(skypePackage) && eventText.equalsIgnoreCase(skypeDefaultNotif)) {
			// the default skype notification text is not a missed notification
			return true;
		}
		
		String emailTrashEvent = instance.mContext.getString(R.string.email_deletet_mails_notif);
		if (eventText.equalsIgnoreCase(emailTrashEvent)) {
			return true;
		}
		
		String emailDeletingEvent = instance.mContext.getString(R.string.email_deleting);
		// This check matches a substring and is case-sensitive, unlike the equality checks around
		// it.
		if (eventText.contains(emailDeletingEvent))
			return true;
		
		String emailDeletedEvent = instance.mContext.getString(R.string.email_deleted);
		if (eventText.equalsIgnoreCase(emailDeletedEvent))
			return true;
		
		String emailsDeletedEvent = instance.mContext.getString(R.string.emails_deleted);
		if (eventText.equalsIgnoreCase(emailsDeletedEvent))
			return true;
		
		String mmsPackage = instance.mContext.getString(R.string.package_mms);
		if (event.getPackageName().equals(mmsPackage) ) {
			// events of the mms package are always ignored
			return true;
		}
		
		String flickrPackage = instance.mContext.getString(R.string.package_flickr);
		if (event.getPackageName().equals(flickrPackage) && eventText.equalsIgnoreCase("[]")) {
			// an empty flickr event is not a missed notification
			return true;
		}
		
		return false;
	}
	
	
	@Override
	protected void onServiceConnected() {
		AccessibilityServiceInfo localAccessibilityServiceInfo = new AccessibilityServiceInfo();
		localAccessibilityServiceInfo.flags = 1;
		// Only notification state changes are delivered; onAccessibilityEvent checks the type
		// again.
		localAccessibilityServiceInfo.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
		localAccessibilityServiceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		setServiceInfo(localAccessibilityServiceInfo);
	}

	public static MissedNotificationTracker getInstance() {
		return instance;
	}

	public static boolean hasMissedNotifications() {
		return instance.hasMissedNotification;
	}

	private PendingNotifications getPendingNotifications() {
		return instance.pendingNotifications;
	}

	public static void setHasMissedNotification(boolean hasMissed) {
		instance.hasMissedNotification = hasMissed;
	}

	public static void setEnabled(boolean isEnabled) {
		instance.enabled = isEnabled;

		// Disabling discards all counts, and enabling again does not restore them.
		if (!isEnabled) {
			// clear previous entries
			instance.getPendingNotifications().clear();
		}
	}

	/**
	 * A package counts as tracked only if it already has an entry; reloadTrackedPackages creates
	 * those entries.
	 */
	private boolean isTrackedPackage(String packageName) {
		// filter every event using the list of tracked packages

		synchronized (instance.pendingNotifications) {
			for (PendingNotifications.NotificationEntry notifEntry : instance.pendingNotifications
					.getEntries()) {
				if (packageName.equalsIgnoreCase(notifEntry.getPackageName())) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Order matters: init gives pendingNotifications its settings database before
	 * reloadTrackedPackages creates entries that look up icons.
	 */
	public static void setContext(Context applicationContext) {
		instance.mContext = applicationContext;
		instance.pendingNotifications.init(applicationContext);
		instance.prefs = applicationContext.getApplicationContext()
				.getSharedPreferences("notif_share", MODE_PRIVATE);

		// load tracked packages (the checked ones)
		instance.reloadTrackedPackages();
	}

	public void setListener(UnreadCounter listener) {
		this.listener = listener;
		ArrayList<AppEvent> seed = new ArrayList<AppEvent>();
		// Seeds the listener with one Notification event whose package name is empty.
		seed.add(new AppEvent("", UnreadCountListener.EventType.Notification));
		this.listener.addItems(seed);
	}

	public void saveCheckedPackages(ShortcutDatabase settings) {
		if (instance.prefs != null) {

			SharedPreferences.Editor editor = instance.prefs.edit();
			int totalPackages = 0;
			List<ShortcutItem> packageItems = new ArrayList<ShortcutItem>();
			List<ShortcutItem> totalItems = new ArrayList<ShortcutItem>();

			// load the list of apps
			if (settings == null) {
				settings = new ShortcutDatabase(mContext);
			}

			// The Camera shortcuts come first, then None, Text and Apps are merged onto them.
			totalItems = settings.getShortcutsByCategory(CategoryPreferences.PanelCategory.Camera);

			List<ShortcutItem> noneShortcuts = settings
					.getShortcutsByCategory(CategoryPreferences.PanelCategory.None);
			AppUtils.addMissingApps(noneShortcuts, totalItems);

			List<ShortcutItem> textShortcuts = settings
					.getShortcutsByCategory(CategoryPreferences.PanelCategory.Text);
			AppUtils.addMissingApps(textShortcuts, totalItems);

			List<ShortcutItem> appsShortcuts = settings.getShortcutsByCategory(CategoryPreferences.PanelCategory.Apps);
			AppUtils.addMissingApps(appsShortcuts, totalItems);

			// identify the checked packages only
			for (ShortcutItem item : totalItems) {
				if (item.getStatus() == ShortcutItem.ShortcutStatus.Checked) {
					packageItems.add(item);
				}
			}

			// clear the previous shared preferences (packages)
			editor.clear();
			editor.commit();

			for (ShortcutItem item : packageItems) {
				// Keys run from notifs_0 to notifs_{n-1}. With 3 checked apps they are notifs_0,
				// notifs_1 and notifs_2, and notifi_ holds 3.
				editor.putString("notifs_" + totalPackages, item.getPackageName());
				totalPackages++;
			}

			// keep the number of saved packages in a key
			editor.putInt("notifi_", totalPackages);
			editor.commit();

		}

	}

	public PendingNotifications.NotificationEntry getLatestMissed() {
		return instance.pendingNotifications.getLatestEntry();
	}

	public synchronized List<PendingNotifications.NotificationEntry> getMissedNotifications() {
		return instance.pendingNotifications.getActiveEntries();
	}

	public void reloadTrackedPackages() {

		if (instance.prefs != null) {
			List<ShortcutItem> itemList = AppUtils.loadAppList(mContext);

			// keep checked packages
			if (itemList != null) {
				for (ShortcutItem item : itemList) {
					if (item.getStatus() == ShortcutItem.ShortcutStatus.Checked) {
						// keep track of this package's notif count
						PendingNotifications.NotificationEntry entry = getEntry(item.getPackageName());

						// Reloading keeps an existing count; newly checked packages start at 0.
						int entryCount = 0;

						if (entry != null) {
							entryCount = entry.getCount();
						}

						// search the checked package (entry) within the tracked list and update the count
						instance.pendingNotifications.setCount(item.getPackageName(), entryCount);

					} else if (item.getStatus() != ShortcutItem.ShortcutStatus.Checked) {
						// Unchecked packages lose their entry and stop being tracked.
						instance.pendingNotifications.remove(item.getPackageName());
					}
				}
			}
		}
	}

	public synchronized PendingNotifications.NotificationEntry getEntry(String packageName) {
		return instance.pendingNotifications.findEntry(packageName);
	}

	public void resetCount(String packageName) {
		PendingNotifications.NotificationEntry entry = instance.pendingNotifications.findEntry(packageName);
		if (entry != null) {
			entry.setCount(0);
			MissedNotificationTracker.setHasMissedNotification(true);
		}

	}

	public boolean removePackage(String packageName) {

		boolean isRemoved = false;
		// Returns false before setContext has run.
		if (instance.prefs == null) {
			return isRemoved;
		}

		// delete a certain package from the tracked packages list
		isRemoved = instance.pendingNotifications.remove(packageName);
		Log.d("TAG", "isremoved: " + isRemoved);

		return isRemoved;
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent paramAccessibilityEvent) {

		if (!instance.enabled) {
			return;
		}

		if (paramAccessibilityEvent.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
			return;
		}

		String packageName = paramAccessibilityEvent.getPackageName().toString();

		// This cheap tracked-package filter runs before the resource-string comparisons.
		if (!isTrackedPackage(packageName)) {
			return;
		}

		// do not add events that should be ignored
		if (isIgnoredEvent(paramAccessibilityEvent)) {
			return;
		}
		
		// a missed notification occured
		setHasMissedNotification(true);
		// Moves the package to the end of the list and adds one to its count.
		instance.pendingNotifications.add(paramAccessibilityEvent.getPackageName().toString());
		Log.d(TAG, "onAccessibilityEvent: " + packageName + " event text: "
				+ paramAccessibilityEvent.getText().toString());

		// refresh drawers
		LockerActivity locker = LockerActivity.getInstance();
		// The locker instance may be null, so the refresh is skipped then.
		if (locker != null) {
			locker.refreshDrawers();
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onInterrupt() {
	}

}
