package com.evririo.lockscreen.accessibility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.accessibility.PendingNotifications.NotificationEntry;
import com.evririo.lockscreen.launcher2.BadgeDrawable;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.ui.widget.BaseWidget;
import com.evririo.lockscreen.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The bubble above the unlock ring that lists the missed notifications the lock icon has no room
 * for, each as its app icon with a count. It is hidden while a plugin is open, in edit mode and
 * while a touch is held on the lock screen.
 */
public class NotificationBubble extends BaseWidget {
	private static NotificationBubble instance;

	private final List<Drawable> icons = new ArrayList<Drawable>();
	private final Drawable background;
	private final int iconSize;
	private final int padding;
	private boolean shown = false;
	private boolean editMode = false;
	private ILockScreenPlugin plugin;

	private NotificationBubble(Context context, int id) {
		super(context, id);
		background = context.getResources().getDrawable(R.drawable.ct_notification_bubble);
		float density = context.getResources().getDisplayMetrics().density;
		iconSize = (int) (32 * density);
		padding = (int) (6 * density);
	}

	public static synchronized NotificationBubble getInstance(Context context, int id) {
		if (instance == null) {
			instance = new NotificationBubble(context.getApplicationContext(), id);
		}
		return instance;
	}

	/**
	 * A null list empties the bubble.
	 */
	public synchronized void setItems(List<NotificationEntry> items) {
		icons.clear();
		if (items != null) {
			for (NotificationEntry entry : items) {
				Drawable icon = entry.getDrawable();
				if (icon == null) {
					icon = AppUtils.getAppDrawable(entry.getPackageName(), mContext);
				}
				if (icon == null) {
					icon = mContext.getResources().getDrawable(R.drawable.ct_icon_missed_notif);
				}
				BadgeDrawable badge = new BadgeDrawable(icon, mContext.getResources(), 10);
				badge.setLabel(Integer.toString(entry.getCount()));
				icons.add(badge);
			}
		}
		layoutChildren(0, 0);
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	public synchronized boolean isShown() {
		return shown && !editMode && plugin == null && !icons.isEmpty();
	}

	public void showIfAllowed() {
		setShown(!editMode && plugin == null);
	}

	public void onResume() {
		showIfAllowed();
	}

	public void onEditModeChanged(boolean active) {
		editMode = active;
		showIfAllowed();
	}

	public void setPlugin3(ILockScreenPlugin plugin) {
		this.plugin = plugin;
		showIfAllowed();
	}

	public void clearHighlight() {
		setPlugin3(null);
	}

	@Override
	public boolean needsRedraw() {
		return false;
	}

	@Override
	public synchronized void onDraw(Canvas canvas) {
		background.setBounds(0, 0, width, height);
		background.draw(canvas);
		for (int i = 0; i < icons.size(); i++) {
			int left = padding + i * iconSize;
			icons.get(i).setBounds(left, padding, left + iconSize, padding + iconSize);
			icons.get(i).draw(canvas);
		}
	}

	@Override
	public synchronized void onMeasure(int width, int height) {
		this.width = icons.size() * iconSize + 2 * padding;
		this.height = iconSize + 2 * padding;
	}
}
