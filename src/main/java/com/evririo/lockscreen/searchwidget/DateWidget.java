/*
 * Draws the date on two lines, the short weekday above the short month and day. refreshContent
 * also keeps a full date string and the one before it. When these differ, including on the first
 * update, update recomputes maxScale. If the layout is then wider than the screen, it stores a
 * capped percentage and lays out again. Text size is the base size times a stored percentage
 * (default 125).
 */
package com.evririo.lockscreen.searchwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.evririo.lockscreen.Invalidatable;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.utils.AppUtils;
import com.brilerex.plugin.urls.DeviceInfo;

import java.util.Calendar;

public class DateWidget extends BaseWidget {

	/**
	 * Reused on each refresh instead of creating a new calendar.
	 */
	private Calendar calendar = Calendar.getInstance();
	private int ascent;
	private String dateText, previousDate;
	private Typeface typeface;
	private float maxScale;
	private float baseTextSize;
	private String dayText, monthDayText;
	private int fontResId = 0;

	public DateWidget(final Context context, int id,
			final Invalidatable container) {
		super(context, id, container,
				context.getString(R.string.screen_widget_date_name),
				createSettings());
		fontResId = R.string.widget_font_name;
		// Loaded once here and applied again on every update.
		this.typeface = AppUtils.loadTypeface(context,
				context.getString(fontResId));
		update();
	}

	/**
	 * Returns the height of two lines and also stores the ascent that onDraw uses as the first
	 * baseline.
	 */
	private int measureLineHeight(Paint p) {
		Paint.FontMetrics fm = p.getFontMetrics();
		int height = (int) (Math.abs(fm.ascent) + fm.descent) * 2;
		ascent = (int) Math.abs(fm.ascent);
		return height;
	}

	/**
	 * Width is the wider of the two drawn lines; the full dateText is not measured.
	 */
	private int measureMaxWidth(Paint p) {
		final int dayWidth = (int) p.measureText(dayText);
		final int monthDayWidth = (int) p.measureText(monthDayText);

		return Math.max(dayWidth, monthDayWidth);
	}

	static WidgetPreferences createSettings() {
		return new DateWidgetSettings(
				BatteryListener.buildPrefix("DateWidget"), true);
	}

	/**
	 * maxScale equals screen width divided by the widest line at baseTextSize: 1080 over 216 gives
	 * 5.0.
	 */
	private void computeScale() {
		Paint p = new Paint();
		p.setTypeface(typeface);
		p.setTextSize(baseTextSize);
		float baseWidth = measureMaxWidth(p);
		float noScaleFactor = baseWidth / baseTextSize;
		maxScale = DeviceInfo.getDisplayMetrics(mContext).widthPixels
				/ noScaleFactor / baseTextSize;
	}

	private void layoutText() {
		if (isEnabled() && !TextUtils.isEmpty(dateText)) {
			width = measureMaxWidth(paint);
			height = measureLineHeight(paint);
		} else {
			width = 0;
			height = 0;
		}
	}

	@Override
	public boolean saveSize(int percent) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(
				mContext.getString(R.string.setting_screen_widget_date_size_key),
				percent);
		return ed.commit();

	}

	@Override
	public boolean needsRedraw() {
		return false;
	}

	@Override
	public void setTextScale(final float scale) {
		float multiply = getTextSizePercent() / 100.0f;
		paint.setTextSize(multiply * scale);
	}

	@Override
	public void setBaseSize(float size) {
		baseTextSize = size;
		computeScale();
	}

	@Override
	public int getTextSizePercent() {
		return prefs
				.getInt(mContext
						.getString(R.string.setting_screen_widget_date_size_key),
						125);
	}

	@Override
	public void resetSize() {
		SharedPreferences.Editor ed = prefs.edit();
		ed.remove(mContext
				.getString(R.string.setting_screen_widget_date_size_key));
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
		// The old text is kept so that update can tell when the date has rolled over.
		previousDate = dateText;
		calendar.setTimeInMillis(System.currentTimeMillis());
		dateText = DateFormat.format("EEEE, MMMM dd, yyyy", calendar)
				.toString();
		dayText = DateFormat.format("EEE", calendar).toString();
		monthDayText = DateFormat.format("MMM dd", calendar).toString();
	}

	@Override
	public void onDraw(final Canvas canvas) {

		// With an ascent of 30 and a descent of 8, height is 76, so the lines sit on baselines 30
		// and 76.
		canvas.drawText(dayText, 0, ascent, paint);
		canvas.drawText(monthDayText, 0, height, paint);
	}

	@Override
	public void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		update();
	}

	@Override
	public void update() {
		refreshContent();
		loadColor();
		setTypeface(typeface);
		setTextScale(baseTextSize);
		layoutText();
		// previousDate is null on the first update, so equalsIgnoreCase returns false and this
		// branch runs.
		if (!dateText.equalsIgnoreCase(previousDate)) {
			computeScale();
			// Saves a capped percent of maxScale * 100, for example 500 for a scale of 5.0, then
			// applies the size and layout again.
			if (width > DeviceInfo.getDisplayMetrics(mContext).widthPixels) {

				saveSize((int) (maxScale * 100));
				setTextScale(baseTextSize);
				layoutText();
			}
		}
	}

}
