/*
 * Reacts to a tap in the theme list by storing the tapped theme's package in the activity's
 * pendingThemePackage, which ThemeSelectionRunnable reads for analytics. Depending on the theme's
 * state, the theme is then either applied or shown in the market.
 */
package com.evririo.lockscreen.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.evririo.lockscreen.theme.ThemeInfo;
import com.evririo.lockscreen.theme.ThemeManager;

class ThemeItemClickListener implements AdapterView.OnItemClickListener {
	final ThemeSettingsActivity themeActivity;
	final ListAdapter adapter;

	ThemeItemClickListener(final ThemeSettingsActivity activity, final ListAdapter adapter) {
		this.themeActivity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final ThemeInfo info = (ThemeInfo) adapter.getItem(position);
        
        // Set before the branch, because both branches read it.
        themeActivity.pendingThemePackage = info.getPackageName();

        // The default theme, or any theme whose isSelected is false, is applied and the list
        // redrawn. A selected non-default theme opens its market details page instead.
        if (themeActivity.pendingThemePackage.equalsIgnoreCase(ThemeManager.getDefaultTheme().getPackageName()) ||
        		!info.isSelected())
        {
        	ThemeManager.getInstance().selectTheme(themeActivity.pendingThemePackage, themeActivity.getApplicationContext());
        	themeActivity.themeList.invalidateViews();
        }
        else
        {
        	themeActivity.openMarketDetails(themeActivity.pendingThemePackage);
        }
	}
}
