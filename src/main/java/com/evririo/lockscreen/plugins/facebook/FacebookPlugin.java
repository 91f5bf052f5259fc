package com.evririo.lockscreen.plugins.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.LockerActivity.LayoutMode;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.AbstractPlugin;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.Countable;
import com.evririo.lockscreen.plugins.PluginUpdate;
import com.evririo.lockscreen.plugins.PluginViewFactory;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.plugins.facebook.ui.FacebookInstallView;
import com.evririo.lockscreen.plugins.facebook.ui.FacebookLoginView;
import com.evririo.lockscreen.plugins.facebook.ui.FeedAdapter;
import com.evririo.lockscreen.plugins.facebook.tasks.BaseFacebookTask.Result;
import com.evririo.lockscreen.plugins.facebook.tasks.BaseFacebookTask.Result.Status2;
import com.evririo.lockscreen.plugins.facebook.tasks.TaskListener;
import com.evririo.lockscreen.plugins.facebook.data.RequestException;
import com.evririo.lockscreen.plugins.facebook.data.UserProfile;
import com.evririo.lockscreen.plugins.facebook.imagecache.FacebookUtils;
import com.evririo.lockscreen.ui.widget.BaseWidget;
import com.evririo.lockscreen.ui.listpager.ScrollingContainerView;
import com.evririo.lockscreen.ui.slider.PlaceholderScreen;
import com.evririo.lockscreen.ui.slider.SliderPanel;
import com.evririo.lockscreen.ExecutorManager;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.brilerex.plugin.network.NetworkChecker;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Plug-in for Facebook integration, showing the user's news feed.
 *
 */
public final class FacebookPlugin extends AbstractPlugin {
    /**
     * Feed view, shown while the Facebook session is valid.
     */
    private ScrollingContainerView mFeedChild;

    /**
     * Handler for settings necessary to authorize via Facebook Graphs API.
     */
    ErrorCheckingFacebook mFacebook;

    /**
     * Whether the Facebook session was valid at the last check.
     */
    boolean mIsFacebookValid;

    /**
     * Last-known info about the current user.
     */
    private PluginUpdate mUserInfo;
    /**
     * Notifications of the plug-in screens, indexed by screen.
     */
    Countable[] mNotification;
    /**
     * Last updated time. Used to create last update label
     */
    private Long mLastUpdate;

    {
        // One slot per ScreenType, indexed by ordinal. getNotification never reads slot 0, because
        // screen 0 answers with mFeedNotification instead.
        mNotification = new Countable[ScreenType.values().length];
    }

    /**
     * Notification counter of the feed screen.
     */
    FacebookCounter mFeedNotification = new FacebookCounter();

    /**
     * Last-known facebook installation status.
     */
    private boolean mIsFacebookInstalled = false;
    /**
     * Last-known ID of facebook feed, opened on unlock.
     */
    private String mCurrFeedID = null;

    /**
     * Login and install widgets are cached per layout mode, so repeated getChild calls reuse one
     * wrapped view. makeChild empties both maps once the session is valid.
     */
    private Map<LayoutMode, BaseWidget> mLoginChilds = new TreeMap<LayoutMode, BaseWidget>();
    private Map<LayoutMode, BaseWidget> mInstallChilds = new TreeMap<LayoutMode, BaseWidget>();

    /**
     * A Handler built without a looper binds to the constructing thread, so message 0 from
     * setUserInfo or onSuccessAuthorize is handled on that thread.
     */
    private UiHandler mUIThreadHandler = new UiHandler();
    private SharedPreferences mPrefers;

    /**
     * Helper, synchronizing plug-in with current state of Facebook login.
     */
    static class LoginStateChecker extends AsyncTask<Void, Void, Void> {
        /**
         * These are read off the UI thread and copied into the plug-in only in onPostExecute.
         */
        private boolean mIsFacebookInstalled = false;
        private boolean mIsFacebookValid = false;

        private FacebookPlugin plugin;

        public LoginStateChecker(FacebookPlugin facebookPlugin) {
            this.plugin = facebookPlugin;
        }

        @Override
        protected void onPreExecute() {
            Log.d(LoginStateChecker.class.getSimpleName(), "Running update");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            mIsFacebookInstalled = FacebookUtils.isFacebookInstalled(plugin.getContext());
            mIsFacebookValid = plugin.mFacebook.isSessionValid();
            // Offline, only the connection state changes; the session flags are still compared
            // afterwards.
            if (!ConnectionStateListener.getInstance().isConnectedNow()) {
                plugin.mConnectionState.setValue(ConnectionState.NO_NETWORK);
            } else if (mIsFacebookValid) {
                try {
                    // A RequestException here means the stored token was rejected. An IOException
                    // leaves the session untouched.
                    UserProfile.fetch(plugin.getFacebook());
                } catch (RequestException e) {
                    //restart authorization
                    plugin.safeLogout();
                    mIsFacebookValid = false;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The redraw message is sent only when the install state actually changed.
            if (plugin.mIsFacebookInstalled != mIsFacebookInstalled) {
                plugin.mIsFacebookInstalled = mIsFacebookInstalled;
                plugin.mUIThreadHandler.obtainMessage(0).sendToTarget();
            }

            // When the session becomes valid, the user info is loaded. When it becomes invalid,
            // the info is replaced by NotAuthorized.
            if (plugin.mIsFacebookValid != mIsFacebookValid) {
                plugin.mIsFacebookValid = mIsFacebookValid;
                if (mIsFacebookValid) {
                    //Load info about user (avatar)
                    ExecutorManager.INSTANCE.executeTask(new UserInfoLoader(plugin), new Void[0]);
                } else {
                    plugin.setUserInfo(new PluginUpdate(PluginUpdate.UpdateState.NotAuthorized, null, null));
                }
            } else {
                // With no change, the info is reloaded only if none was ever set or the last load
                // ended in None. The constructor and failed loads both leave None.
                if (plugin.getUserInfo() == null || plugin.getUserInfo().getState() == PluginUpdate.UpdateState.None) {
                    ExecutorManager.INSTANCE.executeTask(new UserInfoLoader(plugin), new Void[0]);
                }
            }
        }
    }

    /**
     * Helper class, running in async mode to load current user.
     */
    private static class UserInfoLoader extends AsyncTask<Void, Void, Status2> {
        private PluginUpdate mUserInfo = null;
        private FacebookPlugin plugin;

        public UserInfoLoader(FacebookPlugin facebookPlugin) {
            plugin = facebookPlugin;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress is published first so the UI shows loading while the fetch runs.
            plugin.setUserInfo(new PluginUpdate(PluginUpdate.UpdateState.Progess, null, null));
        }

        @Override
        protected Status2 doInBackground(Void... params) {
            int countAttempt = 0;
            Status2 res = Status2.UnknownError;
            // Offline, this returns at once without retrying; handleResult then sets ERROR and
            // None.
            if (!ConnectionStateListener.getInstance().isConnectedNow()) {
                Log.w("CurrentUserLoader", "No Connection. Aborting...");
                return Status2.IOError;
            }
            // res is not reset per attempt, so a null profile after an IOError still counts as an
            // IOError and is retried.
            do {
                countAttempt++;
                try {
                    UserProfile userProfile = UserProfile.fetch(plugin.mFacebook);
                    if (userProfile != null) {
                        Bitmap icon = userProfile.getPicture();
                        String name = userProfile.getName();
                        mUserInfo = new PluginUpdate(PluginUpdate.UpdateState.Value, icon, name);
                        res = Status2.Success;
                    }
                } catch (RequestException ex) {
                    ex.printStackTrace();
                    res = Status2.OAuthError;
                } catch (IOException e) {
                    e.printStackTrace();
                    res = Status2.IOError;
                }
                if (res == Status2.IOError) {
                    try {
                        // The sleep also follows the last failed attempt. At most 4 attempts and 4
                        // waits of 5 s, so up to 20 s before giving up.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } while (res == Status2.IOError && countAttempt <= 3);
            return res;
        }

        protected void handleResult(Status2 result) {
            switch (result) {
                case OAuthError:
                    plugin.mConnectionState.setValue(ConnectionState.ERROR);
                    // A rejected token ends the session. The UI then moves to the login view
                    // through safeLogout.
                    plugin.safeLogout();
                    return;
                case Success:
                    plugin.setUserInfo(mUserInfo);
                    plugin.mConnectionState.setValue(ConnectionState.OK);
                    return;
                case IOError:
                case UnknownError:
                default:
                    plugin.mConnectionState.setValue(ConnectionState.ERROR);
                    // None marks the load as failed, so the next LoginStateChecker pass with an
                    // unchanged session loads the info again.
                    plugin.setUserInfo(new PluginUpdate(PluginUpdate.UpdateState.None, null, null));
            }
        }

        @Override
        protected void onPostExecute(Status2 result) {
            handleResult(result);
        }
    }

    /**
     * Creates the Facebook plug-in.
     * @param appContext Context for plug-in.
     */
    public FacebookPlugin(Context appContext) {
        super(appContext);
        Bundle metaData = AppUtils.getMetaData(appContext);
        // Without this meta-data nothing below runs and mFacebook stays null. isConfigured then
        // returns false, and isSessionValid guards against the null.
        mApiKey = metaData.getString("com.facebook.sdk.ApplicationId");
        if (mApiKey != null) {
            mFacebook = new ErrorCheckingFacebook(mApiKey);
            // The session starts empty and is then restored from preferences. -1 means no saved
            // expiry.
            mFacebook.setAccessToken(null);
            mFacebook.setAccessExpires(-1l);

            // The preferences file is named after this class.
            mPrefers = getContext().getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
            getSettings(mFacebook);
            // mConnectionState is declared further down, but its initializer still runs before
            // this constructor body, so it is set here.
            mFeedChild = new ScrollingContainerView(appContext, 0,
                    new PluginRefreshListener(this), mConnectionState, getContext().getResources().getColor(R.color.slider_bkg_facebook));

            mIsFacebookInstalled = FacebookUtils.isFacebookInstalled(appContext);
            mIsFacebookValid = mFacebook.isSessionValid();
            if (!mIsFacebookValid) {
                // An invalid restored session is handed to LogoutRunnable on the queue executor.
                ExecutorManager.INSTANCE.queueExecutor.submit(new LogoutRunnable(this));
            } else {
                // None makes a later LoginStateChecker pass load the user info.
                setUserInfo(new PluginUpdate(PluginUpdate.UpdateState.None, null, null));
            }

            mListener = new AuthListener(this);
            updatePluginState();
        }
    }
    /** Listener for the authorization results of FB API. */
    private Facebook.DialogListener mListener;
    /** Permissions, necessary to be allowed for the plug-in, displays feeds through FB API. */
    private String[] mPermissions = {"read_stream", "offline_access"};

    /**
     * Helper, shows Authorization Dialog on Facebook Auth Request. Does not return anything,
     * just activates listener for Auth events.
     */
    private void authorizeFB() {
        // authorize facebook
        if (!mFacebook.isSessionValid() && NetworkChecker.getInstance().isNetworkAvailable(getContext())) {
            // The authorization dialog needs a registered activity; without one this throws.
            if (getActivity() != null) {
                mFacebook.authorize(getActivity(), mPermissions, mListener);
            } else {
                throw new IllegalStateException("You sould register some activity first to perform authorization.");
            }
        } else if (!NetworkChecker.getInstance().isNetworkAvailable(getContext())) {
            String msg = getContext().getString(R.string.facebook_authorization_error);
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            // The session is already valid and the network is up, so this counts as a completed
            // authorization.
            onSuccessAuthorize();
        }
    }

    /**
     * Restores the saved access token and expiry time, if any, into the given instance.
     * @param facebook facebook variable to store result.
     */
    private void getSettings(Facebook facebook) {
        // Missing keys leave the empty session set in the constructor.
        String accessToken = mPrefers.getString("access_token", null);
        long accessExpires = mPrefers.getLong("access_expires", -1l);
        if (accessToken != null) {
            facebook.setAccessToken(accessToken);
        }
        if (accessExpires >= 0) {
            facebook.setAccessExpires(accessExpires);
        }
    }

    /**
     * Clears the session and the saved credentials; when online, also logs out remotely.
     */
    private void logout() {
        // Local state is cleared first, so the logout takes effect even offline. The remote call
        // runs only when connected.
        mFacebook.setAccessToken(null);
        mFacebook.setAccessExpires(-1l);
        setSettings(null);
        mIsFacebookValid = false;
        mFeedNotification.clear();

        if (ConnectionStateListener.getInstance().isConnectedNow()) {
            new AsyncFacebookRunner(mFacebook).logout(getContext(), new RequestCallback(this));
        }
    }

    /**
     * Helper, represents logic, used to make child view.
     * @param screenNum - number of view, starting from 0 for leftmost one, incremented right-wards.
     * @param screenType - type of slider, supported at the moment Carousel and Slider.
     * @return never null.
     */
    private BaseWidget makeChild(int screenNum, LayoutMode screenType) {
        BaseWidget res = null;
        Log.d("Facebook makeChild", "mIsFacebookValid: " + mIsFacebookValid);
        if (!mIsFacebookValid) {
            Log.d("Facebook makeChild", "mIsFacebookInstalled: " + mIsFacebookInstalled);
            if (mIsFacebookInstalled) {
                // Install state picks the view: login when Facebook is installed, otherwise an
                // install prompt. Each gets its own OK-state holder, so it does not show the
                // plug-in's connection errors.
                if (mLoginChilds.get(screenType) == null) {
                      mLoginChilds.put(screenType, wrapDefaultChild(
                        new FacebookLoginView(getActivity(), this, screenType), new ValueHolder<ConnectionState>(ConnectionState.OK), getContext(), screenNum));
                }
                res = mLoginChilds.get(screenType);
            } else {
                if (mInstallChilds.get(screenType) == null) {
                    mInstallChilds.put(screenType, wrapDefaultChild(
                        new FacebookInstallView(getActivity(), this, screenType), new ValueHolder<ConnectionState>(ConnectionState.OK), getContext(), screenNum));
                }
                res = mInstallChilds.get(screenType);
            }
        } else {
            // The caches are dropped so a later logout builds fresh login or install views.
            mLoginChilds.clear();
            mInstallChilds.clear();
            Log.d("Facebook makeChild", "screen = " + screenNum + "; ScreenType.Feed.ordinal() = " +ScreenType.Feed.ordinal());
            if (screenNum == ScreenType.Feed.ordinal()) {
                res = mFeedChild;
                // An empty feed is not reset. Only the carousel resets a non-empty feed to the
                // top.
                if (!mFeedChild.isEmpty()) {
                    if (screenType == LayoutMode.Carousel) {
                        mFeedChild.resetScroll();
                    }
                }
            } else {
                Log.d("Facebook makeChild", "return new DefaultChild(mActivity, true)");
                // Non-feed screens get a new placeholder on every call.
                res = wrapDefaultChild(new PlaceholderScreen(getActivity(), true), mConnectionState, getContext(), screenNum);
            }
        }
        return res;
    }

    /**
     * Gets child view for given screen and slider type; only the slider has one.
     */
    @Override
    public BaseWidget getChild(int screenNum, LayoutMode type) {
        BaseWidget res = null;
        // Only the slider has a child; every other layout mode gets null.
        switch (type) {
        case Slider: {
            res = makeChild(screenNum, type);
            break;
        }
        }
        return res;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return getContext().getString(R.string.facebook_plugin_desc);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Drawable getIcon() {
        return getContext().getResources().getDrawable(R.drawable.ct_facebook_plugin_icon) ;
    }

    @Override
    protected ConnectionState getLastConnectionState(int screenIndex) {
        return mConnectionState.getValue();
    }

    /**
     * Returns the Facebook instance used by this plug-in.
     *
     * @return instance of facebook, created to perform all integration,
     * should be used from UI thread.
     */
    public Facebook getFacebook() {
        return mFacebook;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return getContext().getString(R.string.facebook_plugin_name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Countable getNotification(int screenNumber) {
        Countable res = null;
        // Screen 0 uses the feed counter. Negative or out-of-range indices return null.
        if (screenNumber == 0) {
            res = mFeedNotification;
        } else if (screenNumber < ScreenType.values().length && screenNumber >= 0) {
            res = mNotification[screenNumber];
        }
        return res;
    }

    @Override
    public String getPackageName(int screenIndex) {
        // This plugin runs in context of our own application ..
        return FacebookPlugin.class.getPackage().getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getScreenCount(final LayoutMode sliderType) {
        // Exactly one screen while enabled, none otherwise.
        return isEnabled() ? 1 : 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getScreenDescription(int screenId) {
        if (!mIsFacebookValid) {
            // The install prompt takes priority over the login prompt.
            if (!mIsFacebookInstalled) {
                return getActivity().getString(R.string.facebook_should_install);
            } else {
                return getActivity().getString(R.string.facebook_should_login);
            }
        }
        return PluginViewFactory.getLastUpdateText(getActivity(), mLastUpdate);
    }

    /**
     * Always returns the name of plug-in.
     */
    @Override
    public String getScreenInfo(int screenIndex) {
        return getName();
    }

    @Override
    public Intent getSettingsIntent() {
        return new Intent(getContext(), FacebookSettingsActivity.class);
    }

    /**
     * Returns the Facebook default slider color.
     */
    @Override
    protected int getSliderColor() {
        return getContext().getResources().getColor(R.color.slider_bkg_facebook);
    }

    /**
     * Returns the Facebook default slider icon.
     */
    @Override
    protected Drawable getSliderIcon() {
        return getContext().getResources().getDrawable(R.drawable.ct_slider_facebook_icon);
    }

    public PluginUpdate getUserInfo() {
        return mUserInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAllowedByDefault() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConfigured() {
        // Both a missing and an empty application id count as not configured.
        return !TextUtils.isEmpty(mApiKey) && super.isConfigured();
    }

    public boolean isSessionValid() {
        return mFacebook != null && mFacebook.isSessionValid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isVisibleInSettingsByDefault() {
        return true;
    }

    /**
     * Connection state shown by the plug-in views.
     */
    private final ValueHolder<ConnectionState> mConnectionState = new ValueHolder<ConnectionState>(
            ConnectionState.OK);
    /**
     * Facebook application id, read from the application meta-data.
     */
    private String mApiKey = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mFacebook.authorizeCallback(requestCode, resultCode, data);
    }

    @Override
    public void onScreenDisplayStatusChange(int screenIndex, boolean isDisplayed) {
    	// Showing the feed screen resets its unread counter.
    	if(screenIndex == 0 && isDisplayed){
    		mFeedNotification.clear();
    	}
    }

    /**
     * Allows logging out, could invoked from any state of plug-in. Clears the session data,
     * can be invoked several times without check on null-values.
     */
    public synchronized void safeLogout() {
        // mFacebook is null when no application id was configured; the resulting exception is
        // caught here, like any other. It is synchronized because the background checker and UI
        // callers can both call it.
        try {
            logout();
        } catch (Exception ex) {
            ex.printStackTrace();
       }
    }

    /**
     * Handle message once user successfully logged in.
     */
    final void onSuccessAuthorize() {
        // The token is persisted first, so a restart restores this session.
        setSettings(mFacebook);
        mUIThreadHandler.obtainMessage(0).sendToTarget();
        mIsFacebookValid = true;
        updatePluginState();
        //Load info about user (avatar)
        new UserInfoLoader(this).execute((Void) null);
        SliderPanel sliderPanel = LockerActivity.getSliderPanel();
        // The slider panel may not exist yet; then only the plug-in state is updated.
        if (sliderPanel != null) {
            sliderPanel.selectChildByPluginName(getName());
        }
    }

    /**
     * Setter for current feed id.
     * @param feedID feed ID to remember.
     */
    public void setCurrentFeedID(String feedID) {
        mCurrFeedID = feedID;
    }

    @Override
    public boolean setEnabled(final boolean state) {
        final boolean changed = super.setEnabled(state);
        // Listeners are notified only when the enabled state really changed.
        if (changed) {
        	notifyChanged();
        }
        return changed;
    }

    /**
     * Saves access token and expiry time of the session, or removes them when null is given.
     * @param facebook instance of FB object holding session info, or null.
     */
    private void setSettings(Facebook facebook) {
        SharedPreferences.Editor editor = mPrefers.edit();
        // With null both keys are removed, so getSettings falls back to an empty session.
        if (facebook != null) {
            editor.putString("access_token", facebook.getAccessToken());
            editor.putLong("access_expires", facebook.getAccessExpires());
        } else {
            editor.remove("access_token");
            editor.remove("access_expires");
        }
        // commit writes synchronously, so the token is stored before this returns.
        editor.commit();
    }

    /**
     * Setter for {@link #mUserInfo}.
     */
    private void setUserInfo(PluginUpdate userInfo) {
        // Null is ignored, and an equal value is not republished. Listeners and the redraw
        // therefore fire once per distinct state.
        if ((userInfo != null)) {
            if (!userInfo.equals(mUserInfo)) {
                mUserInfo = userInfo;
                notifyOnCurrentUserStateChanged(mUserInfo);
                mUIThreadHandler.obtainMessage(0).sendToTarget();
            }
        }
    }

    /**
     * Opens Facebook for the given screen.
     * @param screenType index of the screen to unlock to.
     */
    private void unlockToFb(int screenType) {
        // Out-of-range indices are ignored. Any in-range type other than Feed throws.
        if (screenType < ScreenType.values().length && screenType >= 0) {
            ScreenType textType = ScreenType.values()[screenType];
            switch (textType) {
                case Feed:
                    FacebookLauncher.openFacebook(getContext(), mCurrFeedID);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported ScreenType");
            }
        }
    }

    /**
     * Unlocks to the given screen: opens Facebook when the session is valid,
     * otherwise starts installation or authorization first.
     * @param screenType index of the screen to unlock to.
     */
    @Override
    public void unlock(int screenType) {
        if (screenType < ScreenType.values().length && screenType >= 0) {
            // Not installed opens the Facebook page. Installed but not authorized starts
            // authorization, which throws without an activity.
            if (!mIsFacebookValid) {
                if (!mIsFacebookInstalled) {
                    FacebookUtils.openFacebookPage(getContext());
                } else {
                    // authorize facebook
                    authorizeFB();
                }
            } else {
                unlockToFb(screenType);
            }
        }
    }

    /**
     * Posts an update of the given screen to the UI thread.
     * @param screenType index of the screen to update.
     * @param isUserAction True, if user intended to update this state.
     */
    @Override
    public void update(int screenType, boolean isUserAction) {
        // Disabled plug-ins ignore updates.
        if (!isEnabled()) {
            return;
        }
        if (screenType < ScreenType.values().length && screenType >= 0) {
            if (!ConnectionStateListener.getInstance().isConnectedNow()) {
                // The update is still posted when offline; only the connection state is marked.
                mConnectionState.setValue(ConnectionState.NO_NETWORK);
            }
            Log.d("update", "Launching update FacebookPlugin");
            mUIThreadHandler.post(new ScreenUpdateRunnable(this, screenType));
        }
    }

    @Override
    public synchronized void updatePluginState() {
        if (isEnabled()) {
            // Posted to the main handler, so the state update runs on the main thread whatever the
            // caller.
            ExecutorManager.INSTANCE.mainHandler.post(new UpdateRunnable(this));
        }
    }

    /**
     * Inner class, connecting call-backs of feed update tasks to the
     * parent plug-in methods.
     */
    final class NotificationListener implements TaskListener {
        /**
         * Index of screen, this listener is listening to.
         */
        private int screenIndex;

        public NotificationListener(int screenIndex) {
            this.screenIndex = screenIndex;
        }

        @Override
        public void onProgress(int value) {
        }

        @Override
        public void onResult(Result result) {
            // A null result is taken as no network.
            if (result == null) {
            	mConnectionState.setValue(ConnectionState.NO_NETWORK);
            } else {
                ConnectionState connectionState = ConnectionState.ERROR;
                if (result.isSuccess()) {
                    // On success the counter is stored for this screen. The feed screen also gets
                    // a new adapter, and the time is kept for the last-update label.
                    final Countable notification = result.getContent();
                    mNotification[screenIndex] = notification;
                    connectionState = ConnectionState.OK;
                    if (screenIndex == ScreenType.Feed.ordinal()) {
                        FeedAdapter adapter = new FeedAdapter(getContext(), FacebookPlugin.this, result.getMessages());
                        mFeedChild.setAdapter(adapter);
                    }
                    mLastUpdate = System.currentTimeMillis();
                } else if (result.getStatus() == Status2.OAuthError) {
                    safeLogout();
                }
                mConnectionState.setValue(connectionState);
                notifyChanged();
            }
        }

        @Override
        public void onStart() {
            notifyOnFinish(screenIndex, true);
        }

    }

    /**
     * Helper class, uses to display updated messages on an UI thread.
     */
    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Only message 0 is handled; other codes are ignored.
            case 0: {
                notifyOnFinish(0, true);
                break;
            }
            }

        }
    }
}
