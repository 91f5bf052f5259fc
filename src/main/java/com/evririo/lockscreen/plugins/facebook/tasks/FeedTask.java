/*
 * Background task for the Feed screen. fetch builds a FeedLoader with the task's context and
 * tracker, loads the feed and turns the outcome into a Result. A non-empty list gives Success, an
 * empty one UnknownError, a FeedException OAuthError, and no connection IOError.
 */
package com.evririo.lockscreen.plugins.facebook.tasks;

import android.content.Context;

import com.evririo.lockscreen.plugins.facebook.FacebookCounter;
import com.evririo.lockscreen.plugins.facebook.ScreenType;
import com.evririo.lockscreen.plugins.facebook.data.FeedLoader;
import com.evririo.lockscreen.plugins.facebook.data.FeedLoader.FeedException;
import com.evririo.lockscreen.plugins.facebook.data.FeedLoader.Post;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.facebook.android.Facebook;

import java.util.List;

/**
 * Retrieves a news feed of posts.
 */
public class FeedTask extends BaseFacebookTask {

    /**
     * Tracks the progress of notifications. Used to determine how many new messages there are.
     */
    private FacebookCounter tracker;

    /**
     * C'tor.
     */
    public FeedTask(Context context, Facebook facebook, FacebookCounter tracker) {
        super(context, facebook);
        this.tracker = tracker;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.evririo.lockscreen.plugins.facebook.tasks.BaseFacebookTask#fetch()
     */
    @Override
    protected Result fetch() {
        Result result;
        ConnectionStateListener connectionStateListener = ConnectionStateListener.getInstance();
        // Checked again here even though doInBackground has checked before calling fetch.
        if (connectionStateListener.isConnectedNow()) {
            try {
                // A new loader is made on each run, but its post list is static, so the result can
                // include posts from earlier runs.
                List<Post> feed = new FeedLoader(context, tracker).loadFeed(facebook);
                if (!feed.isEmpty()) {
                    result = new Result(null, Result.Status2.Success, feed);
                } else {
                    result = new Result(Result.Status2.UnknownError);
                }
            } catch (FeedException e) {
                // Should signal potential token expiration
                result = new Result(Result.Status2.OAuthError);
            }

        } else {
            result = new Result(Result.Status2.IOError);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.evririo.lockscreen.plugins.facebook.tasks.BaseFacebookTask#getFeedType()
     */
    @Override
    public int getFeedType() {
        // The ordinal indexes BaseFacebookTask's running flags, so
        // isRunning(ScreenType.Feed.ordinal()) reports this task.
        return ScreenType.Feed.ordinal();
    }

}
