package com.evririo.lockscreen.plugins.coupon;

import android.content.Context;
import android.view.View;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.ui.slider.PlaceholderScreen;

/**
 * Placeholder of a coupons screen that has no deals to show.
 */
public class NoCouponsView extends PlaceholderScreen {

    public NoCouponsView(Context context, int screen) {
        super(context, View.inflate(context, R.layout.ct_no_coupons, null));
    }
}
