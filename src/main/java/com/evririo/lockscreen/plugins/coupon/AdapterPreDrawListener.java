package com.evririo.lockscreen.plugins.coupon;

import android.view.ViewTreeObserver;

/**
 * Register a deal impression, when the corresponding view is drawn.
 *
 */
class AdapterPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	final CouponsAdapter adapter;
	final int position;

	AdapterPreDrawListener(CouponsAdapter adapter, int position) {
		super();
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public boolean onPreDraw() {
		// Records an impression on every pre-draw pass, not just once. Returning true lets drawing
		// proceed.
		adapter.getItem(position).recordImpression();
		return true;
	}
}
