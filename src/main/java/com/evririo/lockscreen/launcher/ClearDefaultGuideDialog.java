/*
 * Clear-default guide dialog whose extra view is a help image built in the constructor, with a
 * description chosen by the featureEnabled flag. onNext is still left to concrete subclasses.
 */
package com.evririo.lockscreen.launcher;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.lib.R;

public abstract class ClearDefaultGuideDialog extends AbstractGuideDialog {

	private boolean featureEnabled;

	public ClearDefaultGuideDialog(Context context, boolean featureEnabled) {
		super(context);

		// create additional view that would represent the image
		ImageView imageView = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ct_hbw__clear_default_help_image));
		imageView.setLayoutParams(params);

		// Assigned before onCreate, so AbstractGuideDialog centers this image in its additional
		// container when the dialog is first shown.
		additionalView = imageView;
		this.featureEnabled = featureEnabled;
	}

	@Override
	protected String getNextText(Context context) {
		return context.getString(R.string.cld_next);
	}

	@Override
	protected String getDescription(Context context) {
		// Either description is formatted with the host application's name as its argument, so
		// both strings must accept one format argument.
		final int resId = featureEnabled ? R.string.cld_description : R.string.cld_description_disabled;
		return context.getString(resId, Lockscreen.getInstance().getHostApplicationName());
	}

	@Override
	protected String getTitle(Context context) {
		return context.getString(R.string.cld_title);
	}

	@Override
	protected String getSkipText(Context context) {
		return context.getString(R.string.cld_skip);
	}

}
