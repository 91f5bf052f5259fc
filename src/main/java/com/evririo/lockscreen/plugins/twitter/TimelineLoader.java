/*
 * Fetches the home timeline on a background executor and hands the result to a LoadListener
 * through a Handler. Because Handler(this) binds to the creating thread's Looper, callbacks arrive
 * on that thread, which must have a Looper. load() submits a fresh LoadTask only when no load is
 * running and the device is online. The task claims the shared loading flag, counts tweets newer
 * than the NotificationCounter's last event and records that count with the newest time. It then
 * posts what=0 with the adapter, or what=1 with the TwitterException, and handleMessage dispatches
 * these to the listener.
 */
package com.evririo.lockscreen.plugins.twitter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Adapter;

import com.evririo.lockscreen.ExecutorManager;
import com.evririo.lockscreen.receivers.ConnectionStateListener;

import java.util.concurrent.atomic.AtomicBoolean;

import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TimelineLoader implements Handler.Callback {

    public interface LoadListener {

        void onLoadFinished(Adapter adapter);

        void onLoadFailed(Throwable exception);

        void onLoadStarted();
    }

    /**
     * Shared by load(), which checks it, and LoadTask, which claims and releases it, so at most
     * one fetch runs at a time.
     */
    AtomicBoolean loading = new AtomicBoolean(false);
    private LoadListener listener;
    private Handler handler;
    private Twitter mTwitter;
    private Context mContext;
    /**
     * Set in the worker's finally block after success or failure; TwitterPlugin.update uses it for
     * its one-minute throttle.
     */
    private long lastUpdateTime;
    /**
     * Holds the most recently submitted task; load replaces it each time.
     */
    LoadTask loadTask;

    private final class LoadTask implements Runnable {

        private Context mContext;
        private NotificationCounter mNotification;

        public LoadTask(Context context, NotificationCounter notification) {
            mContext = context;
            mNotification = notification;
        }

        @Override
        public void run() {
            // If another task already holds the flag, this run returns without posting any
            // message.
            if (loading.compareAndSet(false, true)) {
                Message msg = null;
                try {
                    ResponseList<Status> statuses = mTwitter.getHomeTimeline();
                    TimelineAdapter adapter = new TimelineAdapter(mContext, statuses);

                    // Counts tweets strictly newer than the stored last event and tracks the
                    // newest time. With last event 1000 and times 1200, 900, 1500, the count is 2
                    // and the newest is 1500; an empty timeline records 0 and 0.
                    long lastEventTime = 0;
                    int notificationCount = 0;
                    for (int i = 0; i < adapter.getCount(); i++) {
                        long ctime = adapter.getCreatedTime(i);
                        if (ctime > mNotification.getLastEventTime()) {
                            notificationCount++;
                        }
                        if (ctime > lastEventTime) {
                            lastEventTime = ctime;
                        }
                    }
                    mNotification.recordUpdate(notificationCount, lastEventTime);
                    msg = handler.obtainMessage(0, adapter);
                } catch (TwitterException e) {
                    e.printStackTrace();
                    msg = handler.obtainMessage(1, e);
                } finally {
                    // Released before the message is sent, so a listener reacting to the result
                    // can start another load at once.
                    loading.set(false);
                    lastUpdateTime = System.currentTimeMillis();
                }
                // Posting queues the message for handleMessage on the loader's creating thread.
                msg.sendToTarget();
            }
        }
    }

    public TimelineLoader(Context context, Twitter engine, LoadListener listener,
            NotificationCounter notification) {
        mContext = context;
        mTwitter = engine;
        this.listener = listener;
        loadTask = new LoadTask(mContext, notification);
        handler = new Handler(this);
    }

    /**
     * Returns true only when a task was queued; it returns false when already loading or offline.
     * The counter passed here replaces the one given to the constructor.
     */
    public boolean load(NotificationCounter notification) {
        boolean result = false;
        if (!loading.get() && ConnectionStateListener.getInstance().isConnectedNow()) {
            loadTask = new LoadTask(mContext, notification);
            ExecutorManager.INSTANCE.queueExecutor.submit(loadTask);
            result = true;
        }
        return result;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public boolean isLoading() {
        return loading.get();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (listener != null) {
            switch (msg.what) {
                case 2:
                    listener.onLoadStarted();
                    break;
                case 1:
                    listener.onLoadFailed((Exception) msg.obj);
                    break;
                case 0:
                    listener.onLoadFinished((Adapter) msg.obj);
                    break;
                default:
                    break;

            }
        }
        return true;
    }
}
