/*
 * Maps each of four panel slot positions to a PanelCategory kept in the default shared
 * preferences. Slots are indexed by position in the parallel categoryKeys and defaultCategories
 * arrays. A missing or unreadable stored value falls back to that slot's default.
 */
package com.evririo.lockscreen.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.lib.R;

public class CategoryPreferences {
	
	private Context mContext;
	private SharedPreferences mPreferences;
	
	private int[] panelIds = new int[]{
			R.id.panel_level_two_telephone,
			R.id.panel_level_two_emails,
			R.id.panel_level_two_photo,
			R.id.panel_level_two_web
	};
	private String[] categoryKeys = new String[]{
			"first_category",
			"second_category",
			"third_category",
			"four_categoty"
	};
	private PanelCategory[] defaultCategories = new PanelCategory[]{
			PanelCategory.Contact,
			PanelCategory.Text,
			PanelCategory.Camera,
			PanelCategory.Apps
	};
	
	public enum PanelCategory{
		Contact,
		Text,
		Camera,
		Apps,
		None
	}

	public CategoryPreferences(Context context){
		mContext = context;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	/**
	 * Reads the stored enum name, defaulting to the default's own name. valueOf throws on a name
	 * that is not a PanelCategory constant, and the catch then returns the default. For example, a
	 * stored "Camera" gives Camera, while a stored "Music" gives the slot's default.
	 */
	private PanelCategory loadCategory(String key, PanelCategory defaultCategory){
		String categoryName = mPreferences.getString(key, defaultCategory.name());
		try {
			defaultCategory = PanelCategory.valueOf(categoryName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultCategory;
	}
	
	public PanelCategory getCategory(int position){
		// Valid positions are 0 to 3, matching the length of categoryKeys.
		if (position < 0 || position >= categoryKeys.length)
			throw new IllegalArgumentException("position argument must be more then zero and less then mPreferenceKeys.length.");
		return loadCategory(categoryKeys[position], defaultCategories[position]);
	}
	
	/**
	 * Returns one entry per slot, in slot order, each resolved the same way as getCategory.
	 */
	public PanelCategory[] getAllCategories(){
		PanelCategory[] result = new PanelCategory[categoryKeys.length];
		for (int i = 0; i < categoryKeys.length; i++){
			result[i] = loadCategory(categoryKeys[i], defaultCategories[i]);
		}
		return result;
	}
}
