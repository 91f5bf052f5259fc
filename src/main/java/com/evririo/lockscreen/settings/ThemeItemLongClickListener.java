/*
 * On a long press, takes the theme at that position from the activity's theme list adapter and
 * shows its options.
 */
package com.evririo.lockscreen.settings;

import android.view.View;
import android.widget.AdapterView;

import com.evririo.lockscreen.theme.ThemeInfo;

class ThemeItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ThemeSettingsActivity themeActivity;

	ThemeItemLongClickListener(final ThemeSettingsActivity activity) {
		this.themeActivity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
        ThemeInfo info = (ThemeInfo) themeActivity.themeList.getAdapter().getItem(position);
        themeActivity.showThemeOptions(info);
        
        // Returning true consumes the long press, so no ordinary item click follows.
        return true;
	}
}
