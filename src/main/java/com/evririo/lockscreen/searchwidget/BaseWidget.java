/*
 * Shared base for lock-screen widgets: it builds an anti-aliased Paint, takes the widget's
 * preference store and key set from the WidgetPreferences passed in, and redraws the container
 * when one of those keys changes. Subclasses build their content in refreshContent, and update
 * runs loadColor before it so content is built with the current color. onResume registers the
 * preference listener and onPause removes it, so the two are meant to be called in pairs.
 */
package com.evririo.lockscreen.searchwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.Invalidatable;
import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.lib.R;

import java.util.Collection;

public abstract class BaseWidget extends com.evririo.lockscreen.ui.widget.BaseWidget implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	protected final SharedPreferences prefs;
	private final WidgetPreferences settings;
	private final Collection<String> prefKeys;
	protected final String name;
	protected final Invalidatable container;
	protected Paint paint;

	public BaseWidget(Context context, int id,
			final Invalidatable container, final String name,
			final WidgetPreferences settings) {
		super(context, id);
		this.paint = new Paint();
		this.settings = settings;
		this.prefs = settings.getPreferences(context);

		paint.setAntiAlias(true);
		this.name = name;
		this.container = container;
		// The key set is read once, and onSharedPreferenceChanged checks each changed key against
		// this collection.
		this.prefKeys = settings.getKeys(mContext);
	}

	public void setShadow(final float radius, final float dx, final float dy,
			final int color) {
		paint.setShadowLayer(radius, dx, dy, color);
	}

	/**
	 * Default for widgets that keep no size: nothing is stored and false is returned, matching the
	 * 0 results of getTextSizePercent and getScaleFactor below.
	 */
	public boolean saveSize(final int percent) {
		return false;
	}

	@Override
	public boolean needsRedraw() {
		return false;
	}

	public final String getName() {
		return this.name;
	}

	public void setTextScale(final float scale) {
	}

	public final boolean isEnabled() {
		return this.settings.isEnabled(mContext);
	}

	public void setBaseSize(final float size) {
	}

	/**
	 * The fallback color is the light theme's clock font color when that is nonzero, otherwise the
	 * dark theme's, and a stored selection in the default shared preferences overrides either one.
	 * A result of 0 leaves the paint's previous color in place.
	 */
	public void loadColor() {
		final int color;
		if (LockscreenApp.getLightTheme().getClockFontColor() != 0) {
			color = PreferenceManager.getDefaultSharedPreferences(mContext)
					.getInt(mContext
							.getString(R.string.setting_color_selection_key),
							LockscreenApp.getLightTheme().getClockFontColor());
		} else {
			color = PreferenceManager.getDefaultSharedPreferences(mContext)
					.getInt(mContext
							.getString(R.string.setting_color_selection_key),
							LockscreenApp.getDarkTheme().getClockFontColor());
		}

		if (color != 0) {
			paint.setColor(color);
		}
	}

	public int getTextSizePercent() {
		return 0;
	}

	public void resetSize() {
	}

	public float getScaleFactor() {
		return 0;
	}

	public abstract boolean isScalable();

	public void onPause() {
		this.prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onResume() {
		this.prefs.registerOnSharedPreferenceChangeListener(this);
	}

	public abstract void refreshContent();

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (this.prefKeys.contains(key)) {
			container.invalidate();
		}
	}

	public void setTypeface(Typeface typeface) {
		// A null typeface keeps the paint's current one instead of resetting it.
		if (typeface != null) {
			paint.setTypeface(typeface);
		}
	}

	public void update() {
		loadColor();
		refreshContent();
	}
}
