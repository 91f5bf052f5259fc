/*
 * Runs a slider plugin that shows one list of promoted apps loaded from an app-wall endpoint. The
 * constructor builds the endpoint URL from application meta-data. It then creates an AppWallLoader
 * on the shared queue executor, with this plugin as the loader's listener, and creates the single
 * list view. Loader callbacks arrive through the loader's Handler. They swap in a new
 * AppListAdapter, update the connection state shared with the list view, show loading or
 * no-connection placeholders, and call notifyChanged. mLastUpdateTimestamp stays -1 until the
 * first successful load. That value lets onSlide start the first load, and it keeps impression
 * reporting off until data exists.
 */
package com.evririo.lockscreen.plugins.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evririo.lockscreen.ExecutorManager;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.AbstractPlugin;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.Countable;
import com.evririo.lockscreen.plugins.PluginViewFactory;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.ui.slider.PlaceholderScreen;
import com.evririo.lockscreen.ui.listpager.RefreshHeader;
import com.evririo.lockscreen.ui.listpager.ScrollingContainerView;
import com.evririo.lockscreen.ui.widget.BaseWidget;
import com.evririo.lockscreen.utils.AppUtils;

/**
 * App is a plugin item on the slider which shows promoted apps.
 */
public class AppPlugin extends AbstractPlugin implements BackgroundLoader.LoadListener<AppWallResponse, Exception>, RefreshHeader.RefreshListener {

    private static final String TAG = AppPlugin.class.getSimpleName();

    private ScrollingContainerView mListChild;

    /**
     * Shared with the list view, which reads the same holder; starts as OK and is reset to OK
     * whenever a load starts or succeeds.
     */
    private final ValueHolder<ConnectionState> mConnectionState = new ValueHolder<ConnectionState>(ConnectionState.OK);
    private AppWallLoader mLoader;
    /**
     * Holds -1 until the first successful load, then the wall-clock time of the latest success;
     * several checks below compare it with 0.
     */
    private long mLastUpdateTimestamp = -1;
	private String mAppWallUrl;
    /**
     * Taken from the most recent successful response and sent each time the screen is shown.
     */
    private AppWallResponse.ImpressionRequest mImpressionRequest;

    public AppPlugin(Context context) {
        super(context);

        // Both values come from the application's meta-data Bundle.
        Bundle metaData = AppUtils.getMetaData(context);

        String token = metaData.getString("ocm-access-token");

        String applicationId = String.valueOf(metaData.getInt("ocm-application-id"));

        // If the token is absent, the constructor stops here and mAppWallUrl stays null, so
        // isConfigured returns false.
        if (token == null || applicationId == null)
            return;

		// Formats the endpoint string resource with the application id, the token and the number
		// 10 as its three arguments.
		mAppWallUrl = context.getString(R.string.app_wall_endpoint,  applicationId, token, 10);

		mLoader = new AppWallLoader(ExecutorManager.INSTANCE.queueExecutor, mAppWallUrl);
        mLoader.setListener(this);

        // This plugin is passed as the view's refresh listener, and the view gets the shared
        // connection-state holder and a fixed background color.
        mListChild = new ScrollingContainerView(getContext(), 0, this, mConnectionState, 0xff4f4d4d);
    }

    @Override
    public BaseWidget getChild(final int index, LockerActivity.LayoutMode type) {
        return mListChild;
    }

    @Override
    public String getDescription() {
        return getContext().getResources().getString(R.string.app_plugin_description);
    }

    @Override
    public Drawable getIcon() {
        return getContext().getResources().getDrawable(R.drawable.ct_icon_apps);
    }

    @Override
    public String getName() {
        return getContext().getResources().getString(R.string.app_plugin_name);
    }

    @Override
    public String getPackageName(int index) {
        return getClass().getPackage().getName();
    }

    @Override
    public int getScreenCount(LockerActivity.LayoutMode type) {
        // Exactly one screen, which is why getChild ignores its index.
        return 1;
    }

    @Override
    public Intent getSettingsIntent() {
        return new Intent(getContext(), AppSettingsActivity.class);
    }

    @Override
    public boolean isAllowedByDefault() {
        return true;
    }

    @Override
    public boolean isConfigured() {
        // An empty or null endpoint URL makes the plugin unconfigured, whatever the superclass
        // reports.
        return !TextUtils.isEmpty(mAppWallUrl) && super.isConfigured();
    }

    @Override
    public void onLoadFailed(Exception reason) {
        Log.d(TAG, "onLoadFailed: " + reason.getMessage());
        // Offline failure: the no-connection placeholder is used only when nothing has ever
        // loaded, so a list already on screen stays visible.
        if (!ConnectionStateListener.getInstance().isConnectedNow()) {
			if (mLastUpdateTimestamp < 0 && mListChild.getAdapter() == null) {
				mListChild.setEmptyView(new PlaceholderScreen(getContext(), PluginViewFactory
                        .createNoConnectionView(getContext())));
			}
            mConnectionState.setValue(ConnectionState.NO_NETWORK);
        } else {
            // Online failure, for example a bad HTTP status or malformed JSON, only marks the
            // state as ERROR and keeps any current list.
            mConnectionState.setValue(ConnectionState.ERROR);
        }
		notifyChanged();
    }

    @Override
    public void onLoadFinished(AppWallResponse apps) {
        Log.d(TAG, "onLoadFinished");
        // Recording the success time disables the first-load path in onSlide and allows
        // impressions in onScreenDisplayStatusChange.
        mLastUpdateTimestamp = System.currentTimeMillis();
        mImpressionRequest = apps.impressionRequest;
		// Each successful load replaces the adapter with a new one built from a copy of the parsed
		// ads.
		mListChild.setAdapter(new AppListAdapter(getContext(),apps.getAds()));
        mConnectionState.setValue(ConnectionState.OK);

		notifyChanged();
    }

    @Override
    public void onLoadStarted() {
        Log.d(TAG, "onLoadStarted");
        mConnectionState.setValue(ConnectionState.OK);
		// The loading placeholder is shown only when there is nothing to display yet; later
		// reloads keep the current list on screen.
		if (mLastUpdateTimestamp <= 0 || mListChild.getAdapter() == null) {
			mListChild.setEmptyView(new PlaceholderScreen(getContext(), PluginViewFactory.createLoadingView(getContext())));
			notifyChanged();
    }
    }

    @Override
    public void onScreenDisplayStatusChange(int relativeIndex, boolean displayed) {
        super.onScreenDisplayStatusChange(relativeIndex, displayed);
        Log.d(TAG, "onScreenDisplayStatusChange: " + relativeIndex + "|" + displayed);

        // The field is read once, so the null check and the task refer to the same request even if
        // a load finishes in between.
        final AppWallResponse.ImpressionRequest ir = mImpressionRequest;
        // An impression is posted only when the screen becomes displayed and at least one load has
        // succeeded.
        if (displayed && mLastUpdateTimestamp > 0 && ir != null) {
            ExecutorManager.INSTANCE.queueExecutor.execute(new ImpressionTask(this, ir));

        }
    }

    @Override
    public void onSlide(int index) {
        super.onSlide(index);

		// Starts the first load when the user slides to the plugin, but only if nothing has loaded
		// yet and no load is already in progress.
		if (mLastUpdateTimestamp < 0 && mListChild.getAdapter() == null && !mLoader.isRunning()) {
			update(0, false);
        }

    }

    @Override
    protected int getSliderColor() {
        return this.getContext().getResources().getColor(R.color.slider_bkg_app);
    }

    @Override
    protected Drawable getSliderIcon() {
        return this.getContext().getResources().getDrawable(R.drawable.ct_slider_apps_icon);
    }

    @Override
    public boolean isVisibleInSettingsByDefault() {
        return true;
    }

    @Override
    public void refresh() {
        update(0, true);
    }

    @Override
    public String getScreenDescription(int index) {
        return null;
    }

    @Override
    public String getScreenInfo(int index) {
        return getContext().getString(R.string.app_plugin_screen_info);
    }

    @Override
    public Countable getNotification(int index) {
        return null;
    }

    @Override
    public void updatePluginState() {

    }

    @Override
    public void unlock(int index) {

    }

    @Override
    public void update(int index, boolean forced) {
		// Index and forced are ignored; BackgroundLoader.execute does nothing and returns false
		// while a load is already running.
		mLoader.execute();
}
}
