package com.obderen.sdk;

import android.app.Activity;

/**
 * Banner screen closed by BannerCloseListener. DrawingUtils also resolves the SDK's class-path
 * images relative to this class.
 */
public class DisplayBannerActivity extends Activity {
}
