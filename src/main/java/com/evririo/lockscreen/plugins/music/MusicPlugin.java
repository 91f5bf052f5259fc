/*
 * Plugs the music view into the lock-screen plugin framework as a single screen. One
 * MusicChildView is created with the plugin and returned for every screen and layout, and the
 * display-change, refresh, destroy and track-info calls are forwarded to it. The screen
 * description is whatever was last passed to setScreenDescription, starting empty. No
 * notification, screen info or settings intent is offered.
 */
package com.evririo.lockscreen.plugins.music;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.AbstractPlugin;
import com.evririo.lockscreen.plugins.Countable;
import com.evririo.lockscreen.ui.widget.BaseWidget;

public class MusicPlugin extends AbstractPlugin {

	private MusicChildView mMusicChild;
    private String mScreenDescription = "";

	public MusicPlugin(Context context) {
		super(context);
	
		// Created once and reused for the plugin's whole lifetime; the view receives this plugin
		// as its owner.
		mMusicChild = new MusicChildView(context,this);
	}
	
	@Override
	public BaseWidget getChild(int screen, LockerActivity.LayoutMode type) {
		// Ignores screen and type, since getScreenCount reports a single screen.
		return mMusicChild;
	}

	@Override
	public String getDescription() {
		return getContext().getString(R.string.music_plugin_description);
	}

	@Override
	public Drawable getIcon() {
		return getContext().getResources().getDrawable(R.drawable.ct_app_icon);
	}

	@Override
	public String getName() {
		return getContext().getString(R.string.music_plugin_name);
	}

	@Override
	public Countable getNotification(int screen) {
		// Null: the plugin contributes no notification count.
		return null;
	}

	@Override
	public String getPackageName(int screen) {
		return "com.evririo.lockscreen.plugins.music";
	}

	@Override
	public int getScreenCount(LockerActivity.LayoutMode type) {
		// One screen, whatever the layout mode.
		return 1;
	}

	@Override
	public String getScreenDescription(int screen) {
		return mScreenDescription;
	}

	@Override
	public String getScreenInfo(int screen) {
		return null;
	}

	@Override
	public Intent getSettingsIntent() {
		// Plugin does not configure
		return null;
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
	 * Not marked as an override, so the plugin's owner must call it for the view's onDestroy to
	 * run.
	 */
	public void onDestroy() {
		mMusicChild.onDestroy();
	}

	@Override
	public void onScreenDisplayStatusChange(int screen, boolean isDisplayed) {
		mMusicChild.onStateChanged(screen,isDisplayed);
	}

	@Override
	public void updatePluginState() {
		mMusicChild.refreshOnShow();
	}

	@Override
	public void unlock(int screen) {
		// Do nothing
	}

	@Override
	public void update(int screen, boolean force) {
		// Do nothing
	}
	
	@Override
	protected int getSliderColor() {
		return getContext().getResources().getColor(R.color.slider_bkg_music);
	}
	
	@Override
    protected Drawable getSliderIcon() {
    	return getContext().getResources().getDrawable(R.drawable.ct_slider_music_plugin_icon);
    }

	
	//========================================================
	//========================================================
	//Public Functions
	//========================================================
	//========================================================
	public void setNewTrackInfo(Intent intent)
	{		
		// Passes the track-info intent to the view unchanged.
		mMusicChild.setNewTrackInfo(intent);
	}
	
    public void setScreenDescription(String screenDescription) {
        // getScreenDescription returns this value for every screen index.
        mScreenDescription = screenDescription;
    }
}
