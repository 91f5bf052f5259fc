/*
 * Copies the three rating thresholds from a config-changed broadcast into RatingManager, which
 * saves them in its preferences.
 */
package com.evririo.lockscreen.rating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilerex.plugin.urls.PluginPrefKeys;

public class RatingValuesReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Null intents and empty or other actions return before any preference is touched; the
		// action match ignores case.
		if(intent == null || (PluginPrefKeys.isNullOrEmpty(intent.getAction())) || 
				(!intent.getAction().equalsIgnoreCase("action_config_changed"))){
			return;
		}
		
		String maxValuePlugins  = "max_rate_events_per_plugin";
		String maxValueThemes = "max_rate_events_per_theme";
		String maxValueMainApp  = "max_rate_events_per_app";
				
		RatingManager ratingManager = RatingManager.getInstance(context.getApplicationContext());
		
		// Each threshold is parsed in its own try block, so a missing or non-numeric extra skips
		// only that value and keeps its stored threshold.
		try{
			ratingManager.setMaxCounterForPlugins(Integer.parseInt(intent.getStringExtra(maxValuePlugins)));
		}catch (Exception e) {}		
		try{
			ratingManager.setMaxCounterForThemes(Integer.parseInt(intent.getStringExtra(maxValueThemes)));
		}catch (Exception e) {}		
		try{
			ratingManager.setMaxCounterForMainApp(Integer.parseInt(intent.getStringExtra(maxValueMainApp)));
		}catch (Exception e) {}
	}
}
