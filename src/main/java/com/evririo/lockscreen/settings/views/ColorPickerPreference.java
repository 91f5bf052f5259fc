/*
 * Lets the user pick a color in a dialog with a vertical hue strip and a saturation/value square,
 * holding the choice as HSV in currentColorHsv, which this package's touch listeners update
 * directly. onCreateDialogView loads the stored color, binds the views and attaches the listeners,
 * and a one-shot layout listener places the markers once sizes are known. OK stores the color,
 * Default resets to a theme color without closing, and Cancel only records analytics.
 */
package com.evririo.lockscreen.settings.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.colorPicker.ColorPickerKotak;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.statistics.AnalyticsTracker;

/**
 * A preference type that allows a user to choose a color
 *
 */
public class ColorPickerPreference extends DialogPreference {

	private static final String TAG = ColorPickerPreference.class
			.getSimpleName();

	/**
	 * These view fields are set only in onCreateDialogView, so marker placement and the default
	 * reset must not run before the dialog view exists.
	 */
	ViewGroup viewContainer;
	View viewHue;
	ColorPickerKotak viewSatVal;
	ImageView viewCursor;
	ImageView viewOldColor;
	ImageView viewNewColor;
	ImageView viewTarget;

	private int savedColor;

	/**
	 * Hue in degrees [0, 360), saturation and value in [0, 1], the layout Color.HSVToColor and
	 * Color.colorToHSV use.
	 */
	float[] currentColorHsv = new float[3];

	private SharedPreferences mPreferences;

	private AnalyticsTracker analytics = null;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		analytics = AnalyticsTracker.getInstance(context);
	}

	final int getColor() {
		return Color.HSVToColor(currentColorHsv);
	}

	/**
	 * Returns the light theme's clock font color unless it is 0, in which case the dark theme's
	 * clock font color is used.
	 */
	private int getDefaultColor() {
		return (LockscreenApp.getLightTheme().getClockFontColor() != 0) ? LockscreenApp
				.getLightTheme().getClockFontColor() : LockscreenApp.getDarkTheme().getClockFontColor();
	}

	final float getHue() {
		return currentColorHsv[0];
	}

	private float getSat() {
		return currentColorHsv[1];
	}

	private float getVal() {
		return currentColorHsv[2];
	}

	/**
	 * Updates only the preview swatch and the HSV array; the caller must then move the markers and
	 * the square's hue, as the neutral branch of onClick does.
	 */
	private void restoreDefaultColor() {
		int defaultColor = getDefaultColor();
		viewNewColor.setBackgroundColor(defaultColor);
		Color.colorToHSV(defaultColor, currentColorHsv);
	}

	/**
	 * Writes to the default shared preferences under the setting_color_selection_key string;
	 * commit blocks until the write finishes.
	 */
	private void setColor(int color) {
		savedColor = color;

		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(getContext().getString(R.string.setting_color_selection_key), color);
		editor.commit();
	}
	
	final void setHue(float hue) {
		currentColorHsv[0] = hue;
	}

	final void setSat(float sat) {
		currentColorHsv[1] = sat;
	}

	final void setVal(float val) {
		currentColorHsv[2] = val;
	}

	/**
	 * Hue maps to the strip with 0 at the bottom and 360 at the top: on a 300 px strip, hue 180
	 * gives y = 150, and hue 0 gives y = 300, which is folded to 0. The margins subtract half the
	 * cursor size to centre it and subtract the container padding because margins start inside
	 * that padding.
	 */
	protected void moveCursor() {
		float y = viewHue.getMeasuredHeight()
				- (getHue() * viewHue.getMeasuredHeight() / 360.f);
		if (y == viewHue.getMeasuredHeight())
			y = 0.f;

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewCursor
				.getLayoutParams();
		int left = (int) (viewHue.getLeft() - Math.floor(viewCursor
				.getMeasuredWidth() / 2) - viewContainer.getPaddingLeft());
		int top = (int) (viewHue.getTop() + y
				- Math.floor(viewCursor.getMeasuredHeight() / 2) - viewContainer
				.getPaddingTop());
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		viewCursor.setLayoutParams(layoutParams);
	}

	/**
	 * Saturation grows left to right and value grows bottom to top: on a 200 × 200 square, sat 0.5
	 * and val 0.25 put the target centre at x = 100, y = 150.
	 */
	protected void moveTarget() {
		float x = getSat() * viewSatVal.getMeasuredWidth();
		float y = (1.f - getVal()) * viewSatVal.getMeasuredHeight();

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewTarget
				.getLayoutParams();
		int left = (int) (viewSatVal.getLeft() + x
				- Math.floor(viewTarget.getMeasuredWidth() / 2) - viewContainer
				.getPaddingLeft());
		int top = (int) (viewSatVal.getTop() + y
				- Math.floor(viewTarget.getMeasuredHeight() / 2) - viewContainer
				.getPaddingTop());
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		viewTarget.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			setColor(getColor());
			analytics.trackWidgetColor("OK");
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			// The HSV array must hold the default before the markers and the square's hue are
			// recomputed from it.
			restoreDefaultColor();
			moveTarget();
			moveCursor();
			viewSatVal.setHue(getHue());
			analytics.trackWidgetColor("Default");
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			analytics.trackWidgetColor("Cancel");
			break;
		}
	}

	@Override
	protected View onCreateDialogView() {
		Log.d(TAG, "onCreateDialogView");
		Context context = getContext();

		// Reads this preference's own persisted value and falls back to the theme default when
		// nothing is stored.
		savedColor = getPersistedInt(getDefaultColor());
		Color.colorToHSV(savedColor, currentColorHsv);

		View view = LayoutInflater.from(context).inflate(
				R.layout.ct_color_picker_dialog, null);

		viewHue = view.findViewById(R.id.ambilwarna_viewHue);
		viewSatVal = (ColorPickerKotak) view.findViewById(R.id.ambilwarna_viewSatBri);
		viewCursor = (ImageView) view.findViewById(R.id.ambilwarna_cursor);
		viewOldColor = (ImageView) view.findViewById(R.id.ambilwarna_warnaLama);
		viewNewColor = (ImageView) view.findViewById(R.id.ambilwarna_warnaBaru);
		viewTarget = (ImageView) view.findViewById(R.id.ambilwarna_target);
		viewContainer = (ViewGroup) view.findViewById(R.id.ambilwarna_viewContainer);

		viewSatVal.setHue(getHue());
		viewOldColor.setBackgroundColor(savedColor);
		viewNewColor.setBackgroundColor(savedColor);

		viewHue.setOnTouchListener(new HueTouchListener(this));
		
		viewSatVal.setOnTouchListener(new SatValTouchListener(this));

		// Measured sizes are zero until layout, so the markers are placed on the first global
		// layout.
		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new CursorLayoutListener(this, view));

		return view;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		builder.setPositiveButton(R.string.color_picker_ok, this)
				.setNeutralButton(R.string.color_picker_defaults, this)
				.setNegativeButton(R.string.color_picker_cancel, this)
				.setTitle(null);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		setColor(restorePersistedValue ? getPersistedInt(-1)
				: (Integer) defaultValue);
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		// The buttons exist only after super.showDialog. Replacing the neutral button's click
		// listener bypasses the dialog's automatic dismiss, so Default keeps the dialog open.
		AlertDialog dialog = (AlertDialog) this.getDialog();
		Button def = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		def.setOnClickListener(new DefaultButtonListener(this, dialog));
	}

}
