/*
 * Passes a pull-to-refresh from the coupon list to the plugin as a user-initiated update of the
 * callback's screen.
 */
package com.evririo.lockscreen.plugins.coupon;

import com.evririo.lockscreen.ui.listpager.RefreshHeader;

class FeedRefreshListener implements RefreshHeader.RefreshListener {

	final CouponsPlugin.FeedCallback outer;

	FeedRefreshListener(CouponsPlugin.FeedCallback outer) {
		this.outer = outer;
	}

	@Override
	public void refresh() {
		outer.plugin().update(outer.screen.getScreen(), true);
	}

}
