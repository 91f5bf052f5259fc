package com.evririo.lockscreen.accessibility;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.settings.CategoryPreferences;
import com.evririo.lockscreen.settings.ShortcutItem;
import com.evririo.lockscreen.settings.db.ShortcutDatabase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * List order is recency: the last entry got the most recent notification. Package names match
 * ignoring case.
 */
public class PendingNotifications {
	private List<NotificationEntry> entries = new LinkedList<NotificationEntry>();
	ShortcutDatabase settingsManager; //getting the package drawables
	List<ShortcutItem> settingsApps; //the loaded packages
	Context mContext;
	
	/**
	 * isNewPackage is true when the package is already in destList. Items with a null package name
	 * are always added.
	 */
	private void addMissingApps(List<ShortcutItem> itemsToAdd, List<ShortcutItem> destList) {
		boolean isNewPackage = false;
		
		for (ShortcutItem itemToAdd : itemsToAdd) {
			for (ShortcutItem destItem : destList) {
				if (itemToAdd.getPackageName() != null && itemToAdd.getPackageName().equals(destItem.getPackageName()))
					isNewPackage = true;
			}
			
			if (!isNewPackage) {
				// add item to destination
				destList.add(itemToAdd);
			}
			
			isNewPackage = false;
					
		}
	}
	
	private Drawable getDrawableFor(String packageName) {
		
		Drawable drawable = null;
		
		// Loaded once: later shortcut changes are not seen, and init must have supplied
		// settingsManager.
		if (settingsApps == null) {
			// load list of apps
			//   start with the camera apps
			settingsApps = settingsManager.getShortcutsByCategory(CategoryPreferences.PanelCategory.Camera);
			
			//   make sure we also have the text apps
			addMissingApps(settingsManager.getShortcutsByCategory(CategoryPreferences.PanelCategory.None), settingsApps);
			addMissingApps(settingsManager.getShortcutsByCategory(CategoryPreferences.PanelCategory.Text), settingsApps);
			
			//   in the end, we add the applications
			addMissingApps(settingsManager.getShortcutsByCategory(CategoryPreferences.PanelCategory.Apps), settingsApps);
		} 
		
		// search through the list of loaded apps
		for (ShortcutItem shortcut : settingsApps ) {
			if (shortcut.getPackageName() != null && shortcut.getPackageName().equalsIgnoreCase(packageName)) {
				drawable = shortcut.getDrawable();
				break;
			}
		}
	
		return drawable;
	}
	
	public synchronized void setCount(String packageName, int count) {
		// A null package name or a negative count is ignored.
		if (packageName == null || count < 0)
			return;
		
		
		NotificationEntry entry = findEntry(packageName);
		if (entry != null) {
			entry.setCount(count);
		} else {
			// place this new entry on the last position (from the left side)
			Drawable drawable = getDrawableFor(packageName);
			// The icon is null when no shortcut matches the package.
			entries.add(new NotificationEntry(drawable, packageName, count));
		}
	}
	
	public synchronized void add(String newNotificationFromPackage) {
		NotificationEntry entry = findEntry(newNotificationFromPackage);
		if (entry != null) {
			
			// pop up this entry from the list
			remove(newNotificationFromPackage);
			// increase the counter and then push it at the end of the list
			entry.setCount(entry.getCount() + 1);
			entries.add(entry);
		} else {
			// place this new entry on the last position (from the left side)
			Drawable drawable = getDrawableFor(newNotificationFromPackage);
			entries.add(new NotificationEntry(drawable, newNotificationFromPackage, 1));
		}
	}

	/**
	 * Returns the live list without locking; callers must synchronize on this object.
	 */
	public List<NotificationEntry> getEntries() {
		return entries;
	}
	
	/**
	 * Returns the most recent entry with a positive count, or null if none has one.
	 */
	public synchronized NotificationEntry getLatestEntry() {
		// search from the end of the List and take the first entry with a count
		
		NotificationEntry entry;
		
		if (entries.size() > 0) {
			for (int i= entries.size() - 1; i>=0; i--) {
				entry = entries.get(i);
				if ( entry.getCount() > 0) {
					return entries.get(i);
				}
			}
		}
		
		return null;
	}
	
	public synchronized List<NotificationEntry> getActiveEntries() {
		// search from the end of the List and take the entries with a count
		List<NotificationEntry> itemList = new ArrayList<NotificationEntry>();
		
		// Newest first. Entries A(2), B(0), C(1) give [C, A].
		for (int i= entries.size(); i>0; i--) {
			if ( entries.get(i-1).getCount() > 0) {
				itemList.add(entries.get(i-1));
			}
		}
		
		return itemList;
	}
	
	public synchronized void clear() {
		entries.clear();
	}

	public synchronized NotificationEntry findEntry(String packageName) {
		for (NotificationEntry entry : entries) {
			if (entry.getPackageName().equalsIgnoreCase(packageName)) {
				return entry;
			}
		}
		
		return null;
	}

	/**
	 * A null context leaves settingsManager unset.
	 */
	public void init(Context applicationContext) {
		mContext = applicationContext;
		if (mContext != null) {
			settingsManager = new ShortcutDatabase(mContext);
		}
		
	}
	
	public synchronized boolean remove(String packageName) {
		boolean isRemoved = false;
		
		for (int i=0; i<entries.size(); i++) {
			if (entries.get(i).getPackageName().equalsIgnoreCase(packageName)) {
				entries.remove(i);
				isRemoved = true;
			}
		}
		
		return isRemoved;
	}
	
	public class NotificationEntry {
		private Drawable icon;
		private String packageName;
		private int count;
		
		public NotificationEntry(Drawable icon, String packageName, int count) {
			setIcon(icon);
			setPackageName(packageName);
			setCount(count);
		}
		
		public void setIcon(Drawable icon) {
			this.icon = icon;
		}
		
		public int getCount() {
			return count;
		}
		
		public String getPackageName() {
			return packageName;
		}
		
		public void setCount(int count) {
			this.count = count;
		}
		
		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}
		
		public Drawable getDrawable() {
			return this.icon;
		}
		
		@Override
		public String toString() {
			return "package: [" + packageName + "] notifications: [" + count + "]";
		}
	}
}
