package com.brilerex.plugin.urls;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.settings.PluginSettingActivity;

public class PluginPrefKeys {
	
	public static String getPluginEnabledKey(ILockScreenPlugin plugin) {
		return "enable_" + plugin.getName().replace(" ", "_").toLowerCase();
	}

	public static String getPluginSettingKey(PluginSettingActivity.PluginItem plugin){
		String temp = (plugin.getPluginId() == null ? "" : "_" + plugin.getPluginId());
	    return plugin.getPackageName() + temp;
	}
	
	public static boolean isNullOrEmpty(String s){
		return (s == null || s.length() == 0);
	}
	
	public static String getPackageEnabledKey(ILockScreenPlugin plugin) {
		return "enable_" + plugin.getClass().getPackage().toString().replace(" ", "_").toLowerCase();
	}
	
/**
 * Get key to check enabled status from shared preferences, for example "is_XXX_enabled_for_user"
 * @param pluginIdentificator - unique identificator of plugin
 */
	public static String getUserEnabledKeyFormat(String pluginIdentificator) {
		return String.format("is_%s_enabled_for_user", pluginIdentificator);
	}
	
	public static String getPluginEnabledKeyForUser(ILockScreenPlugin plugin) {
		return getPluginEnabledKey(plugin) + "_by_user";
	}
	
	public static String getPackageEnabledKeyForUser(ILockScreenPlugin plugin) {
		return getPackageEnabledKey(plugin) + "_by_user";
	}

	public static String getUserEnabledKeyForPlugin(ILockScreenPlugin plugin) {
		String pluginIdentificator = plugin.getClass().getPackage().getName() 
				+ (plugin.getPluginId() == null ? "" : "_"+plugin.getPluginId());
		String key = getUserEnabledKeyFormat(pluginIdentificator);
		return key;
	}
	
}
