/*
 * Static helpers for locker icons: they fill an ImageView from a bitmap or a resource, map a panel
 * category to a drawable with square bounds sized from screen density, read the plugin limit once
 * from resources into a static field, and measure the straight-line distance between two points.
 * getIconDrawable combines getIconResource and getIconSize.
 */
package com.evririo.lockscreen.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.settings.CategoryPreferences.PanelCategory;

public class IconHelper {

	/**
	 * -1 means the value has not been read yet; once read from resources, it is kept for the life
	 * of the process.
	 */
	private static int	cachedMaxPlugins	= -1;

	/**
	 * Uses the first one present: the bitmap, then a non-zero resource id, then a dark gray color.
	 * A resource id of 0 counts as absent.
	 */
	public static void setImageOrDefault(final ImageView view, final Bitmap icon, final int iconResource) {
		if (icon != null) {
			view.setImageBitmap(icon);
		} else if (iconResource != 0) {
			view.setImageResource(iconResource);
		} else {
			view.setImageResource(android.R.color.darker_gray);
		}
	}

	public static int getMaxPluginsInLocker(final Context context) {
		if (cachedMaxPlugins == -1) {
			cachedMaxPlugins = context.getResources().getInteger(R.integer.max_number_of_plugins_in_locker);
		}
		return cachedMaxPlugins;
	}

	public static int getIconSize(final Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// The size is 30% of densityDpi, truncated, so 320 dpi gives 96 and 240 gives 72. A
		// density of 0 falls back to 48.
		return dm.densityDpi != 0 ? (int) (dm.densityDpi * 0.3) : 48;
	}

    public static void setImage(final ImageView view, final Bitmap icon) {
        IconHelper.setImageOrDefault(view, icon, 0);
    }

	public static Drawable getIconDrawable(final Context context, final PanelCategory category) {
		Drawable iconDrawable = context.getResources().getDrawable(IconHelper.getIconResource(category));
		int iconSize = IconHelper.getIconSize(context);
		iconDrawable.setBounds(0, 0, iconSize, iconSize);
		return iconDrawable;
	}

	public static int distance(final int x1, final int y1, final int x2, final int y2) {
		int dx = x1 - x2;
		int dy = y1 - y2;
		// Euclidean distance truncated toward zero: (0,0) to (3,4) gives 5, and (0,0) to (1,1)
		// gives 1.
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	public static int getIconResource(final PanelCategory category) {
		int iconRes;
		switch (category) {
			case Contact:
				iconRes = R.drawable.ct_pref_icon_contacts;
				break;
			case Text:
				iconRes = R.drawable.ct_pref_icon_myapps;
				break;
			case Camera:
				iconRes = R.drawable.ct_pref_icon_camera;
				break;
			case Apps:
				iconRes = R.drawable.ct_pref_icon_recent;
				break;
			default:
				iconRes = android.R.drawable.ic_menu_help;
				break;
		}
		return iconRes;
	}

}
