package com.evririo.lockscreen.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.background.BackgroundMarker;
import com.evririo.lockscreen.ui.widget.BaseWidget;
import com.evririo.lockscreen.ui.slider.SliderView;

/**
 * Interface for ILockScreenPlugin Plugin implementation.
 */
public interface ILockScreenPlugin extends Comparable<ILockScreenPlugin> {

    /**
     * @return Plugin name to display on screen.
     */
    String getName();

    /**
     * @return Description of Plugin.
     */
    String getDescription();

    /**
     * @return Icon of Plugin.
     */
    Drawable getIcon();

    /**
     * @return Settings intent of Plugin.
     */
    Intent getSettingsIntent();

    /**
     * @return Number of screens of the given type.
     */
    int getScreenCount(LockerActivity.LayoutMode screenType);
    
    /**
     * @return Description of Screen at given index.
     */
    String getScreenDescription(int index);

    /**
     * Returns a package name of the application corresponding to the current screen/plugin, eg com.google.mail
     * @return package name of the application
     */
    String getPackageName(int index);
    
    /**
     * @param screen Screen index.
     * @return Custom info to display on screen.
     */
    String getScreenInfo(int screen);

    /**
     * Create view for screen index and type.
     * @param screen Index of screen for which create view.
     * @param type Type of screen for which create view.
     */
    BaseWidget getChild(int screen, LockerActivity.LayoutMode type);
    
    Countable getNotification(int screen);

    SliderView getSliderChild(Context context, int screenHeight, int screenWidth);

    /**
     * Update data on provided screen index.
     * @param screen Screen index how needed to update data.
     */
    void update(int screen, boolean fromUser);

    void unlock(int screen);

    /**
     * Set current {@code activity} to this plugin.
     */
    void registerActivity(Activity activity);
    
    /**
     * Register update listener to notify of update.
     * @param listener PluginUpdateListener to use
     */
    void registerUpdateStateListener(PluginUpdateListener listener);
    

    /**
     * Forwards an activity result to this plugin.
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * @return {@code true} if plugin configured and ready to work, {@code false} otherwise.
     */
    boolean isConfigured();
    
    /**
     * Changed enable status of plugin as indicated by {@code enabled}
     * @param enabled new enable status of plugin
     * @return {@code true} if before call to this method enable status of plugin was different from specified one
     * by {@code enabled} flag.
     */ 
    boolean setEnabled(boolean enabled);

    boolean isAllowedByDefault();

    boolean isVisibleInSettingsByDefault();

    boolean isDrawerWithChildren();
    
    /**
     * @return unique identifier of this plugin
     */
    public Integer getPluginId();

    /**
     * Callback, called when display status of a screen changes
     * @param screen screen whose display status changed
     */
    public void onScreenDisplayStatusChange(int screen, boolean visible);
    
    /**
     * Callback, called when plugin should draw it's custom background
     * @param marker background to apply the custom background to
     */
    public void getCustomBackground(BackgroundMarker marker);

    /**
     * Is called in order to initialize
     * some values needed for correct plugin function
     * Method can be unused / be empty if call is not needed
     */
    public void initializeFromSettings();
    
    /**
     * Updates the plugin's state
     */
    public void updatePluginState();

}
