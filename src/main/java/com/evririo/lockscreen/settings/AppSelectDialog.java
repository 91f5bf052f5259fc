/*
 * Shows a filterable list of apps that can be put into one shortcut slot, with a first row that
 * clears the slot instead. buildAppAdapter picks the candidate apps by the slot's category and
 * drops apps already saved in that category. onCreate binds that adapter to the list and wires the
 * filter field to it. A tap turns the row into a ShortcutItem with the slot's category and order,
 * reports it to analytics, hands it to the ShortcutCallback and closes the dialog.
 */
package com.evririo.lockscreen.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.CategoryPreferences.PanelCategory;
import com.evririo.lockscreen.settings.ShortcutItem.ShortcutStatus;
import com.evririo.lockscreen.settings.db.ShortcutDatabase;
import com.evririo.lockscreen.statistics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class AppSelectDialog extends Dialog implements AdapterView.OnItemClickListener {
	
	public interface ShortcutCallback {
		void onShortcutSelected(ShortcutItem shortcut);
	}
	
	public class AppListAdapter extends ArrayAdapter{
		private Context mContext;
		/**
		 * Apps that match the current filter text. The ArrayAdapter base keeps the full list, so
		 * filtering never loses entries.
		 */
		private List<ApplicationInfo> filteredApps = new ArrayList<ApplicationInfo>();
		
		public AppListAdapter(Context context, List<ApplicationInfo> applications){
			// Resource id 0 is enough because getView inflates its own layout.
			super(context, 0);
			mContext = context;
			for (ApplicationInfo app: applications) {
				filteredApps.add(app);
	            add(app);
			}
		}

		/**
		 * Rebuilds filteredApps from the full list in the base adapter. super.getCount and
		 * super.getItem bypass the overrides below. An app is kept when its label contains the
		 * text, ignoring case, so an empty text keeps every app.
		 */
		private void applyFilter(String filterText) {
			filteredApps.clear();
			filterText = filterText.toLowerCase();
			for (int i = 0; i < super.getCount(); i++) {
	            ApplicationInfo info = (ApplicationInfo) super.getItem(i);
	            if (info.loadLabel(mContext.getPackageManager()).toString().toLowerCase().contains(filterText)) {
	            	filteredApps.add((ApplicationInfo) super.getItem(i));
	            }
	        }
	        notifyDataSetChanged();
		}
		
		public ApplicationInfo getAppInfo(int position) {
			// Position 0 is the clear-slot row and maps to null. Other rows are shifted by one;
			// for example, position 2 gives filteredApps[1].
			return position == 0 ? null : filteredApps.get(position - 1);
		}

		public void setFilterText(CharSequence cs) {
			applyFilter(cs.toString());
		}
		
		@Override
		public int getCount() {
			// Adds one row for the clear-slot entry, so it still shows when no app matches the
			// filter.
			return filteredApps.size() + 1;
		}

		@Override
		public Object getItem(int i) {
			return getAppInfo(i);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null) {
				LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.ct_shortcut_item_layout, null);
			}

			TextView title = (TextView) view.findViewById(R.id.shortcut_title);
			TextView description = (TextView) view.findViewById(R.id.shortcut_description);
			ImageView icon = (ImageView) view.findViewById(R.id.shortcut_icon);
			// The description is hidden on every row, recycled ones included.
			description.setVisibility(View.GONE);
			
			if (position == 0) {
				title.setText(mContext.getString(R.string.change_app_dialog_free_app_position));
				icon.setImageResource(android.R.drawable.ic_menu_help);
			} else {
				ApplicationInfo app = getAppInfo(position);
				title.setText(app.loadLabel(mContext.getPackageManager()).toString()); 
				Drawable img = app.loadIcon(mContext.getPackageManager());
				if (img != null) { 
					img.setAlpha(255); 
					icon.setImageDrawable(img); 
				} else {
					icon.setImageResource(android.R.drawable.ic_menu_help); 
				}
			}

			return view;
		}
		
	}

	private ShortcutItem shortcut;
	private ShortcutDatabase shortcutStore;
	private ShortcutCallback listener;
	private Context mContext;

	public AppSelectDialog(Context context, ShortcutItem shortcut, ShortcutDatabase shortcutStore, ShortcutCallback listener) {
		super(context);
		mContext = context;
		this.shortcut = shortcut;
		this.shortcutStore = shortcutStore;
		this.listener = listener;
	}

	/**
	 * For each saved shortcut, collects the first app whose package name matches it, ignoring
	 * case. It then removes those apps from the given list in place and returns that same list.
	 */
	private List<ApplicationInfo> excludeAssignedApps(List<ApplicationInfo> apps, List<ShortcutItem> assignedShortcuts) {
		List<ApplicationInfo> assignedApps = new ArrayList<ApplicationInfo>();
		for (ShortcutItem item : assignedShortcuts) {
			for (ApplicationInfo app : apps) {
				if (app.packageName.equalsIgnoreCase(item.getPackageName())) {
					assignedApps.add(app);
					break;
				}
			}			
		}
		apps.removeAll(assignedApps);
		return apps;
	}

	private AppListAdapter buildAppAdapter() {
		List<ApplicationInfo> apps = null;
		// Text, Camera and Apps each have their own source list. For any other category, apps
		// stays null.
		if (shortcut.getCategory() == PanelCategory.Text)
		{
			apps = ShortcutHelper.getTextApps(mContext);
		}
		else if (shortcut.getCategory() == PanelCategory.Camera)
		{
			apps = ShortcutHelper.getCameraApps(mContext);
		}
		else if (shortcut.getCategory() == PanelCategory.Apps)
		{
			apps = ShortcutHelper.getInstalledApps(mContext);
		}

		AppListAdapter adapter;
		List<ShortcutItem> savedShortcuts = shortcutStore.getShortcutsByCategory(shortcut.getCategory());
		// Saved shortcuts of this category are subtracted so that an app already placed in the
		// category is not offered again.
		if (savedShortcuts.size() != 0) {
			adapter = new AppListAdapter(mContext, excludeAssignedApps(apps, savedShortcuts));
		} else {
			adapter = new AppListAdapter(mContext, apps);
		}
		
		return adapter;
	}
	
	/** Called when the dialog is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window w = getWindow();
		w.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		setCanceledOnTouchOutside(true);
		
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.ct_app_select_layout);
		
		final EditText appFilter = (EditText) findViewById(R.id.app_name_edit);
        final TextView title = (TextView) findViewById(R.id.shortcuts_customize_title);
        final ListView list = (ListView) findViewById(R.id.apps_list);
        
        title.setText(mContext.getString(R.string.change_app_dialog_description));
		
        final AppListAdapter adapter = buildAppAdapter();
        list.setAdapter(adapter);
        // Each text change is handed to AppFilterWatcher together with this adapter.
        appFilter.addTextChangedListener(new AppFilterWatcher(this, adapter));
        
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Goes through the adapter's getItem, so the first row yields null.
		ApplicationInfo app = (ApplicationInfo) parent.getItemAtPosition(position);
		ShortcutItem item;
		// A chosen app becomes a Checked shortcut with the same category and order as the slot
		// being edited. The clear-slot row gives a ShortcutItem built for that slot without an
		// app.
		if (app != null) {
			item = ShortcutFactory.getInstance().createShortcut(getContext(), app, shortcut.getCategory(), shortcut.getOrder(), ShortcutStatus.Checked);
		} else {
			item = new ShortcutItem(mContext, shortcut.getOrder(), shortcut.getCategory());
		}
		
		final boolean isEnabled = (app != null);		
		// Analytics gets the category and true if an app was set, or false if the slot was
		// cleared.
		AnalyticsTracker.getInstance(mContext).trackShortcutSetting(shortcut.getCategory(), isEnabled);

		if (listener != null) {
			listener.onShortcutSelected(item);
		}
		// The callback runs before the dialog closes.
		dismiss();
	}
}
