/*
 * Draws a battery icon followed by the charge percentage. onBatteryChanged turns a battery
 * broadcast Intent into a percentage, an icon index and a plugged flag. Only when one of these
 * changes does it refresh the icon and text, lay out again and ask LockerActivity to redraw. Icons
 * come from BatteryIconCache, which loadColor resets with the paint color so the drawables match
 * the text. Text size is the base size times a stored percentage (default 125), and getScaleFactor
 * reports how far the widest layout can grow before it spans the screen width.
 */
package com.evririo.lockscreen.searchwidget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.PictureDrawable;
import android.os.BatteryManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evririo.lockscreen.Invalidatable;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.lib.R;
import com.brilerex.plugin.urls.DeviceInfo;

public class BatteryWidget extends BaseWidget {

	/**
	 * Ratio of screen width to the widest layout width, set by computeScale.
	 */
	private float maxScale;
	private int padding = 0;
	private int ascent = 0;
	private String statusLabel;
	private final String[] levelLabels;
	private int level;
	private int chargeState = 0;
	private int batteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
	private BatteryIconCache icons = null;
	private int iconWidth;
	private int iconHeight;
	/**
	 * Icon index from 0 to 4 produced by toLevelIndex; refreshContent uses it when the device is
	 * not plugged in.
	 */
	private int levelIndex;

	private ImageView icon;
	private Typeface mTypeface;
	private float baseTextSize;
	private String text;

	public BatteryWidget(final Context context, int id,
			final Invalidatable container) {
		super(context, id, container,
				context.getString(R.string.screen_widget_battery_name),
				createSettings());
		// Must be assigned before update() below, because the overridden loadColor passes the
		// paint color into this cache.
		icons = new BatteryIconCache(mContext);
		// Inflated without a parent, so layoutIcon measures and lays it out by hand and onDraw
		// draws it straight onto the canvas.
		icon = (ImageView) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.ct_widget_battery_meter_layout, null);
		this.levelLabels = new String[] { "", "", "" };
		mTypeface = Typeface.DEFAULT;
		setTypeface(mTypeface);
		padding = (int) mContext.getResources().getDimension(
				R.dimen.widgets_horizontal_padding);
		update();
	}

	/**
	 * Picks label index 0 when charging, 1 when full and 2 for every other status.
	 */
	private void updateStatusLabel(final int state) {
		this.batteryStatus = state;
		switch (this.batteryStatus) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			this.statusLabel = this.levelLabels[0];
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			this.statusLabel = this.levelLabels[1];
			break;
		default:
			this.statusLabel = this.levelLabels[2];
			break;
		}
	}

	// Maps a 0-100 battery percentage to an icon index from 0 to 4.
	private int toLevelIndex(final int level) {
		// Examples: 0 gives ceil(-0.17) = 0, 50 gives ceil(1.92) = 2 and 100 gives ceil(4.0) = 4;
		// a missing level of -1 also rounds up to 0.
		return (int) Math.ceil(level * 5 / 120.0F - 0.1666666716337204);
	}

	/**
	 * Lays out with the text "100%" so that width is the widest the percentage can need, measured
	 * with the widget paint at its current size. text keeps the value "100%" until the next
	 * refreshContent.
	 */
	private int getMaxWidth() {
		text = "100%";
		layoutIcon();
		Paint tp = new Paint();
		tp.setTextSize(baseTextSize);
		tp.setTypeface(mTypeface);
		return width;
	}

	/**
	 * The battery widget is disabled by default, while the clock and date widgets pass true.
	 */
	static WidgetPreferences createSettings() {
		return new BatteryWidgetSettings(
				BatteryListener.buildPrefix("BatteryWidget"), false);
	}

	/**
	 * Height is two text lines, (|ascent| + descent) * 2, and the icon keeps its intrinsic aspect
	 * ratio: a 20x40 icon at height 60 becomes 30 wide. Width adds the padding and the longest of
	 * the current text and the status labels. A disabled widget gets 0x0.
	 */
	private void layoutIcon() {
		if (isEnabled()) {
			Paint.FontMetrics fm = paint.getFontMetrics();
			height = (int) (Math.abs(fm.ascent) + fm.descent) * 2;
			ascent = (int) Math.abs(fm.ascent);
			int w = (int) (height * ((float) iconWidth / (float) iconHeight));
			int h = height;
			icon.setLayoutParams(new LinearLayout.LayoutParams(w, h));
			icon.forceLayout();
			icon.measure(
					View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			icon.layout(0, 0, icon.getMeasuredWidth(), icon.getMeasuredHeight());

			String text = this.text;
			for (String t : this.levelLabels) {
				if (t.length() > text.length()) {
					text = t;
				}
			}
			width = (int) (icon.getMeasuredWidth() + padding + paint
					.measureText(text));
		} else {
			width = 0;
			height = 0;
		}
	}

	/**
	 * maxScale works out to screen width divided by the widest layout width: a 1080-pixel screen
	 * and a 270-pixel layout give 4.0.
	 */
	private void computeScale() {
		float baseWidth = getMaxWidth();
		float noScaleFactor = baseWidth / baseTextSize;
		maxScale = DeviceInfo.getDisplayMetrics(mContext).widthPixels
				/ noScaleFactor / baseTextSize;
	}

	// Loads the battery icons in the widget color and keeps them until the color changes.
	private static class BatteryIconCache {

		private int color;

		PictureDrawable chargingIcon = null;

		PictureDrawable icon100 = null;
		PictureDrawable icon75 = null;
		PictureDrawable icon50 = null;
		PictureDrawable icon25 = null;
		PictureDrawable iconEmpty = null;

		PictureDrawable currentIcon = null;

		Resources resources = null;

		int currentLevel = -1;

		public BatteryIconCache(Context context) {
			resources = context.getResources();
		}

		/**
		 * Uses the cache's current color, so icons loaded after setColor take the new color;
		 * returns null when no layer comes back.
		 */
		private PictureDrawable loadIcon(int id) {
			com.f.a.b layer = com.f.a.d.a(resources, id, -1310580,
					color);
			return layer == null ? null : layer.a();
		}

		private void clearIcons() {
			chargingIcon = null;

			icon100 = null;
			icon75 = null;
			icon50 = null;
			icon25 = null;
			iconEmpty = null;
		}

		/**
		 * Loads each level's drawable on its first request; a level outside 0 to 4 returns the
		 * icon that was returned last.
		 */
		public PictureDrawable getIcon(int level) {
			if (currentLevel != level) {
				switch (level) {
				case 4:
					if (icon100 == null) {
						icon100 = loadIcon(R.drawable.ct_stat_battery_100);
					}
					currentIcon = icon100;
					break;
				case 3:
					if (icon75 == null) {
						icon75 = loadIcon(R.drawable.ct_stat_battery_75);
					}
					currentIcon = icon75;
					break;
				case 2:
					if (icon50 == null) {
						icon50 = loadIcon(R.drawable.ct_stat_battery_50);
					}
					currentIcon = icon50;
					break;
				case 1:
					if (icon25 == null) {
						icon25 = loadIcon(R.drawable.ct_stat_battery_25);
					}
					currentIcon = icon25;
					break;
				case 0:
					if (iconEmpty == null) {
						iconEmpty = loadIcon(R.drawable.ct_stat_battery_empty);
					}
					currentIcon = iconEmpty;
					break;

				}
			}

			return currentIcon;
		}

		public PictureDrawable getChargingIcon() {
			if (chargingIcon == null) {
				chargingIcon = loadIcon(R.drawable.ct_stat_battery_charging);
			}
			return chargingIcon;
		}

		/**
		 * Drops all cached drawables so each one is reloaded in the new color. Because loadColor
		 * calls this on every update, the icons are rebuilt after each update.
		 */
		public void setColor(int color) {
			this.color = color;

			clearIcons();

		}

	}

	@Override
	public void setShadow(final float radius, final float dx, final float dy,
			final int color) {
		paint.setShadowLayer(radius, dx, dy, color);
	}

	@Override
	public boolean saveSize(int percent) {
		// commit writes synchronously and its result is returned; getTextSizePercent reads the
		// stored percent back.
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(
				mContext.getString(R.string.setting_screen_widget_battery_size_key),
				percent);
		return ed.commit();

	}

	@Override
	public boolean needsRedraw() {
		return false;
	}

	public void onBatteryChanged(final Intent intent) {
		// The value becomes a percentage only when both extras are present, for example level 45
		// of scale 50 gives 90; otherwise the raw level is kept.
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		if ((level >= 0) && (scale > 0)) {
			level = (level * 100) / scale;
		}

		final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
				BatteryManager.BATTERY_STATUS_UNKNOWN);

		final int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		// Any nonzero plug type counts as charging.
		final int chargingState = plugged != 0 ? 1 : 0;

		final int levelIndex = toLevelIndex(level);
		// Nothing happens unless something visible changed. refreshContent must run before
		// layoutIcon, because the layout reads the new text and the new icon size.
		if ((levelIndex != this.levelIndex)
				|| (this.batteryStatus != status)
				|| (this.chargeState != chargingState)
				|| (this.level != level)) {
			this.chargeState = chargingState;
			this.levelIndex = levelIndex;
			this.level = level;

			updateStatusLabel(status);
			refreshContent();
			layoutIcon();
			if (LockerActivity.getInstance() != null) {
				LockerActivity.getInstance().invalidate();
			}
		}
	}

	@Override
	public void setTextScale(final float scale) {
		// At the default 125 percent, a scale of 40 gives a text size of 50.
		float multiply = getTextSizePercent() / 100.0f;
		paint.setTextSize(multiply * scale);
	}

	@Override
	public void setBaseSize(float size) {
		baseTextSize = size;
		computeScale();
	}

	@Override
	public void loadColor() {
		super.loadColor();
		icons.setColor(paint.getColor());
	}

	@Override
	public int getTextSizePercent() {
		return prefs
				.getInt(mContext
						.getString(R.string.setting_screen_widget_battery_size_key),
						125);
	}

	@Override
	public void resetSize() {
		// Removing the key makes getTextSizePercent fall back to 125, and update then applies that
		// size and lays out again.
		SharedPreferences.Editor ed = prefs.edit();
		ed.remove(mContext
				.getString(R.string.setting_screen_widget_battery_size_key));
		ed.commit();
		update();
	}

	@Override
	public float getScaleFactor() {
		return maxScale;
	}

	@Override
	public boolean isScalable() {
		return true;
	}

	@Override
	public void refreshContent() {
		PictureDrawable iconToSet;
		// chargeState is 1 while the device is plugged in
		if (this.chargeState == 1) {
			iconToSet = icons.getChargingIcon();
		} else {
			iconToSet = icons.getIcon(this.levelIndex);
		}

		if (iconToSet != null) {
			icon.setImageDrawable(iconToSet);

			iconWidth = iconToSet.getIntrinsicWidth();
			iconHeight = iconToSet.getIntrinsicHeight();
		}
		text = level + "%";
	}

	@Override
	public void onDraw(final Canvas canvas) {
		canvas.save();
		icon.draw(canvas);
		canvas.translate(icon.getWidth() + padding, 0);
		// The baseline sits at half the height plus half the ascent, using integer division; with
		// height 60 and ascent 20 it falls at 40.
		canvas.drawText(text, 0, getHeight() / 2 + ascent / 2, paint);
		canvas.restore();
	}

	/**
	 * The measure specs are ignored; width and height come from layoutIcon inside update.
	 */
	@Override
	public void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		update();
	}

	/**
	 * Sets the plugged flag directly; a value of 1 selects the charging icon at the next
	 * refreshContent.
	 */
	public void setState(int _updatedState) {
		chargeState = _updatedState;
	}

	@Override
	public void update() {
		// Text size is set before layoutIcon because the layout reads the paint's font metrics.
		// Until setBaseSize runs, baseTextSize is 0, and so is the text size.
		loadColor();
		setTextScale(baseTextSize);
		refreshContent();
		layoutIcon();
	}

}
