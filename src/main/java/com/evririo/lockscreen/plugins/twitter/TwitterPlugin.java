/*
 * A lockscreen plugin that shows the user's Twitter home timeline as one slider screen. The
 * constructor reads the consumer key and secret from app metadata; without them it returns early,
 * leaving the client, loader, child and prefs null. Otherwise it builds the twitter4j client, a
 * TimelineLoader and a loading placeholder, then either restores saved tokens (entering
 * FIRST_LOAD) or calls update to show a login view. mStatus steers everything: UNAUTHORIZED shows
 * login, and unlock launches TwitterLoginActivity, whose result arrives in onActivityResult.
 * FIRST_LOAD and ERROR show loading or error screens, and READY follows onLoadFinished. Each
 * change replaces mChild and calls notifyChanged so the host re-reads getChild.
 */
package com.evririo.lockscreen.plugins.twitter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.Toast;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.AbstractPlugin;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.PluginViewFactory;
import com.evririo.lockscreen.plugins.Countable;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.ui.widget.BaseWidget;
import com.evririo.lockscreen.ui.listpager.ScrollingContainerView;
import com.evririo.lockscreen.ui.slider.PlaceholderScreen;
import com.evririo.lockscreen.ui.slider.SliderPanel;
import com.evririo.lockscreen.utils.AppUtils;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterPlugin extends AbstractPlugin implements TimelineLoader.LoadListener {


    /**
     * Request code for TwitterLoginActivity, matched in onActivityResult; a resource id serves as
     * a unique int.
     */
    public static final int REQUEST_CODE = R.id.title;

    private enum PluginStatus {UNAUTHORIZED, FIRST_LOAD, READY, ERROR}

    private static final String TAG = TwitterPlugin.class.getSimpleName();

    /**
     * Shared with TimelineLoader, which records new-tweet counts in it; it is cleared when the
     * screen is shown.
     */
    private NotificationCounter mNotification;
    private BaseWidget mChild;
    /**
     * The same holder is passed to every container built here, so the OK/ERROR/NO_NETWORK updates
     * below reach whichever child is current.
     */
    private final ValueHolder<ConnectionState> mConnectionState =
            new ValueHolder<ConnectionState>(ConnectionState.OK);

    private Twitter mTwitter;
    private SharedPreferences mPrefers;
    private AccessToken mAccessToken;
    private String mConsumerKey = null;
    private String mConsumerSecret = null;
    private TimelineLoader mTimelineLoader;
    private long mLastUpdateTimestamp;
    private PluginStatus mStatus = PluginStatus.UNAUTHORIZED;

    private final View.OnClickListener mOnClickListener = new UnlockOnClickListener(this);

    public TwitterPlugin(final Context context) {
        super(context);
        mNotification = new NotificationCounter();

        Bundle metaData = AppUtils.getMetaData(context);
        mConsumerKey = metaData.getString("com.evririo.lockscreen.twitterConsumerKey");
        mConsumerSecret = metaData.getString("com.evririo.lockscreen.twitterConsumerSecret");

        // After this early return, methods that use mTwitter, mTimelineLoader or mPrefers must
        // only run when isConfigured() is true.
        if (!isConfigured()) {
            final String msg =
                    "Twitter is not configured. Check [com.evririo.lockscreen.twitterConsumerKey]" +
                            " and [com.evririo.lockscreen.twitterConsumerSecret]. Plugin is disabled.";
            Log.i(TAG, msg);
            return;
        }

        mTwitter = new TwitterFactory().getInstance();
        mTwitter.setOAuthConsumer(mConsumerKey, mConsumerSecret);
        mTimelineLoader = new TimelineLoader(getContext(), mTwitter, this, mNotification);
        mChild = new ScrollingContainerView(getContext(), 0, new TwitterRefreshListener(this),
                mConnectionState, -1);
        ((ScrollingContainerView) mChild).setEmptyView(
                new PlaceholderScreen(getContext(), PluginViewFactory.createLoadingView(getContext())));

        // The tokens live in a private prefs file named after the class's simple name.
        mPrefers = getContext().getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        String token = mPrefers.getString("acessToken", null);
        String tokenSecret = mPrefers.getString("tokenSecret", null);

        // Both token and secret must be non-empty to resume a session.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenSecret)) {
            startNewSession(token, tokenSecret);
        } else {
            // The status is still UNAUTHORIZED here, so update installs the login view and starts
            // no load.
            update(0, false);
        }
    }

    /**
     * Shown when a load returns no tweets; tapping it goes through OpenTwitterListener.
     */
    private BaseWidget makeNoTwittsChild() {
        final PlaceholderScreen noTwittsScreen = new PlaceholderScreen(getContext(), false);
        noTwittsScreen.setBackgroundColor(getContext().getResources().getColor(R.color.slider_bkg_twitter));
        noTwittsScreen.setTextColor(Color.WHITE);
        noTwittsScreen.setText(getContext().getString(R.string.twitter_no_twitts));
        noTwittsScreen.setClickListener(new OpenTwitterListener(this));
        return wrapDefaultChild(noTwittsScreen, mConnectionState, getContext(), 0);
    }

    private void setStatus(PluginStatus status) {
        mStatus = status;
    }

    @Override
    public BaseWidget getChild(int screen, LockerActivity.LayoutMode type) {
        // In Carousel mode the scroll position is reset, although getScreenCount reports 0 screens
        // for Carousel.
        if (type == LockerActivity.LayoutMode.Carousel && mChild instanceof ScrollingContainerView) {
            ((ScrollingContainerView) mChild).resetScroll();
        }
        return mChild;
    }

    @Override
    public String getDescription() {
        return getContext().getString(R.string.twitter_plugin_desc);
    }

    @Override
    public Drawable getIcon() {
        final Resources r = getContext().getResources();
        return r.getDrawable(R.drawable.ct_settings_twitter_icon);
    }

    @Override
    protected ConnectionState getLastConnectionState(final int screenIndex) {
        return mConnectionState.getValue();
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.twitter_plugin_name);
    }

    @Override
    public Countable getNotification(final int screenIndex) {
        return mNotification;
    }

    @Override
    public String getPackageName(final int screenIndex) {
        return getClass().getPackage().getName();
    }

    @Override
    public int getScreenCount(final LockerActivity.LayoutMode layoutType) {
        // One screen when enabled, except in Carousel mode.
        return isEnabled() && layoutType != LockerActivity.LayoutMode.Carousel ? 1 : 0;
    }

    @Override
    public String getScreenDescription(final int screen) {
        // READY shows the last update time, UNAUTHORIZED a login prompt, and FIRST_LOAD or ERROR
        // the loading text.
        return mStatus == PluginStatus.READY ?
                PluginViewFactory.getLastUpdateText(getContext(), mLastUpdateTimestamp) :
                    mStatus == PluginStatus.UNAUTHORIZED ? getContext().getString(
                            R.string.twitter_status_should_login) : getContext().getString(
                            R.string.twitter_status_loading);
    }


    @Override
    public String getScreenInfo(final int screen) {
        return null;
    }

    @Override
    public Intent getSettingsIntent() {
        return new Intent(getContext(), TwitterSettingsActivity.class);
    }

    @Override
    protected int getSliderColor() {
        final Resources r = getContext().getResources();
        return r.getColor(R.color.slider_bkg_twitter);
    }

    @Override
    protected Drawable getSliderIcon() {
        final Resources r = getContext().getResources();
        return r.getDrawable(R.drawable.ct_slider_twitter_plugin_icon);
    }

    @Override
    public boolean isAllowedByDefault() {
        return true;
    }

    public boolean isAuthorized() {
        // The short-circuit keeps mTwitter from being touched when not configured; authorization
        // is enabled once an access token is set.
        return isConfigured() && mTwitter.getAuthorization().isEnabled();
    }

    @Override
    public boolean isConfigured() {
        return !TextUtils.isEmpty(mConsumerKey) && !TextUtils.isEmpty(mConsumerSecret);
    }

    @Override
    public boolean isVisibleInSettingsByDefault() {
        return isConfigured();
    }

    /**
     * Clears the stored and active tokens, then a forced update shows the login view; no load
     * starts because the status is UNAUTHORIZED.
     */
    public void logOut() {
        setStatus(PluginStatus.UNAUTHORIZED);
        mPrefers.edit().remove("acessToken").remove("tokenSecret").commit();
        mTwitter.setOAuthAccessToken(null);
        update(0, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode -1 is Activity.RESULT_OK and 1 is RESULT_FIRST_USER; other codes, such as
        // cancel (0), change nothing.
        if (requestCode == REQUEST_CODE) {

            Log.d(TAG, String.format("onActivityResult: resultCode=" + resultCode));
            switch (resultCode) {
                case -1:
                    String token = data.getStringExtra("acessToken");
                    String tokenSecret = data.getStringExtra("tokenSecret");
                    // Tokens are persisted first so a restart resumes the session. The slider is
                    // moved to this plugin and a forced update starts the first load.
                    mPrefers.edit().putString("acessToken", token).putString("tokenSecret", tokenSecret)
                            .commit();
                    startNewSession(token, tokenSecret);
                    SliderPanel panel = LockerActivity.getSliderPanel();
                    if (panel != null) {
                        panel.selectChildByPluginName(getName());
                    }
                    update(0, true);
                    break;
                case 1:
                    String msg = "onActivityResult: Login error=";
                    msg += data.getStringExtra("exception");
                    Log.w(TAG, msg);
                    mConnectionState.setValue(ConnectionState.ERROR);
                    break;
            }
        }
    }

    @Override
    public void onLoadFailed(Throwable exception) {
        // UNAUTHORIZED only shows a toast. FIRST_LOAD and ERROR swap in a tappable error screen
        // (tapping calls unlock) and set ERROR. READY keeps the current list. The connection state
        // then becomes ERROR if online, otherwise NO_NETWORK.
        switch (mStatus) {
            case UNAUTHORIZED:
                Toast.makeText(getContext(), R.string.twitter_authorization_error,
                        Toast.LENGTH_LONG).show();
                break;
            case FIRST_LOAD:
            case ERROR:
                View errorContent =
                        PluginViewFactory.createNoConnectionView(getContext());
                errorContent.setOnClickListener(mOnClickListener);
                mChild = new ScrollingContainerView(getContext(), 0,
                        new TwitterScreenRefreshListener(this), mConnectionState, -1);
                ((ScrollingContainerView) mChild).setEmptyView(
                        new PlaceholderScreen(getContext(), errorContent));
                setStatus(PluginStatus.ERROR);
                break;
        }
        mConnectionState.setValue(ConnectionStateListener.getInstance().isConnectedNow() ?
                ConnectionState.ERROR : ConnectionState.NO_NETWORK);
        notifyChanged();
    }

    @Override
    public void onLoadFinished(Adapter adapter) {
        // A non-empty timeline gets a coloured list container; an empty one gets the no-tweets
        // placeholder. The timestamp feeds getScreenDescription.
        if (!adapter.isEmpty()) {
            ScrollingContainerView child =
                    new ScrollingContainerView(getContext(), 0, new TwitterChildRefreshListener(this),
                            mConnectionState, getContext().getResources().getColor(R.color.slider_bkg_twitter));
            child.setAdapter(adapter);
            mChild = child;
        }  else {
            mChild = makeNoTwittsChild();
        }
        mLastUpdateTimestamp = System.currentTimeMillis();
        mConnectionState.setValue(ConnectionState.OK);
        setStatus(PluginStatus.READY);
        notifyChanged();
    }

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onScreenDisplayStatusChange(int screen, boolean display) {
        if (display) {
            // Viewing the screen resets the new-tweet count.
            mNotification.clear();
        }
    }

    @Override
    public boolean setEnabled(boolean enabled) {
        boolean result = super.setEnabled(enabled);
        // The host is notified only when the superclass reports a change.
        if (result) {
            notifyChanged();
        }
        return result;
    }

    /**
     * Sets the token and enters FIRST_LOAD but does not load; callers follow with update.
     */
    public void startNewSession(final String token, final String tokenSecret) {
        mAccessToken = new AccessToken(token, tokenSecret);
        mTwitter.setOAuthAccessToken(mAccessToken);
        setStatus(PluginStatus.FIRST_LOAD);
    }

    @Override
    public void unlock(final int screenIndex) {
        // Unauthorized and online launches login; unauthorized and offline shows a toast;
        // otherwise a forced refresh runs.
        if (mStatus == PluginStatus.UNAUTHORIZED) {
            if (ConnectionStateListener.getInstance().isConnectedNow()) {
                mConnectionState.setValue(ConnectionState.OK);
                getActivity().startActivityForResult(new Intent(getActivity(), TwitterLoginActivity.class),
                        REQUEST_CODE);
            } else {
                mConnectionState.setValue(ConnectionState.NO_NETWORK);
                String msg = getContext().getString((R.string.twitter_authorization_error));
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        } else {
            update(0, true);
        }
    }

    @Override
    public void update(final int screenIndex, final boolean isUserAction) {
        final boolean isConnected = ConnectionStateListener.getInstance().isConnectedNow();
        if (!isConnected) {
            mConnectionState.setValue(ConnectionState.NO_NETWORK);
        }

        // This may notify once here and again at the end if the throttle block also runs.
        if (mStatus == PluginStatus.UNAUTHORIZED) {
            View loginView = LayoutInflater.from(getContext()).inflate(R.layout.ct_twitter_login, null);
            loginView.setOnClickListener(mOnClickListener);
            mChild = wrapDefaultChild(new PlaceholderScreen(getContext(), loginView),
                    mConnectionState, getContext(), screenIndex);
            notifyChanged();
        }

        // Loads only when idle and either user-initiated or at least 60000 ms since the last
        // completion. If the last update was at t=0, an automatic call at 45 s is skipped and one
        // at 60 s proceeds. The first automatic call passes because lastUpdateTime starts at 0.
        if (!mTimelineLoader.isLoading() &&
                (isUserAction || System.currentTimeMillis() - mTimelineLoader.getLastUpdateTime() >=
                        60000L)) {
            if (mStatus != PluginStatus.UNAUTHORIZED && isEnabled() && isConnected) {
                mTimelineLoader.load(mNotification);
                // An existing container (list, loading or error) is kept; a loading screen
                // replaces only another kind of child, such as the login view.
                if ((mStatus == PluginStatus.FIRST_LOAD || mStatus == PluginStatus.ERROR) &&
                        !(mChild instanceof ScrollingContainerView)) {
                    mChild = new ScrollingContainerView(getContext(), 0, new TwitterFeedRefreshListener(
                            this), mConnectionState, -1);
                    ((ScrollingContainerView) mChild).setEmptyView(
                            new PlaceholderScreen(getContext(), PluginViewFactory.createLoadingView(getContext())));
                }
            } else if (mStatus != PluginStatus.UNAUTHORIZED && !isConnected) {
                //there is no internet connection, so notify user about it
                View errorContent =
                        PluginViewFactory.createNoConnectionView(getContext());
                // Offline with a session: tapping the error screen calls unlock, which forces
                // another update.
                errorContent.setOnClickListener(mOnClickListener);
                mChild = new ScrollingContainerView(getContext(), 0, new TwitterSliderRefreshListener(
                        this), mConnectionState, -1);
                ((ScrollingContainerView) mChild).setEmptyView(
                        new PlaceholderScreen(getContext(), errorContent));
            }
            // Runs whenever the throttle passed, even if no child was replaced.
            notifyChanged();
        }
    }

    @Override
    public void updatePluginState() {}
}
