/*
 * Tracks one stored image under a single preference key: the key's presence means an image exists,
 * and its value is the file path relative to the app's files directory. Theme creates one per
 * ThemeImageType and exposes it as a "stored_image" option whose value is the key, which
 * loadDrawable maps back to this store.
 */
package com.evririo.lockscreen.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.background.BackgroundLoader;

import java.io.File;

public class ThemeImageStore {
	private final Context context;
	private final SharedPreferences preferences;
	private final String key;

	public ThemeImageStore(final Context context, final SharedPreferences preferences,
			final String key) {
		this.context = context;
		this.preferences = preferences;
		this.key = key;
	}

	private String getStoredPath() {
		// "" only when no image is stored, since callers check hasImage first.
		return preferences.getString(key, "");
	}

	public void setStoredPath(final String path) {
		preferences.edit().putString(key, path).commit();
	}

	/**
	 * Removes the key before deleting the file, so hasImage is false even if the delete fails; the
	 * delete result is not checked.
	 */
	public void clear() {
		if (this.hasImage()) {
			final String path = getStoredPath();
			preferences.edit().remove(key).commit();

			final File rootPath = context.getFilesDir();
			final File imageFile = new File(rootPath, path);
			imageFile.delete();
		}
	}

	public boolean hasImage() {
		return preferences.contains(key);
	}

	public Drawable getDrawable() {
		// Null without a stored path; otherwise BackgroundLoader reads the file.
		return hasImage() ? BackgroundLoader.loadDrawable(context, getStoredPath()) : null;
	}

	public ThemeOption getThemeResource() {
		return new ThemeOption("stored_image", key);
	}
}
