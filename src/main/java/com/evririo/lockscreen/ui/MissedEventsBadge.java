/*
 * A draggable badge that shows missed calls, messages and app notifications as a row of count
 * badges, falling back to a single default icon. onUnreadChanged stores the pushed counts and
 * calls refreshNotifications, which rebuilds the composite stack from those counts and the
 * notification tracker and hands overflow entries to the shared notification bubble; updateIcon
 * then picks the stack or the default icon and lays the widget out to fit. The count, stack and
 * icon fields are read and written under the object's lock by these methods and by onDraw.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.accessibility.MissedNotificationTracker;
import com.evririo.lockscreen.accessibility.NotificationBubble;
import com.evririo.lockscreen.accessibility.PendingNotifications.NotificationEntry;
import com.evririo.lockscreen.launcher2.AppEvent;
import com.evririo.lockscreen.launcher2.BadgeDrawable;
import com.evririo.lockscreen.launcher2.CompositeDrawable;
import com.evririo.lockscreen.launcher2.UnreadCountListener;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.ui.widget.DraggableWidget;
import com.evririo.lockscreen.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MissedEventsBadge extends DraggableWidget implements UnreadCountListener
{
	private static final int smsIconRes = R.drawable.ct_icon_missed_sms;
	private static final int callsIconRes = R.drawable.ct_icon_missed_calls;
	
    private Drawable defaultIcon;

    private Drawable mIcon;
    private int callCount = 0;
    private int smsCount = 0;
    private int emailCount = 0;
	private int notificationCount = 0;

	private boolean pressed = false;
	private NotificationBubble bubble = null;
	private float density;
	private CompositeDrawable iconStack;
	public MissedEventsBadge(Context context, Drawable icon, int id) 
	{
		super(context, id);

        defaultIcon = icon;
        mIcon = defaultIcon;
        // The icon must be non-null here, since its intrinsic size sets the initial layout.
        layoutChildren(mIcon.getIntrinsicWidth(), mIcon.getIntrinsicHeight());

        bubble = NotificationBubble.getInstance(context, R.id.popup_id);
		iconStack = new CompositeDrawable();
		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Wraps the resource drawable in a BadgeDrawable labelled with the count in decimal.
	 */
	private BadgeDrawable createCountIcon(int resId, int size, int number)
	{
        //creating a missed event drawable with a count label
		Drawable drawable = getContext().getResources().getDrawable(resId);
        BadgeDrawable badge = new BadgeDrawable(drawable, getContext().getResources(), size);
        badge.setLabel(Integer.toString(number));
        return badge;
	}
	
	/**
	 * With a null package name the most recent missed entry is used. Returns null when there is no
	 * entry or its count is zero; otherwise the app's bitmap is wrapped in a new BitmapDrawable,
	 * or a generic missed-notification drawable is used when the app has none.
	 */
	public static BadgeDrawable createNotificationIcon(Context context, String packageName) 
	{
		//creating default moved missed notification drawable
		NotificationEntry entry = null;
		if (packageName != null) {
			entry = MissedNotificationTracker.getInstance().getEntry(packageName);
		} else {
			entry = MissedNotificationTracker.getInstance().getLatestMissed();
		}
		
		BadgeDrawable badge = null;
		if (entry != null && entry.getCount() > 0) {
			Drawable drawable = null;
			Drawable appDrawable = AppUtils.getAppDrawable(entry.getPackageName(), context);
			if (appDrawable == null) {
				drawable = context.getResources().getDrawable(R.drawable.ct_icon_missed_notif);
			} else {
				Bitmap bitmap = ((BitmapDrawable) appDrawable).getBitmap();
				drawable = new BitmapDrawable(context.getResources(), bitmap);
			}
			badge = new BadgeDrawable(drawable, context.getResources(), 10);
			badge.setLabel(Integer.toString(entry.getCount()));
		}
		return badge;
	}

	@Override
	public synchronized boolean onUnreadChanged(AppEvent what, int value)
	{
		boolean result = true;
		boolean invalidate = false;
		// Call and Email refresh when the new count is positive or the count changes, so a drop
		// to zero rebuilds the row. Sms refreshes on any change and Notification always
		// refreshes. Unknown events change nothing and return false.
		switch (what.getEvent()) {
			case Call: invalidate = value > 0 || callCount != value; callCount = value; break;
			case Sms: {
				invalidate = smsCount != value; smsCount = value; break;
			}
			case Email: invalidate = value > 0 || emailCount != value; emailCount = value; break;
			case Notification: invalidate = true; break;
			default: result = false;
		}

		if(invalidate) {
			refreshNotifications();
		}

		return result;
	};
	
	@Override
	public boolean needsRedraw()
	{
		return false;
	};

	@Override
	public boolean onPressed(int x, int y) 
	{
		// pressed is cleared here and set on release; updateIcon shows the stack only while it is
		// false, so after a release the default icon stays until the next press.
		pressed = false;
		updateIcon();
		bubble.onPressed(x, y);
		return super.onPressed(x, y);
	}

	@Override
	public boolean onReleased(int x, int y) 
	{
		pressed = true;
		updateIcon();
		vibrated = false;
		bubble.onReleased(x, y);
		
		return super.onReleased(x, y);
	}
	
	public void setDefaultIcon(Drawable icon)
	{
        // A null icon falls back to the dark theme's lock drawable, and the widget is laid out
        // again to that icon's intrinsic size.
        defaultIcon = icon == null ? LockscreenApp.getDarkTheme().getLock() : icon;
		mIcon = defaultIcon;
        layoutChildren(mIcon.getIntrinsicWidth(), mIcon.getIntrinsicHeight());
		
	}
	
	@Override
	public int getHeight() {
		return height;
	}
	
	@Override
	public int getWidth() {
		return width;
	}

	public synchronized void updateIcon()
	{
	    int itemCount = iconStack.size();
		if (!pressed && itemCount > 0) {
			mIcon = iconStack;
			// Each badge slot is 27 dp when several are shown and 49 dp for a single one; the
			// compound assignment truncates the scaled value, e.g. two items at density 2.0 give
			// 54 px slots and a 108 by 54 layout.
			int iconSize = itemCount > 1 ? 27 : 49;
			iconSize *= density;
			layoutChildren(iconSize * itemCount, iconSize);
        } else {
            mIcon = defaultIcon;
            layoutChildren(defaultIcon.getIntrinsicWidth(), defaultIcon.getIntrinsicHeight());
		}
	}

	/**
	 * Called when the state of notifications has changed
	 */
	public synchronized void refreshNotifications()
	{
		List<NotificationEntry> notifications = MissedNotificationTracker.getInstance().getMissedNotifications();
		notificationCount = notifications.size();
		iconStack.clear();

		// Slot order is calls first, then SMS and email merged into one count, then notification
		// apps until the stack holds two badges.
		if (callCount > 0) {
			BadgeDrawable drawable = createCountIcon(callsIconRes, 10, callCount);
			iconStack.addDrawable(drawable);
		}

		if (emailCount + smsCount > 0) {
			BadgeDrawable drawable = createCountIcon(smsIconRes, 10, smsCount + emailCount);
			iconStack.addDrawable(drawable);
		}

		if(notificationCount > 0) {
			List<NotificationEntry> others = new ArrayList<NotificationEntry>(5);
			for (NotificationEntry packageName : notifications) {
				// Entries that no longer fit go to the bubble; e.g. with missed calls, a message
				// and three apps, the stack holds calls and messages and all three apps go to the
				// bubble.
				if (iconStack.size() < 2) {
					BadgeDrawable drawable = createNotificationIcon(getContext(), packageName.getPackageName());
					iconStack.addDrawable(drawable);
				} else {
					others.add(packageName);
				}
			}
			bubble.setItems(others);
		} else if (notificationCount == 0) {
			// With no notifications the bubble's list is cleared with null.
			bubble.setItems((List<NotificationEntry>) null);
		}

		updateIcon();
	}

	@Override
	public synchronized void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		mIcon.draw(canvas);
	}

    @Override
    public void onMeasure(int widthSpec, int heightSpec)
    {
        height = heightSpec;
        width = widthSpec;

        mIcon.setBounds(0, 0, width, height);

        // The drag limit is one and a half times the smaller side, e.g. 81 for a 108 by 54 badge.
        setMaxDistance((int)((height > width ? width : height) * 1.5f));
    }
}
