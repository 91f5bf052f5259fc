package com.evririo.lockscreen.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.accessibility.MissedNotificationTracker;
import com.evririo.lockscreen.accessibility.PendingNotifications;
import com.evririo.lockscreen.launcher2.AppEvent;
import com.evririo.lockscreen.launcher2.BadgeDrawable;
import com.evririo.lockscreen.launcher2.UnreadCountListener;

/**
 * The class for keeping information about the shortcut: received events and display the counter
 * of received notifications
 */
public class BadgedShortcut extends ShortcutItem implements UnreadCountListener {
    private AppEvent shortcutTarget;
    private int badgeCount;
    private BadgeDrawable badgeDrawable;

    /**
     * Copies the source's display fields and binds the target to the source's package; an empty
     * package name is filled in later by onUnreadChanged.
     */
    public BadgedShortcut(ShortcutItem source, Context context, EventType eventType) {
        super(context, source.order, source.category);
        shortcutTarget = new AppEvent("", EventType.None);

        this.empty = source.empty;
        this.packageManager = source.packageManager;
        this.drawable = source.drawable;
        this.label = source.label;
        this.packageName = source.packageName;

        shortcutTarget.setEvent(eventType);
        shortcutTarget.setPackageName(source.getPackageName());

        // The badge only wraps an existing icon; with no drawable, getDrawable falls back to the
        // plain icon.
        if (super.getDrawable() != null)
            badgeDrawable = new BadgeDrawable(super.getDrawable(), context.getResources());
    }

    @Override
    public boolean onUnreadChanged(AppEvent contentInfo, int count) {
        boolean applied = false;
        // While the target has no package, the first event of the same type claims it, and later
        // events must match that package.
        if (shortcutTarget.getPackageName().equals("") && shortcutTarget.getEvent() == contentInfo
                .getEvent())
            shortcutTarget.setPackageName(contentInfo.getPackageName());

        // For notifications the count argument is ignored and the tracker's entry is read instead;
        // with no entry, the previous badgeCount stays.
        if (shortcutTarget.matches(contentInfo) && shortcutTarget.getEvent() == EventType
                .Notification) {
            PendingNotifications.NotificationEntry entry = MissedNotificationTracker
                    .getInstance()
                    .getEntry(contentInfo.getPackageName());
            if (entry != null)
                badgeCount = entry.getCount();

            // A count of zero or below clears the badge label.
            String label = badgeCount > 0 ? Integer.toString(badgeCount) : null;
            applied = true;
            badgeDrawable.setLabel(label);

        } else if (shortcutTarget.matches(contentInfo)) {
            applied = true;
            badgeCount = count;
            String label = badgeCount > 0 ? Integer.toString(badgeCount) : null;
            badgeDrawable.setLabel(label);
        }
        // True only when the event matched this shortcut.
        return applied;
    }

    @Override
    public Drawable getDrawable() {
        return badgeDrawable != null ? badgeDrawable : super.getDrawable();
    }

}
