/*
 * Drives the Flickr screen of the lock screen: it keeps the stored OAuth login, authorizes, loads
 * photos and picks which widget the screen shows. The constructor reads the API key and secret
 * from the app metadata and checks for a saved session. After a login, onAuthorizationDone stores
 * the token and starts loadData. LoadPhotosTask then reports back through onLoadingDone or
 * onLoadingFailed, which swap mChild and call notifyChanged. The widgets share mConnectionState,
 * so a state set here shows up in whichever child is on screen. The token, secret, user name and
 * user id live in one private preferences file, written by saveOAuthToken, read by getOAuthToken
 * and removed by logOut.
 */
package com.evririo.lockscreen.plugins.flickr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.evririo.lockscreen.ExecutorManager;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.LockerActivity.LayoutMode;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.AbstractPlugin;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.Countable;
import com.evririo.lockscreen.plugins.PluginViewFactory;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.statistics.AnalyticsTracker;
import com.evririo.lockscreen.ui.slider.PlaceholderScreen;
import com.evririo.lockscreen.ui.listpager.ScrollingContainerView;
import com.evririo.lockscreen.ui.widget.BaseWidget;
import com.evririo.lockscreen.utils.AppUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * Plugin to retrieve flickr photos
 */
public class FlickrPlugin extends AbstractPlugin implements FlickrCallback {

    /**
     * Sentinel contact. PhotosAdapter compares against it by reference to mark the row that has no
     * real user.
     */
    static com.googlecode.flickrjandroid.contacts.Contact ANONYMOUS_USER;

    private final String TAG = getClass().getSimpleName();

    /**
     * True once a stored or newly exchanged login has a user and a token. It decides between the
     * photo path and the login dialog.
     */
    private boolean mIsSessionValid = false;

    /**
     * Text returned by getScreenDescription. It is reassigned each time mChild is replaced.
     */
    private String mScreenDescription = null;

    /**
     * Reused while it has not finished. loadData makes a new one once the old one is FINISHED,
     * since an AsyncTask can run only once.
     */
    private LoadPhotosTask mLoadDataTask = null;

    private FlickrNotificationCounter mNotification = new FlickrNotificationCounter();

    /**
     * Shared by reference with every wrapped child and the photos pane. Setting it here changes
     * what those views report.
     */
    private ValueHolder<ConnectionState> mConnectionState = new ValueHolder<ConnectionState>(
            ConnectionState.OK);

    /**
     * Widget for the plugin's one screen. It is built lazily in getChild and replaced by the
     * update and callback paths.
     */
    private BaseWidget mChild;

    public FlickrPlugin(Context c) {
        super(c);
        Bundle metaData = AppUtils.getMetaData(c);
        String flickrApiKey = metaData.getString("com.evririo.lockscreen.flickrApiKey");
        String flickrApiSecret = metaData.getString("com.evririo.lockscreen.flickrApiSecret");
        // Credentials go to the helper first, because the isConfigured check below asks the
        // helper.
        FlickrHelper.getInstance().setCredentials(flickrApiKey, flickrApiSecret);

        // Without API credentials nothing else is set up: mChild stays null, the session stays
        // invalid and no load task exists.
        if (FlickrHelper.getInstance().isConfigured()) {
            mChild = null;
            ANONYMOUS_USER = new com.googlecode.flickrjandroid.contacts.Contact();
            com.googlecode.flickrjandroid.oauth.OAuth oauth = getOAuthToken();
            // getToken is never null on a result from getOAuthToken, so only the user and the
            // token string decide validity.
            mIsSessionValid = oauth != null && oauth.getUser() != null
                    && oauth.getToken().getOauthToken() != null;
            Log.d(TAG, "loading data task");
            // Created in PENDING state and not started here. The first loadData call runs it.
            mLoadDataTask = new LoadPhotosTask(getContext(), this, mNotification);

        }
    }

    /**
     * Tells weather a specified view was created by that plugin by default (as
     * a placeholder)
     */
    private boolean isDefaultChild(BaseWidget view) {
        // Any widget except the photos pane counts as default, including the login dialog.
        // updatePluginState uses this to decide whether to refresh.
        return !(view instanceof FlickrPhotosPane);
    }

    private BaseWidget makeDefaultChild() {
        PlaceholderScreen screen = new PlaceholderScreen(getContext(), true);
        // Unlike the placeholder built in onAuthorizationDone, this one refreshes the plugin when
        // clicked.
        screen.setClickListener(new FlickrRefreshCallback(this));
        return wrapDefaultChild(screen, mConnectionState, getContext(), 0);
    }

    /**
     * Accepts the result only if the user id, token and token secret are all present. On failure
     * it sets ERROR and returns without changing mIsSessionValid or the preferences.
     */
    private void onOAuthDone(com.googlecode.flickrjandroid.oauth.OAuth authorizationInfo) {
        if (authorizationInfo == null) {
            Log.d("Flickr Plugin", "Authorization failed");
            mConnectionState.setValue(ConnectionState.ERROR);
            return;
        }

        com.googlecode.flickrjandroid.people.User user = authorizationInfo.getUser();
        com.googlecode.flickrjandroid.oauth.OAuthToken oauth = authorizationInfo.getToken();
        if (user == null || user.getId() == null || oauth == null || oauth.getOauthToken() == null
                || oauth.getOauthTokenSecret() == null) {
            Log.d("Flickr Plugin", "Authorization failed");
            mConnectionState.setValue(ConnectionState.ERROR);
            return;
        }

        mConnectionState.setValue(ConnectionState.OK);
        Log.d("Flickr Plugin", String.format(Locale.US, "Authorization Succeed: user=%s, userId=%s",
                user.getUsername(), user.getId()));
        mIsSessionValid = true;

        // Saving makes getOAuthToken return this user, so later logIn and callback calls skip
        // authorization.
        saveOAuthToken(user.getUsername(), user.getId(), oauth.getOauthToken(), oauth.getOauthTokenSecret());

    }

    @Override
    public BaseWidget getChild(int screenIndex, LayoutMode viewType) {
        if (mChild == null) {
            if (mIsSessionValid) {
                mChild = makeDefaultChild();
                // The cast relies on wrapDefaultChild returning a ScrollingContainerView. The
                // description comes from the wrapper's empty-view text.
                mScreenDescription = ((ScrollingContainerView) mChild).getEmptyView().getText();
            } else {
                mChild = wrapDefaultChild(
                        new FlickrLoginDialog(getContext(), getActivity(), this),
                        mConnectionState, getContext(), screenIndex);
                mScreenDescription = getContext().getString(R.string.flickr_plugin_should_login);
            }
        }
        return mChild;
    }

    @Override
    public String getDescription() {
        return getContext().getResources().getString(R.string.flickr_plugin_description);
    }

    @Override
    public Drawable getIcon() {
        return getContext().getResources().getDrawable(R.drawable.ct_settings_flickr_icon);
    }

    @Override
    protected ConnectionState getLastConnectionState(int screenIndex) {
        // One state for the plugin, whatever the screen index.
        return mConnectionState.getValue();
    }

    /**
     * Handles the browser redirect after Flickr login. It runs only for the custom scheme and only
     * when no user is stored yet.
     */
    public void getLoginInfoFromServer(Intent callbackIntent) {
        String scheme = callbackIntent.getScheme();
        if (scheme != null && scheme.equalsIgnoreCase("flickrj-lockscreen-oauth")) {
            com.googlecode.flickrjandroid.oauth.OAuth oauth = getOAuthToken();
            if (oauth == null || oauth.getUser() == null) {
                if (callbackIntent.getData() != null && callbackIntent.getData().getQuery() != null) {
                    // The query must have exactly two parameters, token first and verifier second.
                    // Each value is the text after its first '=', so
                    // "oauth_token=ab&oauth_verifier=cd" gives "ab" and "cd". A parameter without
                    // '=' gives indexOf -1, and the whole parameter is used.
                    String[] params = callbackIntent.getData().getQuery().split("&");
                    if (params != null && params.length == 2) {
                        String oauthToken = params[0].substring(params[0].indexOf("=") + 1);
                        String oauthVerifier = params[1].substring(params[1].indexOf("=") + 1);
                        com.googlecode.flickrjandroid.oauth.OAuth storedAuth = getOAuthToken();
                        // Proceeds only if the stored result holds a non-null token secret. That value
                        // goes to AuthorizationTask together with the token and verifier.
                        if (storedAuth != null && storedAuth.getToken() != null
                                && storedAuth.getToken().getOauthTokenSecret() != null) {
                            AuthorizationTask authTask = new AuthorizationTask(this);
                            ExecutorManager.INSTANCE.executeTask(authTask, oauthToken, storedAuth
                                    .getToken().getOauthTokenSecret(), oauthVerifier);
                        }
                    }
                }

            }

        }
    }

    @Override
    public String getName() {
        return getContext().getResources().getString(R.string.flickr_plugin_name);
    }

    @Override
    public Countable getNotification(int screenIndex) {
        return mNotification;
    }

    /**
     * @return the stored token and user, or null if nothing is stored
     */
    public com.googlecode.flickrjandroid.oauth.OAuth getOAuthToken() {
        // Returns null only when both the token and the secret are missing. If just one exists, a
        // result is still built and the other field is null.
        SharedPreferences prefs = getContext().getSharedPreferences(
                "flickrj_lockscreen_pref",
                Context.MODE_PRIVATE);
        String token = prefs.getString("flickrj_lockscreen_oauthToken", null);
        String secret = prefs.getString("flickrj_lockscreen_tokenSecret", null);
        if (token == null && secret == null) {
            return null;
        } else {
            com.googlecode.flickrjandroid.oauth.OAuth oauthResult = new com.googlecode.flickrjandroid.oauth.OAuth();
            String userName = prefs.getString("flickrj_lockscreen_userName", null);
            String userId = prefs.getString("flickrj_lockscreen_userId", null);
            // The user is attached only when a user id was saved. Callers treat a missing user as
            // not logged in.
            if (userId != null) {
                com.googlecode.flickrjandroid.people.User user = new com.googlecode.flickrjandroid.people.User();
                user.setUsername(userName);
                user.setId(userId);
                oauthResult.setUser(user);
            }
            com.googlecode.flickrjandroid.oauth.OAuthToken oauthToken = new com.googlecode.flickrjandroid.oauth.OAuthToken();
            oauthResult.setToken(oauthToken);
            oauthToken.setOauthToken(token);
            oauthToken.setOauthTokenSecret(secret);
            return oauthResult;
        }
    }

    @Override
    public String getPackageName(int screenIndex) {
        return FlickrPlugin.class.getPackage().getName();
    }

    /**
     * Return the number of screens which belongs to this plugin. In case of
     * single view there will be 1 screen and for 'list' 0
     */
    @Override
    public int getScreenCount(LayoutMode viewType) {
        // One screen only in Slider layout while enabled. Any other layout, or a disabled plugin,
        // gives 0.
        return (isEnabled() && viewType == LayoutMode.Slider) ? 1 : 0;
    }

    @Override
    public String getScreenDescription(int screenIndex) {
        return mScreenDescription;
    }

    @Override
    public String getScreenInfo(int screenIndex) {
        return getContext().getString(R.string.flickr_plugin_name);
    }

    @Override
    public Intent getSettingsIntent() {
        return new Intent(getContext(), FlickrSettingsActivity.class);
    }

    @Override
    protected int getSliderColor() {
        return getContext().getResources().getColor(R.color.slider_bkg_flickr);
    }

    @Override
    protected Drawable getSliderIcon() {
        return getContext().getResources().getDrawable(R.drawable.ct_slider_flickr_icon);
    }

    /**
     * Return the default value of 'shown' flag.
     */
    @Override
    public boolean isAllowedByDefault() {
        return true;
    }

    @Override
    public boolean isConfigured() {
        return FlickrHelper.getInstance().isConfigured()
                && super.isConfigured();
    }

    public boolean isLogged() {
        return mIsSessionValid;
    }

    /**
     * Return the default value of 'visible' flag.
     */
    @Override
    public boolean isVisibleInSettingsByDefault() {
        return true;
    }

    /**
     * Starts loading photos for the given authorization unless a load is
     * already running
     */
    public void loadData(com.googlecode.flickrjandroid.oauth.OAuth authResult) {
        // A null authorization is ignored. A task that is PENDING, such as the one made in the
        // constructor, is started. A RUNNING task is left alone, so overlapping calls do not start
        // a second load.
        if (authResult != null) {
            if (mLoadDataTask == null
                    || mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                mLoadDataTask = new LoadPhotosTask(getContext(), this, mNotification);
            }
            if (mLoadDataTask.getStatus() != AsyncTask.Status.RUNNING) {
                ExecutorManager.INSTANCE.executeTask(mLoadDataTask, authResult);
            }
        }
    }

    /**
     * Starts authorization unless a user is already stored.
     */
    @SuppressLint("NewApi")
    public void logIn(Activity activity) {
        // Stops early with a toast when offline, so no login task starts without a network.
        if (!ConnectionStateListener.getInstance().isConnectedNow()) {
            Toast.makeText(
                    getContext(),
                    getContext().getString(R.string.flickr_authorization_error),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        com.googlecode.flickrjandroid.oauth.OAuth prevAuth = getOAuthToken();
        // Authorization starts only when no user is stored. A token without a user id still counts
        // as not logged in.
        if (prevAuth == null || prevAuth.getUser() == null) {
            FlickrLoginTask loginTask = new FlickrLoginTask(activity, this);
            // executeOnExecutor exists from API 11. The thread pool lets the login run alongside
            // other AsyncTasks, while older versions fall back to execute.
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loginTask.execute();
            }
        }
    }

    public void logOut() {
        SharedPreferences prefs = getContext().getSharedPreferences(
                "flickrj_lockscreen_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("flickrj_lockscreen_oauthToken");
        editor.remove("flickrj_lockscreen_tokenSecret");
        editor.remove("flickrj_lockscreen_userName");
        editor.remove("flickrj_lockscreen_userId");
        // commit writes synchronously, so a getOAuthToken call right after sees the keys gone.
        editor.commit();
        mIsSessionValid = false;
        // Clears the unread count, so a stale badge is not shown after sign-out. mChild is not
        // replaced here.
        mNotification.clear();
    }

    @Override
    public void onAuthorizationDone(com.googlecode.flickrjandroid.oauth.OAuth result) {
        Log.d(TAG, "authorization done");
        // Tracked before the result is checked, so failed attempts are counted too.
        AnalyticsTracker.getInstance(getContext()).trackPluginActive(getName(), true);
        onOAuthDone(result);
        // A failed exchange stored nothing and leaves the user signed out.
        if (!mIsSessionValid) {
            notifyChanged();
            return;
        }
        // Reads the token back from preferences, so the load uses exactly what onOAuthDone just
        // saved.
        loadData(getOAuthToken());
        // The placeholder fills the screen until onLoadingDone installs the photos pane. It has no
        // refresh click listener.
        mChild = wrapDefaultChild(new PlaceholderScreen(getContext(), true), mConnectionState,
                getContext(), 0);
        mScreenDescription = ((ScrollingContainerView) mChild).getEmptyView().getText();
        mConnectionState.setValue(ConnectionState.OK);
        notifyChanged();
    }

    @Override
    public void onLoadingDone(Map<com.googlecode.flickrjandroid.contacts.Contact, com.googlecode.flickrjandroid.photos.PhotoList> contacts) {
        Log.d(TAG, "loading done");
        mConnectionState.setValue(ConnectionState.OK);
        PhotosAdapter adapter = new PhotosAdapter(getContext(), contacts);
        FlickrPhotosPane photosPane = new FlickrPhotosPane(getContext(),
                new FlickrRefreshListener(this), mConnectionState, getContext().getResources()
                        .getColor(R.color.slider_bkg_flickr));
        photosPane.setAdapter(adapter);
        mChild = photosPane;
        // The description becomes a last-update text for the current time.
        mScreenDescription = PluginViewFactory.getLastUpdateText(getContext(), Calendar
                .getInstance()
                .getTimeInMillis());
        notifyChanged();
    }

    @Override
    public void onLoadingFailed() {
        boolean isConnected = ConnectionStateListener.getInstance().isConnectedNow();
        // A failure while connected counts as ERROR, and a failure without a network counts as
        // NO_NETWORK.
        mConnectionState.setValue(isConnected ? ConnectionState.ERROR : ConnectionState.NO_NETWORK);
        // Photos already on screen are kept after a failed refresh. The placeholder is only
        // installed when offline and no photos pane exists. A failure while connected only changes
        // the shared state and does not call notifyChanged.
        if (!(mChild instanceof FlickrPhotosPane) && !isConnected) {
            mChild = wrapDefaultChild(new PlaceholderScreen(getContext(), true), mConnectionState,
                    getContext(), 0);
            mScreenDescription = ((ScrollingContainerView) mChild).getEmptyView().getText();
            notifyChanged();
        }
    }

    @Override
    public void onScreenDisplayStatusChange(int screenIndex, boolean isShown) {
        if (isShown) {
            // Showing the screen counts as seeing the photos, so the counter is reset. Hiding it
            // leaves the counter unchanged.
            mNotification.clear();
        }
    }

    /**
     * Writes all four values in one commit, so getOAuthToken never sees a half-written login.
     */
    public void saveOAuthToken(String userName, String userId, String token, String secret) {
        SharedPreferences prefs = getContext().getSharedPreferences(
                "flickrj_lockscreen_pref",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("flickrj_lockscreen_oauthToken", token);
        editor.putString("flickrj_lockscreen_tokenSecret", secret);
        editor.putString("flickrj_lockscreen_userName", userName);
        editor.putString("flickrj_lockscreen_userId", userId);
        editor.commit();
    }

    @Override
    public boolean setEnabled(boolean enabled) {
        boolean prev = super.setEnabled(enabled);
        // Listeners are notified only when the superclass call returns true.
        if (prev) {
            notifyChanged();
        }
        return prev;
    }

    @Override
    public void unlock(int screenId) {

    }

    @Override
    public void update(int screen, boolean userAction) {
        // A disabled plugin is left untouched.
        if (isEnabled()) {
            boolean isConnected = ConnectionStateListener.getInstance().isConnectedNow();
            mConnectionState.setValue(isConnected ? ConnectionState.OK : ConnectionState.NO_NETWORK);
            if (!isConnected) {
                // Offline, an existing child is kept as it is, whether photos or login. A
                // placeholder is built only if nothing has been shown yet.
                if (mChild == null) {
                    mChild = makeDefaultChild();
                    mScreenDescription = ((ScrollingContainerView) mChild).getEmptyView().getText();
                }
                return;
            }
            if (mIsSessionValid) {
                loadData(getOAuthToken());
            } else {
                // Not logged in: the login dialog is rebuilt on each update while online.
                mChild = wrapDefaultChild(new FlickrLoginDialog(getContext(), getActivity(), this),
                        mConnectionState, getContext(), screen);
                mScreenDescription = getContext().getString(R.string.flickr_plugin_should_login);
            }
        }
    }

    @Override
    public void updatePluginState() {
        // Refreshes while a placeholder or the login dialog is shown, or while logged out. A
        // photos pane with a valid session is left as it is.
        if ((mChild != null && isDefaultChild(mChild)) || !mIsSessionValid) {
            update(0, false);
        }
    }

}
