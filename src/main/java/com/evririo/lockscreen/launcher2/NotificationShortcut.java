package com.evririo.lockscreen.launcher2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.launcher2.UnreadCountListener.EventType;
import com.evririo.lockscreen.settings.CategoryPreferences.PanelCategory;
import com.evririo.lockscreen.settings.ShortcutItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A ring category whose icon carries a badge with the sum of the unread counts of its event
 * types. With a shortcut list, only events of the packages in that list count.
 */
public class NotificationShortcut implements CategoryItem, UnreadCountListener {
    private final Intent intent;
    private final Drawable icon;
    private final BadgeDrawable badge;
    private final int itemId;
    private final PanelCategory category;
    private final String hint;
    private final EventType[] events;
    private final List<ShortcutItem> items;
    private final Map<String, Integer> counts = new HashMap<String, Integer>();

    public NotificationShortcut(Intent intent, Drawable icon, int itemId, PanelCategory category, String hint,
            Activity activity, EventType[] events, List<ShortcutItem> items) {
        this.intent = intent;
        this.icon = icon;
        this.badge = icon == null ? null : new BadgeDrawable(icon, activity.getResources());
        this.itemId = itemId;
        this.category = category;
        this.hint = hint;
        this.events = events;
        this.items = items;
    }

    private boolean hasPackage(String packageName) {
        for (int i = 0; i < items.size(); i++) {
            if (packageName.equalsIgnoreCase(items.get(i).getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized boolean onUnreadChanged(AppEvent what, int count) {
        boolean tracked = false;
        for (EventType type : events) {
            tracked |= type == what.getEvent();
        }
        if (!tracked || (items != null && !hasPackage(what.getPackageName()))) {
            return false;
        }
        // Calls, SMS and email are counted once per type; notifications once per package.
        String key = what.getEvent() == EventType.Notification
                ? what.getEvent() + ":" + what.getPackageName().toLowerCase() : what.getEvent().toString();
        counts.put(key, count);
        int total = 0;
        for (int value : counts.values()) {
            total += value;
        }
        if (badge != null) {
            badge.setLabel(total > 0 ? Integer.toString(total) : null);
        }
        return true;
    }

    @Override
    public Drawable getIcon() {
        return badge != null ? badge : icon;
    }

    @Override
    public String getHint() {
        return hint;
    }

    @Override
    public PanelCategory getContactType() {
        return category;
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }
}
