/*
 * A checkbox preference that takes its appearance from the preferenceToggleStyle theme attribute,
 * passed as its default style.
 */
package com.evririo.lockscreen.settings.views;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.evririo.lockscreen.lib.R;

public class TogglePreference extends CheckBoxPreference {

	public TogglePreference(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.preferenceToggleStyle);
	}

}
