package com.evririo.lockscreen.plugins.facebook.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.evririo.lockscreen.plugins.Countable;
import com.evririo.lockscreen.plugins.facebook.ScreenType;
import com.evririo.lockscreen.plugins.facebook.data.FeedLoader.Post;
import com.evririo.lockscreen.plugins.facebook.data.RequestException;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.facebook.android.Facebook;

import java.util.Collections;
import java.util.List;

/**
 * Base class for {@link AsyncTask} implementations for Facebook requests.
 */
public abstract class BaseFacebookTask extends AsyncTask<Void, Integer, BaseFacebookTask.Result> {

    /**
     * One flag per ScreenType, indexed by the ordinal that getFeedType() returns. Every read and
     * write holds the array's monitor, so tasks on different threads see the same state.
     */
    private static final boolean[] runningFlags = new boolean[ScreenType.values().length];

    protected Context context;
    protected Facebook facebook;
    protected TaskListener listener;

    protected Handler handler;
    protected TimeoutRunnable timeoutTask;

    /**
     * C'tor.
     */
    public BaseFacebookTask(Context context, Facebook facebook) {
        this.context = context;
        this.facebook = facebook;
        handler = new Handler();
        timeoutTask = new TimeoutRunnable();
    }

    private void markRunning() {
        synchronized (runningFlags) {
            runningFlags[getFeedType()] = true;
        }
    }

    private void markStopped() {
        synchronized (runningFlags) {
            runningFlags[getFeedType()] = false;
        }
    }

    /**
     * feedType must be a ScreenType ordinal, or the array index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean isRunning(int feedType) {
        synchronized (runningFlags) {
            return runningFlags[feedType];
        }
    }

    /**
     * Starts the task and schedules its cancellation after a timeout.
     */
    public final void run() {
        // Any earlier pending timeout is removed first so only one is queued. 25 * 60 * 1000 =
        // 1,500,000 ms, which is 25 minutes. AsyncTask allows execute() only once per instance, so
        // a second run() throws.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 25 * 60 * 1000);
        this.execute((Void) null);
    }

    /**
     * Sets the listener that is notified about this task.
     */
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected final void onProgressUpdate(Integer... values) {
        notifyProgress(values);
    }

    /**
     * @return the feed type that this task retrieves data for.
     */
    public abstract int getFeedType();

    /**
     * Override this method to fetch the Facebook data.
     *
     * @throws RequestException
     */
    protected abstract Result fetch() throws RequestException;

    /**
     * Cancels the task
     */
    protected void cancelRequest() {
        // The listener is told here because AsyncTask calls onCancelled, not onPostExecute, once a
        // task is cancelled. deliverResult is therefore not reached on this path, so the running
        // flag is cleared here too, or no later update of this screen would start.
        cancel(true);
        if (listener != null) {
            listener.onResult(new Result(null, Result.Status2.Cancelled, Collections
                    .<Post>emptyList()));
        }
        markStopped();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
     */
    @Override
    protected final Result doInBackground(Void... params) {
        // Stays null when there is no connection, so the listener can receive a null result
        // through onPostExecute.
        Result resp = null;
        ConnectionStateListener connectionStateListener = ConnectionStateListener.getInstance();
        if (connectionStateListener.isConnectedNow()) {
            try {
                resp = fetch();
            } catch (RequestException e) {
                // Any RequestException from fetch() is reported as OAuthError with no posts.
                resp = new Result(null, Result.Status2.OAuthError, Collections.<Post>emptyList());
            }
        }
        return resp;
    }

    /**
     * Notify the listener of this task that progress was made.
     */
    protected void notifyProgress(Integer... values) {
        if (this.listener != null) {
            // Only the first value is used, so at least one value must be published.
            Integer progressRate = values[0];
            this.listener.onProgress(progressRate);
        }
    }

    /**
     * Notify the listener of this task that results are ready.
     */
    protected void deliverResult(Result result) {
        // The timeout is removed before the listener runs. During onPostExecute the status is
        // still RUNNING, so a late timeout would otherwise cancel a finished task.
        handler.removeCallbacks(timeoutTask);
        if (this.listener != null) {
            this.listener.onResult(result);
        }
        markStopped();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so isRunning() is true before any fetch
        // starts.
        markRunning();
        if (this.listener != null) {
            this.listener.onStart();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Result result) {
        deliverResult(result);
    }


    /**
     * Outcome of a task. The posts list is stored as given, not copied.
     */
    public static class Result {

        public static enum Status2 {
            None, Success, Cancelled, IOError, OAuthError, UnknownError
        }

        private final Countable countable;
        private final Status2 status;
        private final List<Post> posts;

        /**
         * Creates an <b>unsuccessful</b> result
         */
        public Result(Status2 status) {
            this(null, status, Collections.<Post>emptyList());
            // Checked only when assertions are enabled.
            assert status != Status2.Success : "if successful should have messages";
        }

        public Result(Countable countable, Status2 status, List<Post> messages) {
            this.countable = countable;
            this.status = status;
            this.posts = messages;
        }

        /**
         * @return the countable
         */
        public Countable getContent() {
            return countable;
        }

        /**
         * @return the status
         */
        public Status2 getStatus() {
            return status;
        }

        /**
         * @return the messages
         */
        public List<Post> getMessages() {
            return posts;
        }

        /**
         * @return true if this is a 'successful' result
         */
        public boolean isSuccess() {
            return status == Status2.Success;
        }

    }

    private final class TimeoutRunnable implements Runnable {

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() {
            // A task that has already finished is left alone.
            if (getStatus() == Status.PENDING || getStatus() == Status.RUNNING) {
                cancelRequest();
            }
        }
    }
}
