package com.obderen.sdk;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pins the x of every move, up and cancel event to where the touch went down. The web view then
 * sees only vertical motion, so horizontal swipes do not scroll the ad.
 */
class WebViewTouchListener implements View.OnTouchListener {

	final AdWebView webView;
	
    WebViewTouchListener(AdWebView webView) {
		super();
		this.webView = webView;
	}

	@Override
    public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	webView.touchX = event.getX();
                //remember where the touch started; later events keep this x
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                event.setLocation(webView.touchX, event.getY());
                break;
            }

            //this will tell our webview not to consume the touch event
            return false; 
    }
}
