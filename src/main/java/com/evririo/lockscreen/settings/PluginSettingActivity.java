/*
 * Shows a settings screen that lists lock-screen plugins and keeps their enabled and visibility
 * state in the app's default shared preferences. Each row has a name, a description, an icon and
 * either a checkbox or an arrow. On every resume, the app's plugins are sorted and wrapped in
 * PluginItem, filtered by a per-plugin visibility preference, and handed to the PluginSettingHost
 * adapter. The static helpers share one lazily created SharedPreferences field, so whichever runs
 * first may fill it, and onCreate replaces it each time the screen opens. PluginItem puts a
 * plugin, RSS feed, theme or the app itself behind one set of getters that switch on its type.
 */
package com.evririo.lockscreen.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.PreferencesActivity;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.facebook.imagecache.BitmapCache.BitmapCallback;
import com.evririo.lockscreen.plugins.gallery.picker.GalleryActivity;
import com.evririo.lockscreen.plugins.rss.RSSPlugin;
import com.evririo.lockscreen.plugins.rss.listeners.RssPlugin;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.statistics.AnalyticsTracker;
import com.evririo.lockscreen.theme.Theme;
import com.evririo.lockscreen.ui.util.IconHelper;
import com.brilerex.plugin.urls.PluginPrefKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PluginSettingActivity extends Activity implements Handler.Callback {
	
	/**
	 * Static preference cache shared by the static helpers and by PluginItem; each helper fills it
	 * from the context it was given if it is still null.
	 */
	private static SharedPreferences prefs;
	private ListView pluginList = null;
	private ViewFlipper flipper;
	private ViewGroup mainView;
	private AnalyticsTracker statisticsManager;

	/**
	 * Stores enable under the package-enabled key and permanently under the per-user package key.
	 * It removes the older plugin-enabled key, so isPluginEnabledInPrefs no longer falls back to
	 * it. Nothing happens for a null context, plugin or plugin name. Because the method is
	 * synchronized on the class, two calls never run their edit and commit at the same time.
	 */
	public static synchronized void savePluginState(Context context, ILockScreenPlugin plugin, boolean enable, boolean permanently) {
		if (context != null && plugin != null && plugin.getName() != null) {
			if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = prefs.edit();
			
			String perm_key = PluginPrefKeys.getPackageEnabledKey(plugin);
			String temp_key = PluginPrefKeys.getPackageEnabledKeyForUser(plugin);
			
			edit.putBoolean(perm_key, enable);
			edit.putBoolean(temp_key, permanently);
			edit.remove(PluginPrefKeys.getPluginEnabledKey(plugin));
			
			// commit writes synchronously, and the plugin's in-memory flag is set only afterwards,
			// so both agree with what was stored.
			edit.commit();
			plugin.setEnabled(enable);
		}
	}

	/**
	 * An unconfigured plugin always reads as disabled. For the RSS plugin the answer comes from
	 * its feeds: true as soon as one feed is enabled, and false for an empty feed list. Other
	 * plugins read the package-enabled key and, only when that is false or absent, the older
	 * plugin-enabled key, so true in either key means enabled.
	 */
	public static boolean isPluginEnabledInPrefs(Context context, ILockScreenPlugin plugin) {
		if (plugin == null || !plugin.isConfigured()) return false;
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		if (plugin instanceof RSSPlugin) {
			List<RssPlugin> feeds = ((RSSPlugin) plugin).getAllRssFeeds(context);
			boolean found = false;
			for (RssPlugin feed : feeds) {
				if(feed.isEnabled()) { found = true; break; }
			}
			return found;
		}
		else {
			String key = PluginPrefKeys.getPackageEnabledKey(plugin);
			boolean result = prefs.getBoolean(key, false);
			if (!result) {
				key = PluginPrefKeys.getPluginEnabledKey(plugin);
				result = prefs.getBoolean(key, false);
			}
			return result;
		}
	}
	
	/**
	 * Reads the user-enabled flag under up to three keys, in order: one built from the plugin's
	 * setting key, one from its package name, and one from its display name. The first key present
	 * wins; if none exists, the last lookup returns isAllowedByDefault. Example: if only the
	 * package-name key is stored, as false, the first test fails, the second succeeds and false is
	 * returned. An unconfigured plugin is never checked.
	 */
	public static boolean isPluginChecked(Context context, final PluginItem plugin) {
		if (!plugin.getPlugin().isConfigured()) return false;
		if (prefs == null) { prefs = PreferenceManager.getDefaultSharedPreferences(context); }
		String key = PluginPrefKeys.getPluginSettingKey(plugin);
		
		return  prefs.contains(PluginPrefKeys.getUserEnabledKeyFormat(key)) ? 
				prefs.getBoolean(PluginPrefKeys.getUserEnabledKeyFormat(key), plugin.isAllowedByDefault())
				: prefs.contains(PluginPrefKeys.getUserEnabledKeyFormat(plugin.getPackageName())) 
					? prefs.getBoolean(PluginPrefKeys.getUserEnabledKeyFormat(plugin.getPackageName()), plugin.isAllowedByDefault()) 
					: prefs.getBoolean(PluginPrefKeys.getUserEnabledKeyFormat(plugin.getName()), plugin.isAllowedByDefault());
						
	}
	
	/**
	 * True only when the plugin is configured and the visibility preference for its setting key is
	 * true, or absent with visibleByDef true.
	 */
	public static boolean isPluginVisible(Context context, PluginItem plugin, boolean visibleByDef) {
		return plugin.getPlugin().isConfigured() && isVisibleInSettings(context, PluginPrefKeys.getPluginSettingKey(plugin), visibleByDef);
	}
	
	/**
	 * A null intent means the plugin offers no settings screen, and the call does nothing.
	 */
	private void openPluginSettings(ILockScreenPlugin plugin) {
		Intent settings = plugin.getSettingsIntent();
		if (settings != null) startActivity(settings);
	}

	/**
	 * The preference key is built as "is_" + settingKey + "_visible"; for a setting key "x" it
	 * reads is_x_visible.
	 */
	public static boolean isVisibleInSettings(Context context, String settingKey, boolean visibleByDefault) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(String.format("is_%s_visible", settingKey), visibleByDefault); 
	}
	
	
	/**
	 * Builds a fresh adapter on every call, so state changed on other screens shows up each time
	 * the activity resumes.
	 */
	private void loadPluginList() {
		LockscreenApp app = LockscreenApp.getInstance();
		List<PluginItem> items = getVisiblePlugins(app);
		
		// get adapter
		PluginSettingHost adapter = new PluginSettingHost(this, items);
		pluginList.setAdapter(adapter);
		
		pluginList.setOnItemClickListener(new PluginItemClickListener(this, adapter, this));
	}

	public static void notifyPluginsChanged(LockscreenApp app) {
	}
	
	/**
	 * Sorts the list returned by app.getPlugins using the plugins' natural order. Each plugin goes
	 * through the one-argument PluginItem constructor, so every item gets type NORMAL.
	 */
	private static List<PluginItem> getAllPlugins(LockscreenApp app) {
		List<PluginItem> items = new ArrayList<PluginSettingActivity.PluginItem>();
		// get plugins
		List<ILockScreenPlugin> plugins = app.getPlugins();

		// sort and wrap
		Collections.sort(plugins);
		for (ILockScreenPlugin plugin : plugins) {
			items.add(new PluginItem(app.getContext(), plugin));
		}
		
		return items;
	}

	/**
	 * Keeps the sorted order and drops the items that fail isPluginVisible; each plugin's own
	 * default applies when its visibility preference is absent.
	 */
	private static List<PluginItem> getVisiblePlugins(LockscreenApp app) {
		List<PluginItem> visiblePlugins = new ArrayList<PluginSettingActivity.PluginItem>();
		List<PluginItem> allPlugins = getAllPlugins(app);  
		
		for (PluginItem plugin : allPlugins) {
			if (isPluginVisible(app.getContext(), plugin, plugin.getPlugin().isVisibleInSettingsByDefault())) {
				visiblePlugins.add(plugin);
			}
		}
		
		return visiblePlugins;
	}
	
	/**
	 * Returns true for what 1 even when offline and no dialog appears, so the message counts as
	 * handled. Any other value returns false, which lets the Handler's own handleMessage run.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		
		case 1:
			if (ConnectionStateListener.getInstance().isConnectedNow()) {
				Bundle data = msg.getData();
				// The package name and item name come from the message's data bundle, under
				// PluginItem's two extra keys.
				new RatingDialog(this, data.getString(PluginItem.EXTRA_PACKAGE_NAME), data.getString(PluginItem.EXTRA_ITEM_NAME)).show();
			}
			return true;
		default:
			break;
		}
		
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Context context = getApplicationContext();
		// Replaces any cached preferences with the instance for the application context.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	   	IconHelper.getMaxPluginsInLocker(this);
	   	statisticsManager = AnalyticsTracker.getInstance(context);
	   	statisticsManager.trackPluginSettingOpened();

		setContentView(R.layout.ct_setting_plugin_layout);
		setTitle(getString(R.string.plugin_setting_activity_title));
		flipper = (ViewFlipper)findViewById(R.id.plugin_setting_flipper);
		mainView = (ViewGroup)findViewById(R.id.setting_plugin_main);

		pluginList = (ListView)mainView.findViewById(R.id.settings_plugin_list);
		// Focus goes to whole rows rather than to the views inside them. The list itself is filled
		// later, in onResume.
		pluginList.setItemsCanFocus(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK != keyCode) {
			return super.onKeyDown(keyCode, event);
		} else if (flipper.getCurrentView() == mainView) {
			finish();
		} else {
			flipper.showPrevious();
		}
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Before the list is built, a disabled personal gallery plugin is enabled if the gallery
		// was changed, and the changed flag is cleared. Its row then already shows it enabled. The
		// NORMAL type routes setEnabled through savePluginState.
		super.onResume();
		
		LockscreenApp app = LockscreenApp.getInstance();
		
		PluginItem galleryPlugin = new PluginItem(app.getContext(), app.getPersonalGalleryPlugin(), PluginItem.PluginInterfaceType.NORMAL); 		
		if(!galleryPlugin.isEnabled() && GalleryActivity.isGalleryChanged(app.getContext())) {
			galleryPlugin.setEnabled(true);
			GalleryActivity.clearGalleryChanged(app.getContext());
		}
		
		loadPluginList();
	}
	
	/* Plugin List View Adapter */
	class PluginSettingHost extends ArrayAdapter<PluginSettingActivity.PluginItem> {
			final PluginSettingActivity settingActivity = PluginSettingActivity.this;


			/**
			 * Removes items whose visibility preference is off. It changes the passed list itself,
			 * which ArrayAdapter keeps as its data. Resource id 0 is passed because getView
			 * inflates its own row layout.
			 */
			public PluginSettingHost(Context context, List<PluginItem> plugins) {
				super(context, 0, plugins);
				List<PluginItem> removable = new ArrayList<PluginSettingActivity.PluginItem>();
				
				for (PluginItem item : plugins) {
					if (!PluginSettingActivity.isPluginVisible(context, item, item.getPlugin().isVisibleInSettingsByDefault())) {
						removable.add(item);
					}
				}
				
				if (!removable.isEmpty()) plugins.removeAll(removable);
				notifyDataSetChanged();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when one is given and takes its child views from the
				// holder stored in its tag, so the view lookups run only once per row view.
				final PluginItem item = getItem(position);
				PluginViewHolder holder = null;
				
				if (convertView == null) {
					// inflate
					convertView = View.inflate(getContext(), R.layout.ct_setting_plugin_item, null);
					// tag holder
					holder = new PluginViewHolder();
					holder.enableBox = (CheckBox) convertView.findViewById(R.id.plugin_enable);
					holder.name = (TextView) convertView.findViewById(R.id.plugin_name);
					holder.description = (TextView) convertView.findViewById(R.id.plugin_description);
					holder.icon = (ImageView) convertView.findViewById(R.id.plugin_icon);
					holder.separator = convertView.findViewById(R.id.plugin_separator);
					holder.arrow = convertView.findViewById(R.id.arrow);
					convertView.setTag(holder);
				
				}
				else holder = (PluginViewHolder) convertView.getTag();
				
				// set data
				holder.name.setText(item.getName());
				holder.description.setText(item.getDescription());
				
				// A new callback is made on each bind, holding this adapter and the row's holder;
				// only RSS items pass it on to loadIcon.
				PhotoLoadCallback callback = new PhotoLoadCallback(this, holder);
				holder.icon.setImageDrawable(item.getIcon(callback));
				// The checkbox carries its item in its tag.
				holder.enableBox.setTag(item);

				final boolean isChecked = PluginSettingActivity.isPluginChecked(getContext(), item);
				final boolean isVisible = PluginSettingActivity.isPluginVisible(getContext(), item, item.getPlugin().isVisibleInSettingsByDefault());
				
				// The listener is detached before setChecked, so loading the stored state into a
				// recycled row does not fire a toggle; a new listener is attached right after.
				holder.enableBox.setOnCheckedChangeListener(null);
				
				holder.enableBox.setChecked(item.isEnabled());
				holder.enableBox.setOnCheckedChangeListener(new PluginToggleListener(this));
				
				holder.enableBox.setVisibility(View.VISIBLE);
				holder.arrow.setVisibility(View.GONE);
				
				// Drawer plugins with children show an arrow in place of the checkbox and
				// separator.
				boolean bDrawerWithChildren = item.plugin.isDrawerWithChildren();
				
				
				// Whether the row's views are active or greyed out follows isPluginChecked, while
				// the tick itself follows isEnabled.
				holder.name.setEnabled(isChecked);
				holder.description.setEnabled(isChecked);
				holder.icon.setEnabled(isChecked);
				holder.enableBox.setEnabled(isChecked);
				holder.separator.setEnabled(isChecked);
				holder.arrow.setEnabled(isChecked);
				
				convertView.setEnabled(isChecked);
				
				// A hidden item collapses its whole row to GONE. Example: visible with
				// bDrawerWithChildren true gives checkbox GONE, separator GONE and arrow VISIBLE,
				// which overrides the defaults set above.
				holder.name.setVisibility(isVisible ? View.VISIBLE : View.GONE);
				holder.description.setVisibility(isVisible ? View.VISIBLE : View.GONE);
				holder.icon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
				holder.enableBox.setVisibility(isVisible ? ( bDrawerWithChildren ? View.GONE : View.VISIBLE) : View.GONE);
				holder.separator.setVisibility(isVisible ? ( bDrawerWithChildren ? View.GONE : View.VISIBLE) : View.GONE);
				holder.arrow.setVisibility(isVisible ? ( bDrawerWithChildren ? View.VISIBLE : View.GONE) : View.GONE);
				convertView.setVisibility(isVisible ? View.VISIBLE : View.GONE);

				return convertView;
			}
			
		}

	/**
	 * The type decides which of plugin, rssFeed or theme is set and which branch each getter
	 * takes; the fields for other types stay null. For APP none of them is set, and the getters
	 * use the context.
	 */
	public static class PluginItem {
		public static final String EXTRA_PACKAGE_NAME = "package_name";
		public static final String EXTRA_ITEM_NAME = "item_name";
		private Context mContext;
		private ILockScreenPlugin plugin;
		PluginInterfaceType type = PluginInterfaceType.NONE;

		RssPlugin rssFeed;
		private Theme theme;
		
		public enum PluginInterfaceType { 
			NORMAL, 
			RSS, 
			THEME, 
			NONE, 
			APP
		}
		
		/**
		 * Picks the type from the object's runtime class, testing ILockScreenPlugin first;
		 * anything else, including null, throws IllegalArgumentException. This constructor never
		 * yields APP or NONE.
		 */
		public PluginItem(Context context, Object plugin) {
		
			this.mContext = context;
			
			if (plugin instanceof ILockScreenPlugin) {
				this.plugin = (ILockScreenPlugin) plugin;
				type = PluginInterfaceType.NORMAL;
			}
			else if(plugin instanceof RssPlugin) {
				this.rssFeed = (RssPlugin) plugin;
				type = PluginInterfaceType.RSS;
			}
			else if(plugin instanceof Theme) {
				this.theme = (Theme) plugin;
				type = PluginInterfaceType.THEME;
			}
			else throw new IllegalArgumentException("Argument \"plugin\" must be RSSFeed, YouTubeConfigurationInfo or implement ILockScreenPlugin!");
			
		}
		
		/**
		 * Takes the type from the caller and casts the object to match. A mismatched object's
		 * ClassCastException is rethrown as IllegalArgumentException, while null passes every
		 * cast. APP ignores the object, and NONE is rejected before anything is stored.
		 */
		public PluginItem(Context context, Object plugin, PluginInterfaceType type) {
			
			if(type == PluginInterfaceType.NONE)
				throw new IllegalArgumentException("PluginInterfaceType can't be NONE in PluginItem constructor!");
			
			this.mContext = context;
			this.type = type;
			
			try {
				switch (this.type) {
				case NORMAL:
					this.plugin = (ILockScreenPlugin) plugin; 
					break;
				case RSS:
					this.rssFeed = (RssPlugin) plugin; 
					break;
				case THEME:
					this.theme = (Theme) plugin;
					break;
				case APP:
					break;
				}
			} catch (RuntimeException e) {
				throw new IllegalArgumentException("Argument \"plugin\" in PluginItem dose not match \"type\"!");
			}
		}
		
		/**
		 * For a deletable item, starts the system delete screen for the package with request code
		 * 8, but only if the package manager knows the package; an unknown package is logged.
		 * Otherwise it shows a confirmation dialog whose OK button is handled by
		 * PluginDialogClickListener.
		 */
		private void showUninstallPrompt(Activity activity, boolean isDeletable) {
			
			Uri packageUri = Uri.parse("package:" + getPackageName());
			
			if (isDeletable) {
			  
				try {
					PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(getPackageName(),0);
	
					if (packageInfo != null) {
						Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
						Bundle extras = new Bundle();
						extras.putString(EXTRA_PACKAGE_NAME, getPackageName());
						intent.putExtras(extras);
						activity.startActivityForResult(intent, 8);
					}
				} catch (PackageManager.NameNotFoundException e) {
					Log.i("PluginItem", "No APK was found for package: " + getPackageName(), e);
				}
			} 
			else {
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(getPackageName());
				builder.setMessage("Uninstall application ?"); 
				builder.setNegativeButton("Cancel", null);
				builder.setPositiveButton("OK", new PluginDialogClickListener(this));
				builder.show(); 	
			}
		}
		
		/**
		 * The callback is used only for RSS feeds; NONE matches no case and returns null.
		 */
		public Drawable getIcon(BitmapCallback callback) {
			Drawable result = null;
			switch (type) {
			case NORMAL:
				result = plugin.getIcon();
				break;
			case RSS:
				result = rssFeed.loadIcon(callback);
				break;
			case THEME:
				result = theme.getIcon();
				break;
			case APP:
				result = mContext.getResources().getDrawable(R.drawable.ct_app_icon);
				break;
			}
			return result;
		}
		
		/**
		 * Only NORMAL items open a settings screen.
		 */
		public void openSettings(PluginSettingActivity activity) {
			switch (type) {
			case NORMAL:
				activity.openPluginSettings(plugin);
				break;
			default:
				break;
			}
		}
		
		/**
		 * Only RSS feeds can report themselves deletable; every other type goes to the
		 * confirmation-dialog branch.
		 */
		public void uninstall(Activity activity) {
			boolean isDeletable = false;
			if (type == PluginInterfaceType.RSS)
				isDeletable = rssFeed.isDeletable();
			showUninstallPrompt(activity, isDeletable);
		}
		
		/**
		 * Null unless the type is NORMAL.
		 */
		public ILockScreenPlugin getPlugin() {
			return plugin;
		}

		/**
		 * Themes and the app have an empty description, while NONE returns null.
		 */
		public String getDescription() {
			String result = null;
			switch (type) {
			case NORMAL:
				result = plugin.getDescription();
				break;
			case RSS:
				result = rssFeed.getDescription();
				break;
			case THEME:
				result = "";
				break;
			case APP:
				result = "";
				break;
			}
			return result;
		}

		public String getName() {
			String result = null;
			switch (type) {
			case NORMAL:			
				result = plugin.getName(); 
				break;
			case RSS:
				result = rssFeed.getTitle();
				break;
			case THEME:
				result = theme.getName();
				break;
			case APP:
				result = mContext.getString(R.string.app_name);
				break;
			}
			return result;
		}

		/**
		 * For NORMAL, this is the Java package of the plugin's class, not a value the plugin
		 * reports.
		 */
		public String getPackageName() {
			String result = null;
			switch (type) {
			case NORMAL:
				result = plugin.getClass().getPackage().getName();
				break;
			case RSS:
				result = rssFeed.getPackageName();
				break;
			case THEME:
				result = theme.getPackageName();
				break;
			case APP:
				result = mContext.getPackageName();
				break;
			}
			return result;
		}
		
		/**
		 * Null for THEME, APP and NONE.
		 */
		public Integer getPluginId() {
			Integer result = null;
			switch (type) {
			case NORMAL:
				result = plugin.getPluginId(); 
				break;
			case RSS:
				result = rssFeed.getPluginId();
				break;
			}
			return result;
		}
			
		/**
		 * Only NORMAL items can be off by default; every other type defaults to allowed.
		 */
		public boolean isAllowedByDefault() {
			boolean allowedByDefault;
			
			switch(type) {
	        case NORMAL:
	        	allowedByDefault = plugin.isAllowedByDefault();
	            break;
	        default:
	        	allowedByDefault = true;
		}
		
		return allowedByDefault;
		}
		
		/**
		 * NORMAL reads preferences through isPluginEnabledInPrefs, RSS asks the feed, THEME is
		 * always true and APP reads the lock-screen setting. NONE stays false.
		 */
		public boolean isEnabled() {
			boolean enabled = false;
			switch (type) {
			case NORMAL:
				enabled = PluginSettingActivity.isPluginEnabledInPrefs(this.mContext, plugin);
				break;
			case RSS:
				enabled = rssFeed.isEnabled();
				break;
			case THEME:
		    	enabled = true;
				break;
			case APP:
				if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext);
		    	enabled = PreferencesActivity.isLockscreenEnabled(mContext);
		    	break;
			}
			return enabled;
		}
		
		/**
		 * NORMAL persists the state through savePluginState with permanently true, and RSS hands
		 * it to the feed. Other types store nothing, yet the analytics event is sent with the
		 * package name for every type.
		 */
		public void setEnabled(boolean enable) {
			switch (type) {
			case NORMAL:
				PluginSettingActivity.savePluginState(this.mContext, plugin, enable, true);
				break;
			case RSS:
				rssFeed.setEnabled(enable);
				break;
			default:
				break;
			}
			
			AnalyticsTracker statisticsManager = AnalyticsTracker.getInstance(mContext);
			if (null != statisticsManager) {
				statisticsManager.trackPluginActive(getPackageName(), enable);
			}
			
		}
	}

	/**
	 * Kept in each row's tag so getView can rebind a recycled row without looking up its views
	 * again.
	 */
	class PluginViewHolder {
		CheckBox	enableBox;
		TextView	name;
		TextView	description;
		ImageView	icon;
		View		separator;
		View		arrow;
	}
}
