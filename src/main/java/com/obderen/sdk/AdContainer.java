/*
 * Hosts an ad web view with a loading overlay stacked on top of it. init builds the overlay (a
 * centered indeterminate spinner on dark translucent black), calls createWebView, links the view
 * back to this container, hides the overlay, and then adds the web view and the overlay in that
 * order. onMeasure resizes the overlay to the web view's ad dimensions before the normal measure
 * pass, so the overlay covers the same area as the ad.
 */
package com.obderen.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class AdContainer extends RelativeLayout {
	
	public boolean autoShow = true;
	
	public boolean loading = false;
	
	protected Context context;
	
	/**
	 * The web view used to render ads
	 */
	protected AdWebView webView;

	private LinearLayout loadingOverlay;
	
	private int mode = 0;
	
	public AdContainer(Context context) {
		super(context);
		init(context);
	}
	
	public void hideLoading() {
		// GONE rather than INVISIBLE, so the overlay takes no layout space; AdWebView calls this
		// through hideContainerLoading when a page finishes or fails.
		loadingOverlay.setVisibility(View.GONE);
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public void onSizeReady(final int rotation, double displayDensity) {
		
	}
	
	public void init(Context context) {
		
		this.context = context;
		
		this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams wvParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The overlay starts at zero size; onMeasure later copies adWidth and adHeight into these
		// same params once the overlay is attached.
		pbParams.width = 0;
		pbParams.height = 0;
		
		loadingOverlay = new LinearLayout(this.context);
		// Alpha 192 of 255 is about 75% opaque, so the ad stays faintly visible beneath the
		// spinner.
		loadingOverlay.setBackgroundColor(Color.argb(192, 0, 0, 0));
		loadingOverlay.setGravity(Gravity.CENTER);
		ProgressBar spinner = new ProgressBar(this.context);
		spinner.setIndeterminate(true);
		LinearLayout.LayoutParams spinParams = new LinearLayout.LayoutParams(50,50);
		spinParams.gravity = Gravity.CENTER;
		spinner.setLayoutParams(spinParams);
		loadingOverlay.addView(spinner);
		
		createWebView();
		webView.setContainer(this);
	    hideLoading();
	    // Children added later draw above earlier ones, so the overlay must be added after the web
	    // view to cover it.
	    this.addView(webView, wvParams);
	    this.addView(loadingOverlay, pbParams);
	}
	
	public AdWebView getWebView() {
		return webView;
	}
	
	/**
	 * Subclasses may override this, but they must assign webView, because init uses it right
	 * after this call.
	 */
	protected void createWebView() {
		webView = new AdWebView(this.context, this);
	}
	
	public int getMode() {
		return this.mode;
	}
	
	@Override
	public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		if( loadingOverlay != null ) {
			// When the web view has no ad size yet (both fields are 0), the overlay is measured at
			// 0x0.
			loadingOverlay.getLayoutParams().height = webView.adHeight;
			loadingOverlay.getLayoutParams().width = webView.adWidth;
		}
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
