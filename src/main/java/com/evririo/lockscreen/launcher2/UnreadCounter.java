package com.evririo.lockscreen.launcher2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.util.Log;

import com.evririo.lockscreen.ExecutorManager;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.accessibility.MissedNotificationTracker;
import com.evririo.lockscreen.accessibility.PendingNotifications.NotificationEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Counts the unread events registered with it (missed calls, unread SMS and email from their
 * content providers, missed notifications from MissedNotificationTracker) and tells every
 * listener. Counting runs on the queue executor, and the listeners are told on the UI thread.
 * A new event or listener starts a count, so that it is counted or told at once; requests made
 * while a count waits to start are served by that count.
 */
public class UnreadCounter {
    static final String TAG = UnreadCounter.class.getSimpleName();
    static final Uri SMS_URI = Uri.parse("content://sms");
    static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
    static final Uri EMAIL_URI = Uri.parse("content://com.android.email.provider/message");

    private final Activity mActivity;
    private final Context mContext;
    private final List<AppEvent> items = new CopyOnWriteArrayList<AppEvent>();
    private final List<UnreadCountListener> listeners = new CopyOnWriteArrayList<UnreadCountListener>();
    private final ContentObserver observer = new ChangeObserver();
    private final AtomicBoolean countPending = new AtomicBoolean();

    public UnreadCounter(Activity activity, Context ctx) {
        mActivity = activity;
        mContext = ctx;
    }

    /**
     * An event that matches one already registered is not added again.
     */
    public void addItem(AppEvent item) {
        for (AppEvent known : items) {
            if (known.matches(item)) {
                return;
            }
        }
        items.add(item);
        startRefresh();
    }

    public void addItems(List<AppEvent> newItems) {
        for (AppEvent item : newItems) {
            addItem(item);
        }
    }

    public void addListener(UnreadCountListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            startRefresh();
        }
    }

    /**
     * The lock icon's badge hears every event.
     */
    public void addBadge(UnreadCountListener badge) {
        addListener(badge);
    }

    public void startRefresh() {
        if (countPending.compareAndSet(false, true)) {
            ExecutorManager.INSTANCE.queueExecutor.submit(new CountTask());
        }
    }

    public void registerObservers() {
        ContentResolver resolver = mContext.getContentResolver();
        resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, observer);
        resolver.registerContentObserver(SMS_URI, true, observer);
        resolver.registerContentObserver(EMAIL_URI, true, observer);
    }

    public void unregisterObservers() {
        mContext.getContentResolver().unregisterContentObserver(observer);
    }

    int count(AppEvent item) {
        switch (item.getEvent()) {
            case Call:
                return queryCount(CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=1",
                        new String[] { Integer.toString(CallLog.Calls.MISSED_TYPE) });
            case Sms:
                return queryCount(SMS_INBOX_URI, "read=0", null);
            case Email:
                return queryCount(EMAIL_URI, "flagRead=0", null);
            case Notification: {
                MissedNotificationTracker tracker = MissedNotificationTracker.getInstance();
                // An empty package stands for all tracked packages together.
                if (item.getPackageName().length() == 0) {
                    int total = 0;
                    for (NotificationEntry entry : tracker.getMissedNotifications()) {
                        total += entry.getCount();
                    }
                    return total;
                }
                NotificationEntry entry = tracker.getEntry(item.getPackageName());
                return entry == null ? 0 : entry.getCount();
            }
            default:
                return 0;
        }
    }

    /**
     * A provider that is missing or not readable counts as no unread events.
     */
    private int queryCount(Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, null, selection, args, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot count " + uri + ": " + e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private final class CountTask implements Runnable {
        @Override
        public void run() {
            countPending.set(false);
            final List<AppEvent> counted = new ArrayList<AppEvent>(items);
            final int[] counts = new int[counted.size()];
            for (int i = 0; i < counts.length; i++) {
                counts[i] = count(counted.get(i));
            }
            mActivity.runOnUiThread(new DispatchTask(counted, counts));
        }
    }

    private final class DispatchTask implements Runnable {
        final List<AppEvent> counted;
        final int[] counts;

        DispatchTask(List<AppEvent> counted, int[] counts) {
            this.counted = counted;
            this.counts = counts;
        }

        @Override
        public void run() {
            for (int i = 0; i < counts.length; i++) {
                for (UnreadCountListener listener : listeners) {
                    listener.onUnreadChanged(counted.get(i), counts[i]);
                }
            }
            LockerActivity.redrawSurface();
        }
    }

    private final class ChangeObserver extends ContentObserver {
        ChangeObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            startRefresh();
        }
    }
}
