/*
 * Shows a full-screen tutorial dialog above other windows that closes when its button1 view is
 * clicked or when a phone call starts. The phone listener is created once in the constructor,
 * registered for call-state events in show and unregistered in dismiss, so it receives events only
 * while the dialog is showing.
 */
package com.evririo.lockscreen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evririo.lockscreen.lib.R;

public class TutorialDialog extends Dialog implements View.OnClickListener {
    private View contentView;
    private PhoneStateListener phoneListener;

    public TutorialDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);

        // TYPE_SYSTEM_ALERT lets the dialog show above other windows without an activity window;
        // it needs the system alert window permission.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        
        setContentView(R.layout.ct_tutorial_dialog_layout);

        Drawable d = LockscreenApp.getLightTheme().getTutorialBackground();
        
        // With a theme background, every child of the layout except button1 is hidden, so only the
        // background image and the button remain.
        if(d != null)
        {
	        ViewGroup v = (ViewGroup) findViewById(R.id.layout);
	        v.setBackgroundDrawable(d);
	        
	    	for(int i=0; i<v.getChildCount(); i++)
	        {
	        	View c = v.getChildAt(i);
	
	        	if(c.getId() != android.R.id.button1)
	        		c.setVisibility(View.GONE);
	        }
        }

        contentView = findViewById(android.R.id.button1);
        contentView.setOnClickListener(this);

        phoneListener = new TutorialPhoneStateListener(this);
    }

    @Override
    public void dismiss() {
        TelephonyManager telephony = (TelephonyManager) getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);

        // LISTEN_NONE unregisters the listener, so a call after dismissal does not trigger dismiss
        // again.
        telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1:
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        TelephonyManager telephony = (TelephonyManager) getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);

        telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        super.show();
    }
}
