/*
 * Draws the current time on one line in the user's 12- or 24-hour format. setBaseSize turns a
 * target width into a text size by measuring a sample time, and that size is then multiplied by a
 * stored percentage (default 200). update formats the time again. When the 24-hour setting has
 * flipped, it also recomputes the scale limit and stores a smaller percentage if the text would go
 * past it. Width and height are the time's measured width and ascent, or zero when the widget is
 * disabled.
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

public class ClockWidget extends BaseWidget {

	private String timeText;
	private float maxScale;
	/**
	 * Holds the unscaled text size; setTextScale overwrites it with each scale it receives.
	 */
	private float baseTextSize = 10;
	/**
	 * Target width for the sample time, set by setBaseSize.
	 */
	private float baseSize;
	private boolean is24Hour = DateFormat.is24HourFormat(getContext());

	private int fontResId = 0;

	public ClockWidget(Context context, int id, Invalidatable container) {
		super(context, id, container,
				context.getString(R.string.screen_widget_clock_name),
				createSettings());
		fontResId = R.string.widget_font_name_clock;
		setTypeface(Typeface.create(AppUtils.getTypefaceRes(context, fontResId),
				Typeface.BOLD));
		update();
	}

	/**
	 * Measures the fixed sample time 08:08 in the active format, uppercased as refreshContent
	 * does, so the result does not depend on the current time.
	 */
	private int measureTime(Paint p) {
		final int sampleHour = 8;
		final int sampleMinute = 8;
		final Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, sampleHour);
		calendar.set(Calendar.MINUTE, sampleMinute);
		final String timeText = (String) DateFormat.format(is24Hour ? "kk:mm"
				: "hh:mm a", calendar);
		return (int) p.measureText(timeText.toUpperCase());
	}

	static WidgetPreferences createSettings() {
		return new ClockWidgetSettings(
				BatteryListener.buildPrefix("ClockWidget"), true);
	}

	/**
	 * Height is only the ascent, which onDraw uses as the baseline, so descenders fall below the
	 * measured box.
	 */
	private void layoutText() {
		if (isEnabled() && !TextUtils.isEmpty(timeText)) {
			Paint.FontMetrics fm = paint.getFontMetrics();
			height = (int) Math.abs(fm.ascent);
			width = (int) paint.measureText(timeText);
		} else {
			width = 0;
			height = 0;
		}
	}

	/**
	 * The result works out to screen width divided by the sample's width at baseTextSize: 1080
	 * pixels over 300 gives 3.6.
	 */
	private float computeScale() {
		Paint p = new Paint();
		p.setTypeface(paint.getTypeface());
		p.setTextSize(baseTextSize);
		float baseWidth = measureTime(p);
		float noScaleFactor = baseWidth / baseSize;
		return DeviceInfo.getDisplayMetrics(mContext).widthPixels
				/ noScaleFactor / baseSize;
	}

	@Override
	public boolean saveSize(int percent) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(
				mContext.getString(R.string.setting_screen_widget_clock_size_key),
				percent);
		return ed.commit();

	}

	/**
	 * Does nothing when the same resource is set again.
	 */
	public void setFontResId(int fontResId) {
		if (this.fontResId != fontResId) {
			this.fontResId = fontResId;
			setTypeface(AppUtils.getTypefaceRes(mContext, fontResId));
		}
	}

	@Override
	public void setTextScale(final float scale) {
		baseTextSize = scale;
		float multiply = getTextSizePercent() / 100.0f;
		paint.setTextSize(multiply * baseTextSize);
		layoutText();
	}

	@Override
	public void setBaseSize(float size) {
		baseSize = size;
		Paint p = new Paint(paint);

		p.setTextSize(baseTextSize);
		// Solves for the size at which the sample time is baseSize wide: a target of 300, with
		// size 10 measuring 60, gives 300 / 60 * 10 = 50.
		setTextScale(baseSize / measureTime(p) * baseTextSize);
		maxScale = computeScale();
	}

	@Override
	public int getTextSizePercent() {
		return prefs
				.getInt(mContext
						.getString(R.string.setting_screen_widget_clock_size_key),
						200);
	}

	@Override
	public void resetSize() {
		SharedPreferences.Editor ed = prefs.edit();
		ed.remove(mContext
				.getString(R.string.setting_screen_widget_clock_size_key));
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
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		timeText = ((String) DateFormat.format(is24Hour ? "kk:mm" : "hh:mm a",
				calendar)).toUpperCase();
	}

	@Override
	public void onDraw(final Canvas canvas) {
		canvas.drawText(timeText, 0, height, paint);
	}

	@Override
	public void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		update();
	}

	@Override
	public void update() {
		refreshContent();
		boolean is24 = DateFormat.is24HourFormat(getContext());

		// Only a change in the 12/24-hour setting recomputes maxScale. If the current size is
		// above the new limit, the percent is capped at maxScale * 100, so 3.6 stores 360.
		if (is24Hour != is24) {
			is24Hour = is24;
			maxScale = computeScale();
			if (paint.getTextSize() > baseTextSize * maxScale) {
				saveSize((int) (maxScale * 100));
			}

		}
		loadColor();
		setTextScale(baseTextSize);

		layoutText();
	}

}
