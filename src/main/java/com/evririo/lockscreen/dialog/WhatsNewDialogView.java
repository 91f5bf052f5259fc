/*
 * Shows a left-aligned system-alert dialog that the user can't cancel by touching outside or
 * pressing back. It displays an HTML-formatted what's-new text and has one button that closes it.
 * The icon resets to a white lamp each time the dialog starts. Pressing the button turns the icon
 * green just before the dialog cancels.
 */
package com.evririo.lockscreen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;

public class WhatsNewDialogView extends Dialog implements View.OnClickListener {

    private ImageView icon;

    public WhatsNewDialogView(final Context context) {
        super(context, R.style.FlatDialogTheme);
        this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        final WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        // Gravity.LEFT places the window against the left edge instead of centred.
        attributes.gravity = Gravity.LEFT;
        this.getWindow().setAttributes(attributes);
        this.setCanceledOnTouchOutside(false);
        // With back disabled too, button1 is the only user path that closes the dialog.
        this.setCancelable(false);
        this.setContentView(R.layout.ct_whatsnew_dialog_layout);
        final TextView list = (TextView) this.findViewById(R.id.list);
        ((Button) this.findViewById(android.R.id.button1)).setOnClickListener(this);
        icon = (ImageView) this.findViewById(R.id.icon);

        list.setText(buildMessage(context));
    }

    private CharSequence buildMessage(final Context context) {
        // The string resource holds markup, which fromHtml turns into styled text for the
        // TextView.
        return Html.fromHtml(context.getResources().getString(R.string.whatsnew_dialod_text));
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case android.R.id.button1:
            icon.setImageResource(R.drawable.ct_lamp_green);
            // cancel, unlike dismiss, also fires any cancel listener set on the dialog before
            // dismissing it.
            this.cancel();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every show, so a dialog shown again starts white even after turning
        // green.
        icon.setImageResource(R.drawable.ct_lamp_white);
    }

}
