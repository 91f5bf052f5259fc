/*
 * Base for a two-item guide dialog with a single continue button. onCreate fills both items'
 * titles and subtitles, each formatted with the host application name, and sets their typeface.
 * ContinueClickListener routes the button tap to onContinue, which runs the subclass's onDismiss
 * hook and then dismisses the dialog.
 */
package com.evririo.lockscreen.launcher;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.utils.AppUtils;

public abstract class GeneralGuideDialog extends Dialog {

	public GeneralGuideDialog(Context context) {
		super(context);
	}

	/**
	 * This is the only path that calls onDismiss. A cancel by back press, which
	 * setCancelable(true) allows, closes the dialog without running the hook.
	 */
	public void onContinue(View v) {
		onDismiss();
		this.dismiss();
	}
	
	public abstract void onDismiss();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because window features cannot be requested once content is
		// added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.ct_hbw__general_guide_layout);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);

		final Typeface typeface = AppUtils.loadTypeface(getContext(),"font/HelveticaNeueCyr-Light.otf");
		AppUtils.loadTypeface(getContext(),"font/HelveticaNeueCyr-UltraLight.otf");

		// setup the view. First item
		TextView item1Title = (TextView) findViewById(R.id.hbw__item1_title_id);
		// Each of the four strings receives the host application name as its format argument.
		item1Title.setText(getContext().getString(R.string.hbw__general_guide_first_item_title, Lockscreen.getInstance().getHostApplicationName()));
		TextView item1Desc = (TextView) findViewById(R.id.hbw__item1_desc_id);
		item1Desc.setText(getContext().getString(R.string.hbw__general_guide_first_item_subtitle, Lockscreen.getInstance().getHostApplicationName()));
		
		// Second item
		TextView item2Title = (TextView) findViewById(R.id.hbw__item2_title_id);
		TextView item2Desc = (TextView) findViewById(R.id.hbw__item2_desc_id);
		item2Title.setText(getContext().getString(R.string.hbw__general_guide_second_item_title, Lockscreen.getInstance().getHostApplicationName()));
		item2Desc.setText(getContext().getString(R.string.hbw__general_guide_second_item_subtitle, Lockscreen.getInstance().getHostApplicationName()));

		item1Title.setTypeface(typeface);
		item1Desc.setTypeface(typeface);
		item2Title.setTypeface(typeface);
		item2Desc.setTypeface(typeface);
		// the continue button
		Button continueButton = (Button) findViewById(R.id.hbw__alert_dialog_continue_button);
		continueButton.setTypeface(typeface);
		// setup listeners
		continueButton.setOnClickListener(new ContinueClickListener(this));
	}
}
