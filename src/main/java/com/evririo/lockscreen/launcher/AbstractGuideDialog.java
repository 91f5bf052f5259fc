/*
 * Defines the base for guide dialogs that have a title, a description, an optional extra view, and
 * "skip" and "next" buttons. Subclasses supply the title, the description and the action taken on
 * next. onCreate inflates the layout, fills the texts from the getter hooks and wires
 * NextClickListener and SkipClickListener, which call back into onNext and onSkip and then
 * dismiss. Fields such as additionalView and skipEnabled are read only in onCreate, so they must
 * be set before the dialog is first shown.
 */
package com.evririo.lockscreen.launcher;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.utils.AppUtils;

public abstract class AbstractGuideDialog extends Dialog {

	public static boolean dialogShown = false;

	protected TextView titleView;
	protected TextView descriptionView;
	protected Button cancelButton;
	protected Button okButton;
	/**
	 * Read only in onCreate; when false the skip button is hidden with GONE, so it also takes no
	 * layout space.
	 */
	protected boolean skipEnabled = true;
	/**
	 * Set by subclasses, usually in their constructor, before onCreate runs; when null the
	 * additional container stays empty.
	 */
	protected View additionalView;

	public AbstractGuideDialog(Context context) {
		super(context);
	}
	
	protected abstract String getTitle(Context context);

	protected abstract String getDescription(Context context);

	protected String getNextText(Context context) {
		return context.getString(R.string.cld_next);
	}

	protected String getSkipText(Context context) {
		return context.getString(R.string.cld_skip);
	}

	protected abstract void onNext(Context context);

	/**
	 * Default skip only dismisses; SkipClickListener calls dismiss again after this hook, so an
	 * override that keeps the dialog open still ends with it dismissed.
	 */
	protected void onSkip(Context context) {
		this.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so this call has to stay ahead
		// of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.ct_hb_dialog);
		this.setCancelable(true);
		// Back press still cancels the dialog, but a tap outside it does not.
		this.setCanceledOnTouchOutside(false);

		// add desired view
		if (additionalView != null) {
			// The container is looked up only when there is a view to add.
			LinearLayout additionalContainer = (LinearLayout) findViewById(R.id.alert_dialog_additional_view);
			additionalContainer.setGravity(Gravity.CENTER);
			additionalContainer.addView(additionalView);
		}

		final Typeface typeface = AppUtils.loadTypeface(getContext(),"font/HelveticaNeueCyr-Light.otf");
		AppUtils.loadTypeface(getContext(),"font/HelveticaNeueCyr-UltraLight.otf");

		titleView = (TextView) findViewById(R.id.alert_dialog_title);
		titleView.setTypeface(typeface);
		descriptionView = (TextView) findViewById(R.id.alert_dialog_description);
		descriptionView.setTypeface(typeface);
		cancelButton = (Button) findViewById(R.id.alert_dialog_btn_cancel);
		cancelButton.setTypeface(typeface);
		okButton = (Button) findViewById(R.id.alert_dialog_btn_ok);
		okButton.setTypeface(typeface);

		// setup the skip button
		if (!skipEnabled)
			cancelButton.setVisibility(View.GONE);

		// set texts
		Context context = getContext();
		// The hooks get the dialog's own context rather than the owner activity that onNext
		// receives.
		titleView.setText(getTitle(context));
		descriptionView.setText(getDescription(context));
		cancelButton.setText(getSkipText(context));
		okButton.setText(getNextText(context));

		// setup listeners
		okButton.setOnClickListener(new NextClickListener(this));
		cancelButton.setOnClickListener(new SkipClickListener(this, context));

		// setup width
		ViewGroup.LayoutParams params = getWindow().getAttributes();
		// The window width is stretched to the full screen width; the attributes must be written
		// back for the change to apply.
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes((WindowManager.LayoutParams) params);
	}
}
