/*
 * Fetches the news feed with one asynchronous FQL request, parses each returned row into a Post,
 * merges it by position into a static list that every loader shares, then resolves poster ids to
 * names with one request per distinct id. loadFeed sends the request while holding the loader's
 * monitor and then waits. FeedListener does the parsing, merging, name lookup and counter update
 * on the runner's callback thread, then notifies the loader. Name lookups are counted by a
 * Semaphore that each UserNameListener callback releases once. The caller gets a copy of the
 * shared list, and error_code 190 in the response is rethrown as FeedException.
 */
package com.evririo.lockscreen.plugins.facebook.data;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.facebook.FacebookCounter;
import com.evririo.lockscreen.plugins.facebook.tasks.ErrorLoggingListener;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The runner, post list and text buffer are static, so every instance shares them; the context,
 * tracker and error belong to one loader.
 */
public class FeedLoader {
    private static final String TAG = FeedLoader.class.getSimpleName();
    /**
     * A list of ALL of the posts loaded so far.
     */
    private static List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());
    /**
     * Replaced on every loadFeed call; requestFeed and resolveUserNames do nothing while it is
     * null.
     */
    private static AsyncFacebookRunner runner;
    /**
     * Scratch buffer for building message text; parsePost empties it before and after use, so no
     * text carries over between posts.
     */
    private static StringBuilder textBuffer = new StringBuilder();
    private final Context mContext;
    /**
     * Tracks the progress of notifications. Used to determine how many new messages there are.
     */
    private final FacebookCounter tracker;
    /**
     * Set by FeedListener only when the reply carries error_code 190, and thrown by loadFeed after
     * its wait. Nothing clears it, so it stays set for later calls on this instance.
     */
    private FeedException error;

    /**
     * tracker may be null; FeedListener then skips the new-post count.
     */
    public FeedLoader(Context context, FacebookCounter tracker) {
        mContext = context;
        this.tracker = tracker;
    }

    /**
     * Returns like_info.like_count, or -1 when like_info is missing or not an object, or has no
     * like_count. JSON errors are swallowed so that a row without likes still parses.
     */
    private int parseLikeCount(JSONObject obj) {
        int likeCount = -1;
        try {
            JSONObject likeObject = obj.getJSONObject("like_info");
            if (likeObject.has("like_count")) {
                likeCount = likeObject.getInt("like_count");
            }
        } catch (JSONException e) {
        }

        return likeCount;
    }

    /**
     * post_id, created_time and message are required: if reading post_id fails the method logs and
     * returns null, and if a later required field fails it returns the partly filled post. The
     * message is the text and a newline, then the description and a newline when there is one;
     * otherwise a row of type 46 with an empty message gets a localized status-change line.
     */
    private Post parsePost(JSONObject jsonObject, int fbpos) {
        Post post = null;
        try {
            // Cleared first because the static buffer may still hold text from an earlier call.
            textBuffer.delete(0, textBuffer.length());
            post = new Post(jsonObject.getString("post_id"));
            post.createdTime = jsonObject.getLong("created_time");
            textBuffer.append(jsonObject.getString("message"));
            textBuffer.append("\n");
            // getString turns a JSON null into the text "null", so that text counts as no
            // description.
            if (jsonObject.has("description") && !"null".equals(jsonObject.getString("description"))) {
                textBuffer.append(jsonObject.getString("description"));
                textBuffer.append("\n");
            } else if (jsonObject.getInt("type") == 46
                    && jsonObject.getString("message").length() == 0) {
                textBuffer.append(mContext.getString(R.string.user_changed_status_));
            }
            post.message = textBuffer.toString();
            // Both counts are -1 when the row does not provide them.
            post.commentCount = parseCommentCount(jsonObject);
            post.likeCount = parseLikeCount(jsonObject);
            textBuffer.delete(0, textBuffer.length());
            // Parse the attached media
            try {
                // Attachments have their own try, so a missing or malformed attachment only logs
                // and keeps the text already parsed. Photo and video entries add their src to
                // imageUrls in array order.
                JSONObject attachmentObj = jsonObject.getJSONObject("attachment");
                JSONArray mediaArr = attachmentObj.getJSONArray("media");
                String linkUrl;
                for (int ii = 0; ii < mediaArr.length(); ii++) {
                    JSONObject mediaObj = mediaArr.getJSONObject(ii);
                    String type = mediaObj.getString("type");
                    if (type.equalsIgnoreCase("link")) {
                        linkUrl = mediaObj.getString("href");
                        if (!post.message.contains(linkUrl)
                                && !post.message.contains("http:")) {
                            textBuffer.delete(0, textBuffer.length());
                            textBuffer.append(post.message);
                            textBuffer.append(linkUrl);
                            post.message = textBuffer.toString();
                        }
                    } else if (type.equalsIgnoreCase("photo")) {
                        post.imageUrls.add(mediaObj.getString("src"));
                    } else if (type.equalsIgnoreCase("video")) {
                        post.imageUrls.add(mediaObj.getString("src"));
                    }
                }
            } catch (JSONException e) {
                Log.d("TAG", "error parcing attachment: " + e.getMessage());
            }
        } catch (JSONException e) {
            Log.d(TAG, "can`t convert json object: " + e.getMessage());
        }

        return post;
    }

    private int parseCommentCount(JSONObject obj) {
        int commentCount = -1;
        try {
            JSONObject likeObject = obj.getJSONObject("comment_info");
            if (likeObject.has("comment_count")) {
                commentCount = likeObject.getInt("comment_count");
            }
        } catch (JSONException e) {
        }

        return commentCount;
    }

    /**
     * Issues an asynchronous request for the feed
     */
    private void requestFeed() {
        // The query text comes from a string resource with " 10" appended. It is sent as the
        // fql.query method with no graph path, and the reply arrives in FeedListener on the
        // runner's thread.
        if (runner != null) {
            StringBuilder sb = new StringBuilder(mContext.getString(R.string.main_fql_query))
                    .append(" ").append(10);

            Bundle params = new Bundle();
            params.putString("method", "fql.query");
            params.putString("query", sb.toString());
            runner.request(null, params, new FeedListener());
        }
    }

    /**
     * Resolves the user ids of posters to names.
     *
     * @param timeout how long to wait for responses from Facebook before giving up
     */
    private void resolveUserNames(int timeout) {
        // Called from FeedListener while the loader's monitor is held, so loadFeed cannot return
        // from its wait until this method ends.
        if (runner != null) {
            Set<String> userIds = new HashSet<String>();
            for (Post post : posts) {
                if (post.userId != null) {
                    userIds.add(post.userId);
                }
            }
            // Starts with 1 - n permits for n distinct ids, and each callback releases one, so
            // tryAcquire succeeds only once all n replies are in. Example: 3 ids start at -2, and
            // three releases reach 1. With no ids it starts at 1 and returns at once. If the
            // timeout passes first, the method goes on with whatever names have arrived.
            Semaphore completionHandler = new Semaphore(1 - userIds.size());
            ConcurrentMap<String, String> names = new ConcurrentHashMap<String, String>(userIds
                    .size());
            // The set has removed duplicates, so one request is made per distinct poster id.
            for (String userId : userIds) {
                Bundle params = new Bundle();
                params.putString("metadata", "0");
                params.putString("fields", "id,name,picture");
                runner.request(userId, params, new UserNameListener(completionHandler, names));
            }
            try {
                completionHandler.tryAcquire(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The id is lowercased with Locale.US to match how UserNameListener stores keys. A
            // failed lookup sets userName to null, even on a post kept from an earlier load, and
            // logs a warning.
            for (Post post : posts) {
                // Use name from names table
                if (post.userId != null) {
                    post.userName = names.get(post.userId.toLowerCase(Locale.US));
                }
                if (post.userName == null) {
                    Log.w(TAG, "did not resolve username for userid=" + post.userId);
                }
            }
        }
    }

    /**
     * Loads, parses and returns the posts of the feed.
     *
     * @throws FeedException
     */
    public List<Post> loadFeed(Facebook facebook) throws FeedException {
        // Each call replaces the shared runner with one for the given session.
        runner = new AsyncFacebookRunner(facebook);
        try {
            synchronized (this) {
                // The request is sent while this monitor is held, so a quick reply cannot notify
                // before the wait starts. Waits up to 60 s. FeedListener's finally block, or an
                // error callback through the waiter, ends the wait early.
                requestFeed();
                wait(60000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        // FeedListener sets error before it notifies. A timeout with no reply leaves error null
        // and returns whatever the shared list holds, which can be posts from an earlier load.
        if (error != null) {
            throw error;
        }
        // A copy is returned, so callers do not see later merges into the shared list.
        return new ArrayList<Post>(posts);
    }

    /**
     * Represents a Post in the feed.
     */
    public class Post {
        /**
         * Set from actor_id by FeedListener, not by parsePost.
         */
        public String userId;
        /**
         * Filled by resolveUserNames; it stays null until then, or when the lookup fails.
         */
        public String userName;
        public String message;
        public int likeCount;
        public int commentCount;
        /**
         * created_time as the query returns it; FeedListener compares it with the tracker's last
         * time to count new posts.
         */
        public long createdTime;
        /**
         * src URLs of photo and video attachments.
         */
        public List<String> imageUrls = new ArrayList<String>();
        public String postId;

        public Post(String mPostId) {
            this.postId = mPostId;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return "[mPostID=" + postId + ", mUserID=" + userId + ", mUserName=" + userName
                    + ", mMessage=" + message + ", mLikes=" + likeCount + ", mComments="
                    + commentCount + ", mDate=" + createdTime + ", mImageUrls= ( " + imageUrls
                    + ") " + "]";
        }
    }

    /**
     * Handles the feed reply on the runner's thread. Its finally block notifies the loader
     * whatever happens, so loadFeed wakes as soon as the reply has been handled.
     */
    public class FeedListener extends ErrorLoggingListener {

        public FeedListener() {
            // Lets the inherited error callbacks notify this loader's monitor, so a failed request
            // ends loadFeed's wait early.
            waiter = FeedLoader.this;
        }

        /* (non-Javadoc)
         * @see com.facebook.android.AsyncFacebookRunner.RequestListener#onComplete(java.lang.String, java.lang.Object)
         */
        public void onComplete(String response, Object state) {
            try {
                try {
                    // If the reply is not a JSON array, or a row cannot be read, control moves to
                    // the catch block, which reads the reply as an error object.
                    JSONArray array = new JSONArray(response);
                    ArrayList<Long> times = new ArrayList<Long>();
                    // Holds the loader's monitor while the shared list is merged and names are
                    // resolved; loadFeed is parked in wait, which has released the monitor.
                    synchronized (FeedLoader.this) {
                        for (int position = 0; position < array.length(); position++) {
                            JSONObject postObj = array.getJSONObject(position);
                            Post post = FeedLoader.this.parsePost(postObj, position);
                            if (postObj.has("actor_id")) {
                                post.userId = postObj.getString("actor_id");
                            }
                            // Rows are merged by position. A new index is appended. At an existing
                            // index, a row with the same post id (ignoring case) only refreshes
                            // the counts, and a different id replaces the post. Example: list [A,
                            // B] and reply [A', C] keep A with new counts and replace B with C.
                            if (posts.size() <= position) {
                                posts.add(post);
                            } else {
                                Post old = posts.get(position);
                                if (old.postId.equalsIgnoreCase(post.postId)) {
                                    // If it is the same, keep userid/username
                                    old.commentCount = post.commentCount;
                                    old.likeCount = post.likeCount;
                                } else {
                                    posts.set(position, post);
                                }
                            }
                            times.add(post.createdTime);
                        }
                        resolveUserNames(60000);
                    }
                    // Runs outside the monitor. Counts rows newer than the tracker's last time and
                    // finds the newest time. Example: lastTime 100 and times [120, 90, 150] give
                    // newCount 2 and newest 150. An empty reply passes 0 and 0.
                    if (tracker != null) {
                        int newCount = 0;
                        long newest = 0L;
                        long lastTime = tracker.getLastTime();
                        for (Long createTime : times) {
                            if (lastTime < createTime) {
                                newCount++;
                            }
                            newest = newest < createTime ? createTime : newest;
                        }
                        tracker.addCount(newCount, newest);
                    }
                } catch (JSONException e) {
                    try {
                        // Only error_code 190 records a FeedException. Any other code or parse
                        // failure is ignored, and loadFeed then returns the current list.
                        JSONObject object = new JSONObject(response);
                        if (object.has("error_code")) {
                            int error_code = object.getInt("error_code");
                            if (error_code == 190) {
                                FeedLoader.this.error = new FeedException();
                            }
                        }
                    } catch (Exception e2) {
                    }
                }
            } finally {
                // notify needs the monitor; without this call loadFeed would wait the full 60 s.
                synchronized (FeedLoader.this) {
                    FeedLoader.this.notify();
                }
            }
        }

    }

    /**
     * Thrown when the feed request reports an OAuth related error.
     */
    public final class FeedException extends Exception {

        /**
         * Carries no message; FeedTask maps it to an OAuthError result.
         */
        public FeedException() {
            super();
        }
    }

    /**
     * Stores one poster name per reply and releases the shared semaphore once per callback, on
     * success or failure, so resolveUserNames counts every reply.
     */
    public class UserNameListener implements AsyncFacebookRunner.RequestListener {
        private final ConcurrentMap<String, String> names;
        private final Semaphore completion;

        public UserNameListener(Semaphore completionHandler, ConcurrentMap<String, String> names) {
            this.completion = completionHandler;
            this.names = names;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.facebook.android.AsyncFacebookRunner.RequestListener#onComplete
         * (java.lang.String, java.lang.Object)
         */
        public void onComplete(String response, Object state) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.has("name") && object.has("id")) {
                    String id = object.getString("id");
                    String name = object.getString("name");
                    // Keys are lowercased with Locale.US to match the lookup; putIfAbsent keeps
                    // the first name when two replies carry the same id.
                    names.putIfAbsent(id.toLowerCase(Locale.US), name);
                }
            } catch (JSONException e) {
                // A reply that is not a JSON object is logged and skipped; the finally block still
                // releases a permit.
                Log.e(FeedLoader.TAG, "error: " + e.getMessage());
            } finally {
                completion.release();
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.facebook.android.AsyncFacebookRunner.RequestListener#onFacebookError
         * (com.facebook.android.FacebookError, java.lang.Object)
         */
        public void onFacebookError(FacebookError e, Object state) {
            // Each error callback also logs and releases, so a failed lookup does not hold
            // resolveUserNames until its timeout.
            Log.e(FeedLoader.TAG, "error: " + e.getMessage());
            completion.release();
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.facebook.android.AsyncFacebookRunner.RequestListener#onFileNotFoundException
         * (java.io.FileNotFoundException, java.lang.Object)
         */
        public void onFileNotFoundException(FileNotFoundException e, Object state) {
            Log.e(FeedLoader.TAG, "error: " + e.getMessage());
            completion.release();
        }

        /*
         * (non-Javadoc)
         *
         * @see com.facebook.android.AsyncFacebookRunner.RequestListener#onIOException
         * (java.io.IOException, java.lang.Object)
         */
        public void onIOException(IOException e, Object state) {
            Log.e(FeedLoader.TAG, "error: " + e.getMessage());
            completion.release();
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.facebook.android.AsyncFacebookRunner.RequestListener#onMalformedURLException
         * (java.net.MalformedURLException, java.lang.Object)
         */
        public void onMalformedURLException(MalformedURLException e, Object state) {
            Log.e(FeedLoader.TAG, "error: " + e.getMessage());
            completion.release();
        }
    }
}
