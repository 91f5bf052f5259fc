package com.evririo.lockscreen.plugins.weather;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.format.DateUtils;

import com.evririo.lockscreen.ExecutorManager;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.location.LockscreenCache;
import com.evririo.lockscreen.plugins.AbstractPlugin;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.Countable;
import com.evririo.lockscreen.plugins.PluginViewFactory;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.background.BackgroundMarker;
import com.evririo.lockscreen.ui.slider.PlaceholderScreen;
import com.evririo.lockscreen.ui.listpager.ScrollingContainerView;
import com.evririo.lockscreen.ui.widget.BaseWidget;
import com.evririo.lockscreen.utils.AppUtils;

import java.util.Date;
import java.util.concurrent.Future;

/**
 * A slider plugin that shows the weather for the last known location. Updates run on the shared
 * queue executor.
 */
public class WeatherPlugin extends AbstractPlugin implements LockscreenCache.LocationListener {

    private static enum PluginState {
        OK, NO_LOCATION, NO_WEATHER
    }

    /** Runnable to perform updates lazily */
    final class WeatherUpdateRunnable implements Runnable {

        final WeatherPlugin plugin = WeatherPlugin.this;

        private WeatherUpdateRunnable() {
        }

        /**
         * Checks the {@link WoeidLocation} stored for the plugin and updates it if it has changed
         *
         * @return true if the information was updated with new information, false otherwise
         */
        private boolean updateLocation() {
            boolean updated = false;

            final Location location = LockscreenCache.getInstance().getLocation();
            if (location != null) {
                final WoeidLocation loc =
                        WoeidResolver.resolveWoeid(location,
                                getContext().getString(R.string.yql_console_url));

                if (mLastWoeid == null || !mLastWoeid.equals(loc)) {
                    setLastWoeid(loc);
                    updated = true;
                }
            } else {
                // With no location yet, the plugin registers for one, and onLocationAvailable
                // triggers a later update. This run still fetches with the old location.
                LockscreenCache.getInstance().addListener(WeatherPlugin.this);
            }
            return updated;
        }

        @Override
        public void run() {

            // the result is ignored; the stored location is replaced only if it changed
            updateLocation();

            // fetch the weather for the last known location
            final WeatherFetcher model = new WeatherFetcher(mLastWoeid);
            final WeatherModel wm = model.fetchWeather(getContext().getString(R.string.yql_console_url));
            // Only a valid model replaces the feed and the child. On failure the previous child
            // stays and only the state becomes ERROR.
            if (wm != null && wm.isValid()) {
                // first set the new data model for the plugin.
                mFeed = model;
                // next, set the currently reported weather
                mCurrWeatherStat = wm.getCondition().getText();
                mConnectionState.setValue(ConnectionState.OK);

                final ScrollingContainerView w =
                        new WeatherCardView(getContext(), 0, new WeatherRefreshCallback(
                                this), mConnectionState, getSliderColor());
                w.setAdapter(new WeatherAdapter(getContext(), wm, model.getWoeidLocation()));
                setChild(w);

                // While this task runs, its future is not done, so the update requested here is
                // normally refused as already in progress.
                updateAll();
            } else {
                mConnectionState.setValue(ConnectionState.ERROR);
            }

            notifyChanged();
        }
    }

    /** Last known connection state */
    private final ValueHolder<ConnectionState> mConnectionState;

    /** Last successfully fetched weather feed */
    private volatile WeatherFetcher mFeed;

    /** Locally cached copy of the weather child. See {@link #setChild(BaseWidget)} */
    private volatile BaseWidget mChild;

    /**
     * A string representing the weather condition .. returned from an API *
     */
    private String mCurrWeatherStat;

    /** Tracks if there is an updates in progress. See {@link #updateWeatherAsync()} */
    private volatile Future<?> loadingInProgress;

    @SuppressWarnings("unused")
    private volatile WeatherKey mLastWeatherImage;

    /** Last resolved location */
    private volatile WoeidLocation mLastWoeid;

    public WeatherPlugin(final Context context) {
        super(context);

        // variable initializations
        loadingInProgress = null;
        mLastWeatherImage = null;

        // mFeed is never null, so isWeatherStale and getScreenDescription can call it before the
        // first fetch.
        mFeed = new WeatherFetcher(null);
        mConnectionState = new ValueHolder<ConnectionState>(ConnectionState.OK);

        // post conditions
        updateAll();
    }

    /**
     * Decides the current state of the plugin [but does not update UI].
     *
     * @return PluginState
     */
    private PluginState getPluginState() {
        // With no child, a missing location means NO_LOCATION, otherwise NO_WEATHER. setChild is
        // only given new widgets, so once a child is set the state stays OK, even after later
        // failures.
        return mChild == null ? mLastWoeid == null ? PluginState.NO_LOCATION
                : PluginState.NO_WEATHER
                : PluginState.OK;
    }

    /** Checks for conditions that may inhibit update */
    private boolean isPluginUpdatePossible() {
        // A disconnected network sets NO_NETWORK as a side effect, whatever the other checks
        // decide.
        final boolean networkConnected = ConnectionStateListener.getInstance().isConnectedNow();
        if (!networkConnected) {
            mConnectionState.setValue(ConnectionState.NO_NETWORK);
        }
        return isEnabled() && networkConnected && !isUpdateInProgress();
    }

    /** Checks the status of any updates in progress */
    private boolean isUpdateInProgress() {
        // A null future means no update has been submitted yet.
        return loadingInProgress != null && !loadingInProgress.isDone();
    }

    /**
     * Detects if the last weather update is older than an hour
     */
    private boolean isWeatherStale() {
        // Stale means last updated more than one hour ago. For example, 61 minutes old is stale
        // and 59 minutes old is not.
        return mFeed.getLastUpdated().before(
                new Date(System.currentTimeMillis() - 1 * DateUtils.HOUR_IN_MILLIS));
    }

    /** Logging facility to understand state in loading progress */
    private void logLoadingResult(final Future<?> previousLoading) {
        Exception exception = null;
        // Only a finished future is queried, so get never blocks. Its failure is printed, not
        // rethrown.
        if (previousLoading != null) {
            try {
                if (previousLoading.isDone()) {
                    previousLoading.get();
                }
            } catch (final Exception e) {
                exception = e;
                e.printStackTrace();
            }
        }
        // Inside an assert, so this runs only when assertions are enabled.
        assert AppUtils.logCaller("previous loading result: done=%s exception=[%s]",
                previousLoading != null ? previousLoading.isDone() : previousLoading, exception);
    }

    private synchronized void setChild(final BaseWidget w) {
        mChild = w;
    }

    /**
     * Performs weather update asnychronously.
     */
    private void updateWeatherAsync() {
        assert AppUtils.logCaller("updateWeatherAsync");
        // The previous task is inspected before its future is overwritten below.
        logLoadingResult(loadingInProgress);
        // Only update calls this, and only after isUpdateInProgress returned false.
        loadingInProgress = ExecutorManager.INSTANCE.queueExecutor.submit(
                new WeatherUpdateRunnable());
    }

    @Override
    public BaseWidget getChild(final int screen, final LockerActivity.LayoutMode viewType) {
        // getScreenCount gives 0 screens for every type except Slider.
        assert viewType == LockerActivity.LayoutMode.Slider;
        BaseWidget result = null;
        switch (getPluginState()) {
            case NO_LOCATION:
                final PlaceholderScreen noLocationScreen =
                        new PlaceholderScreen(getContext(), PluginViewFactory.isLocationAvailable(getContext()));
                noLocationScreen.setClickListener(new NoLocationClickListener(this));
                result =
                        wrapDefaultChild(noLocationScreen, mConnectionState, getContext(), screen);
                break;
            case NO_WEATHER:
                final PlaceholderScreen noWeatherScreen =
                        new PlaceholderScreen(getContext(), true);
                // Tapping the no-weather placeholder requests a refresh of this screen index.
                noWeatherScreen.setClickListener(new WeatherIndexedRefreshListener(this, screen));
                result =
                        wrapDefaultChild(noWeatherScreen, mConnectionState, getContext(), screen);
                break;
            case OK:
                assert mChild != null;
                result = mChild;
                break;
            default:
                assert false; // no such state
                result = mChild;
                break;
        }

        return result;
    }

    @Override
    public void getCustomBackground(final BackgroundMarker background) {
        /** Currently we don't implement custom backgrounds in this plugin */
    }

    @Override
    public String getDescription() {
        return getContext().getResources().getString(R.string.weather_plugin_description);
    }

    @Override
    public Drawable getIcon() {
        return getContext().getResources().getDrawable(R.drawable.ct_settings_yweather);
    }

    @Override
    protected ConnectionState getLastConnectionState(int screenIndex) {
        // One connection state serves every screen. The index is ignored.
        return mConnectionState.getValue();
    }

    @Override
    public String getName() {
        return getContext().getResources().getString(R.string.weather_plugin_name);
    }

    @Override
    public Countable getNotification(final int screen) {
        // we are only showing the weather
        return null;
    }

    @Override
    public String getPackageName(final int screen) {
        return WeatherPlugin.class.getPackage().getName();
    }

    @Override
    public int getScreenCount(final LockerActivity.LayoutMode viewType) {
        switch (viewType) {
            case Slider:
                // A disabled plugin has no slider screen.
                return isEnabled() ? 1 : 0;
            default:
                // in all other cases, we have no screens
                return 0;
        }
    }

    @Override
    public String getScreenDescription(final int screen) {
        long lastUpdate = 0;
        String description;
        switch (getPluginState()) {
            case NO_LOCATION:
                description = getContext().getString(R.string.weather_description_no_location);
                break;
            case NO_WEATHER:
            case OK:
                // An invalid feed passes 0 as the last update time.
                lastUpdate = mFeed.isValid() ? mFeed.getLastUpdated().getTime() : 0;
                description = PluginViewFactory.getLastUpdateText(getContext(), lastUpdate);
                break;
            default:
                assert false; // should never happen since getPluginState decides
                description = "";
        }
        return description;
    }

    @Override
    public String getScreenInfo(final int screen) {
        return getContext().getString(R.string.weather_plugin_name);
    }

    @Override
    public Intent getSettingsIntent() {
        return new Intent(getContext(), WeatherSettingsActivity.class);
    }

    @Override
    protected int getSliderColor() {
        return getContext().getResources().getColor(R.color.slider_bkg_weather);
    }

    @Override
    protected Drawable getSliderIcon() {
        return getContext().getResources().getDrawable(R.drawable.ct_slider_weather_icon);
    }

    @Override
    public void initializeFromSettings() {
        updateAll();
    }

    @Override
    public boolean isAllowedByDefault() {
        return true;
    }

    @Override
    public boolean isVisibleInSettingsByDefault() {
        return true;
    }

    /**
     * Called by the location cache when we receive a new location
     */
    @Override
    public void onLocationAvailable() {
        // stop listening once a location has arrived
        LockscreenCache.getInstance().removeListener(this);
        update(0, false);
    }

    @Override
    public boolean setEnabled(final boolean enable) {
        // Only a real change updates and notifies. Enabling forces an update past the staleness
        // check. Disabling makes isPluginUpdatePossible refuse it.
        final boolean changed = super.setEnabled(enable);
        if (changed) {
            update(0, true);
            notifyChanged();
        }
        return changed;
    }

    /** Stores the last resolved location */
    public synchronized void setLastWoeid(final WoeidLocation woeidLocation) {
        mLastWoeid = woeidLocation;
    }

    @Override
    public void unlock(final int screen) {
        // unlock is not used in this plugin
    }

    /** triggers an immediate or queued update if possible */
    @Override
    public void update(final int screen, final boolean userInitiated) {

        // A user request skips the staleness check. It still needs the plugin enabled, a network
        // connection and no update running.
        final boolean timeToUpdate = userInitiated || isWeatherStale();
        final boolean willRunUpdate = timeToUpdate && isPluginUpdatePossible();

        assert AppUtils.logCaller("willRunUpdate=%s ", willRunUpdate);

        if (willRunUpdate) {
            updateWeatherAsync();
        }
    }

    /** Requests an update that is not user initiated */
    public void updateAll() {
        update(0, false);
    }

    /**
     * Forces an update when the last connection state is not OK
     */
    @Override
    public void updatePluginState() {
        // Any state other than OK, such as ERROR or NO_NETWORK, forces an update regardless of
        // staleness.
        update(0, mConnectionState.getValue() != ConnectionState.OK);
    }

}
