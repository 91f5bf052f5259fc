/*
 * Full-screen app wall activity that builds its layout in code: a transparent frame holding a
 * bordered relative layout for the wall and a close button near the top-right corner. onCreate
 * runs readIntentExtras to check the extras and build these views, then setupView to put the wall
 * view into the bordered layout. setupView runs again on each configuration change.
 */
package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

@SuppressLint("SetJavaScriptEnabled")
public class DisplayFullscreenAppWallActivity extends AppWallBaseActivity {

	protected RelativeLayout appWallLayout;
	private int _indicatorColor;
	
	@Override
	protected void readIntentExtras() {
		super.readIntentExtras();
		
		// requestWindowFeature has to come before setContentView, which is called further down in
		// this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// determine if cache used indicator should be displayed
		boolean displayIndicator = getIntent().getBooleanExtra("com.obderen.sdk.APP_WALL_CACHE_INDICATOR_ENABLED", false);
		// The border is drawn in the accent colour when the cache indicator extra is true and in
		// black otherwise; the extra defaults to false.
		_indicatorColor = displayIndicator ? DrawingUtils.accentColor : Color.BLACK;
		
		// load appropriate close button (read from drawable folder based on device resolution types)
		Bitmap closeButton = DrawingUtils.loadCloseButton(this);

		// build layout views
		FrameLayout rootLayout = new FrameLayout(this);
		// The fixed ids 1 and 2 are how setupView finds these layouts again with findViewById.
		rootLayout.setId(1);
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		
		// the field is assigned later in setupView() by looking up this view's id
		RelativeLayout appWallLayout = new RelativeLayout(this);
		appWallLayout.setId(2);
		appWallLayout.setBackgroundDrawable(DrawingUtils.createBorderDrawable(_indicatorColor));
		// One pixel of padding keeps the wall view inside the border stroke drawn around this
		// layout.
		appWallLayout.setPadding(1, 1, 1, 1);
		
		// append layout to window and set its margins to position [0,0] 
		FrameLayout.LayoutParams appWalLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		appWalLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		appWalLayoutParams.setMargins(0, 0, 0, 0);

		// close button anchored to the right
		ImageView closeButtonView = new ImageView(this);
		closeButtonView.setImageBitmap(closeButton);
		closeButtonView.setPadding(0, 0, 0, 0);
		closeButtonView.setOnClickListener(new FullscreenCloseListener(this));
		
		FrameLayout.LayoutParams closeViewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Gravity RIGHT with 5-pixel top and right margins places the close button near the
		// top-right corner; it is added after the wall layout, so it draws on top of it.
		closeViewLayoutParams.gravity = Gravity.RIGHT;
		closeViewLayoutParams.setMargins(0, 5, 5, 0);
		
		this.setContentView(rootLayout);
		// assemble view hierarchy
		rootLayout.addView(appWallLayout, appWalLayoutParams);
		rootLayout.addView(closeButtonView, closeViewLayoutParams);
	}
	
	@Override
	protected void setupView () {
		appWallLayout = (RelativeLayout) this.findViewById(2);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		
		
		// On the first call the wall view has no parent and is added; on later calls after a
		// configuration change it is still attached, so only its layout params are replaced.
		if (getAppWallView().getParent() == null) {
			appWallLayout.addView(getAppWallView(), params);
		} 
		else {
			getAppWallView().setLayoutParams(params);
		}
	}
	
	@Override
	protected ViewGroup getContentView()
	{
		return this.appWallLayout;
	}
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		readIntentExtras();
		setupView();
	}
}
