/*
 * Shared base for guide dialogs that show the set-default-launcher help picture with Next and Skip
 * texts; subclasses supply only onNext and onSkip. The title and description are format strings
 * filled with the host application name from Lockscreen.
 */
package com.evririo.lockscreen.launcher;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evririo.lockscreen.Lockscreen;
import com.evririo.lockscreen.lib.R;

public abstract class LauncherHelpDialog extends AbstractGuideDialog {

    public LauncherHelpDialog(Context context) {
        super(context);
        // A centered, wrap-content image handed to the base class through additionalView so it
        // appears alongside the dialog text.
        final ImageView image = new ImageView(context);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        image.setImageDrawable(context.getResources().getDrawable(R.drawable.ct_hbw__set_default_launcher_help_image));
        image.setLayoutParams(params);
        additionalView = image;
    }

    @Override
    protected String getNextText(Context context) {
        return context.getString(R.string.cld_next);
    }

    @Override
    protected String getDescription(Context context) {
        // The host name is read again each time the text is requested.
        return context.getString(R.string.sld_description, Lockscreen.getInstance().getHostApplicationName());
    }

    @Override
    protected String getTitle(Context context) {
        return context.getString(R.string.sld_title, Lockscreen.getInstance().getHostApplicationName());
    }

    @Override
    protected String getSkipText(Context context) {
        return context.getString(R.string.cld_skip);
    }
}
