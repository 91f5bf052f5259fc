/*
 * Shows a full-width dialog without a title that tells the user they will be sent to the system
 * accessibility settings. The dialog asks them to enable the service there, naming the host
 * application. OK hands control to OpenSettingsListener, which dismisses the dialog and opens
 * those settings. Cancel hands control to DismissListener, which only dismisses it.
 */
package com.evririo.lockscreen.accessibility;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.lib.R;

public class AccessibilityDialog extends Dialog {
	
	public AccessibilityDialog(Context context) {
		super(context);
		// The system alert window type lets the dialog appear over other apps even when the given
		// context is not an activity.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before setContentView, or Android throws at runtime.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.ct_accessibility_dialog);
        
        // The width is widened only after the layout is set, so the dialog spans the whole screen
        // width instead of wrapping its content.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attrs);

        Button okButton = (Button) findViewById(R.id.access_btn_ok);
        Button cancelButton = (Button) findViewById(R.id.access_btn_cancel);

        TextView descriptionView = (TextView) findViewById(R.id.access_description_text);
        // The message is two resource strings joined by a newline; the second is formatted with
        // the host application name taken from the Lockscreen singleton.
        descriptionView.setText(
        		new StringBuilder(
        				getContext().getResources().getString(R.string.now_you_are_will_redirected_to_system_settings))
        				.append("\n")
        				.append(getContext().getResources().getString(
        						R.string.please_enable_activelockscreen_in_accessibility_settings,
        						Lockscreen.getInstance().getHostApplicationName()))
        				.toString());

        // Both listeners keep this dialog so they can dismiss it themselves.
        okButton.setOnClickListener(new OpenSettingsListener(this));
        cancelButton.setOnClickListener(new DismissListener(this));
    }
}
