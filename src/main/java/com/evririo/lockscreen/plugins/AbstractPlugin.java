package com.evririo.lockscreen.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.background.BackgroundMarker;
import com.evririo.lockscreen.plugins.rss.HeaderScreen;
import com.evririo.lockscreen.plugins.dispatch.PluginDispatcher;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.ui.widget.BaseWidget;
import com.evririo.lockscreen.ui.slider.PlaceholderScreen;
import com.evririo.lockscreen.ui.slider.SliderView;
import com.evririo.lockscreen.ui.listpager.ScrollingContainerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class to encapsulate plugins updates and implementation.
 */
public abstract class AbstractPlugin implements ILockScreenPlugin, SlideListener {

    private final Context mContext;
    private final PluginDispatcher mUpdateListener = new PluginDispatcher();
    private Activity mActivity;

    /**
     * Super constructor for abstract plugin instance.
     * @param context Context of the application.
     */
    public AbstractPlugin(Context context) {
        mContext = context;
    }

    /**
     * Notifies the registered listeners that updating the given screen has finished.
     * @param screenIndex Screen index to update data
     * @param success True if data updated successfully. False otherwise.
     */
    public final void notifyOnFinish(int screenIndex, boolean success) {
        mUpdateListener.notifyOnFinish(normalizeScreenIndex(screenIndex), success);
    }

    /**
     * Notifies the registered listeners that the plugin's state has changed.
     * @param pluginUpdate Plugin update notification information to show
     */
    protected final void notifyOnCurrentUserStateChanged(PluginUpdate pluginUpdate) {
        mUpdateListener.notifyOnCurrentUserStateChanged(pluginUpdate);
    }

    /**
     * Notifies a successful update of the first screen.
     * Might be overridden for specific update flows.
     */
    protected void notifyChanged() {
        notifyOnFinish(0, true);
    }

    public final Context getContext() { return mContext; }
    
    /**
     * @return currently registered activity
     */
    public final Activity getActivity() { return mActivity; }

    @Override
    public void registerActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void registerUpdateStateListener(PluginUpdateListener listener) {
        mUpdateListener.register(listener);
    }

    @Override
    public int compareTo(ILockScreenPlugin another) {
        int i = Boolean.valueOf(isDrawerWithChildren()).compareTo(another.isDrawerWithChildren()) * -1;
        if (i == 0) {
            i = getName().compareTo(another.getName());
        }
        return i;
    }

    /**
     * 'isEnabled' flag set through {@link #setEnabled(boolean)}
     */
    private boolean mIsEnabled;

    public boolean isEnabled() {
        return mIsEnabled && isConfigured();
    }

    @Override
    public boolean setEnabled(boolean enabled) {
        final boolean previouslyEnabled = isEnabled();
        mIsEnabled = enabled;
        return previouslyEnabled != enabled;
    }

    @Override
    public Integer getPluginId() {
        return null;
    }

    @Override
    public void onScreenDisplayStatusChange(int screen, boolean visible) {
    }

    protected List<Integer> getAdjacentScreens(int screen) {
        final List<Integer> adjacentScreens = new ArrayList<Integer>();
        adjacentScreens.add(screen);
        if (screen != 0 && screen - 1 < getScreenCount(LockerActivity.LayoutMode.Slider)) {
            adjacentScreens.add(screen - 1);
        }
        if (screen + 1 < getScreenCount(LockerActivity.LayoutMode.Slider)) {
            adjacentScreens.add(screen + 1);
        }
        return adjacentScreens;
    }

    @Override
    public SliderView getSliderChild(Context context, int screenHeight, int screenWidth) {
        final SliderView sliderView = new SliderView(context, getSliderIcon(),
                getSliderColor(), screenHeight, screenWidth);
        sliderView.setPlugin(this);
        return sliderView;
    }

    /**
     * Override to return slider icon of this plugin
     */
    protected abstract Drawable getSliderIcon();
    /**
     * Override to return slider color of this plugin
     */
    protected abstract int getSliderColor();

    protected ConnectionState getLastConnectionState(int screen) {
        assert isValidScreenIndex(screen) : screen;
        return ConnectionState.OK;
    }

    /**
     * helper method to check if current slider index valid one
     */
    private boolean isValidScreenIndex(int screen) {
        return screen >= 0 && screen < getScreenCount(LockerActivity.LayoutMode.Slider);
    }

    /**
     * Wraps the screen index into the range of slider screens.
     */
    final int normalizeScreenIndex(int screen) {
        final int count = getScreenCount(LockerActivity.LayoutMode.Slider);
        if (count == 0) {
            return 0;
        }
        return screen % count;
    }

    @Override
    public void onSlide(int i) {
        assert isValidScreenIndex(i);
        for (Integer s : getAdjacentScreens(normalizeScreenIndex(i))) {
            refreshIfNoConnection(s);
        }
    }

    private void refreshIfNoConnection(int s) {
        final ConnectionState state = getLastConnectionState(s);
        if (state == ConnectionState.NO_NETWORK && ConnectionStateListener.getInstance().isConnectedNow()) {
            update(s, false);
        }
    }

    protected BaseWidget makeLoadingChild(String title, int screen, LockerActivity.LayoutMode screenType,
                                          ValueHolder<ConnectionState> lastConnectionState, Context context) {
        HeaderScreen headerScreen = new HeaderScreen(context, title, screenType);
        headerScreen.setSelectionListener(new PluginChildCallback(this, screen));
        return wrapDefaultChild(headerScreen, lastConnectionState, context, screen);
    }

    protected BaseWidget wrapDefaultChild(PlaceholderScreen screen, ValueHolder<ConnectionState> lastConnectionState,
                                          Context context, int index) {
        ScrollingContainerView scrollContainerView = new ScrollingContainerView(context, 0,
                new PluginRefreshListener(this, index), lastConnectionState, getSliderColor());
        scrollContainerView.setEmptyView(screen);
        return scrollContainerView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // default implementation does nothing
    }

    @Override
    public boolean isConfigured() {
        return true;
    }

    /**
     * By default don't show drawer as a parent of some other drawers. Each plugin can override this and some logic
     * can be added
     * @return {@code true} if drawer can be parent of some other drawers, {@code false} otherwise
     */
    @Override
    public boolean isDrawerWithChildren() {
        return false;
    }

    @Override
    public void getCustomBackground(BackgroundMarker marker) { }

    /**
     * Method can be unused / be empty if call is not needed
     */
    @Override
    public void initializeFromSettings() {
    }
}
