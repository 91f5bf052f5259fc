/*
 * Opens a deal's landing page when its card is tapped. It counts the click and builds a view
 * intent for the landing URL that starts a new task and clears any activities above the target,
 * also passing the URL as an extra named by a string resource. Deals that are not external go to
 * the in-app web view activity, and the deal id is reported to analytics.
 */
package com.evririo.lockscreen.plugins.coupon;

import android.content.Intent;
import android.view.View;

import com.evririo.lockscreen.deals.Deal;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.statistics.AnalyticsTracker;
import com.brilerex.plugin.MainWebViewActivity;

/**
 * Handles click on a deal 
 *
 */
class DealClickListener implements View.OnClickListener {
	final CouponsAdapter adapter;
	final Deal deal;


	DealClickListener(CouponsAdapter adapter, Deal deal) {
		this.adapter = adapter;
		this.deal = deal;
	}

	@Override
	public void onClick(View v) {
		deal.recordClick();
		Intent intent = new Intent(Intent.ACTION_VIEW, deal.getLandingUrl())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra(adapter
                        .getContext()
                        .getResources()
                        .getString(
                                R.string.msg_action_url_param_name),
                        deal.getLandingUrl().toString());


		if (!deal.isExternal()) {
			intent.setClass(adapter.getContext(), MainWebViewActivity.class);
		}

        adapter.getContext().startActivity(intent);

		AnalyticsTracker.getInstance(adapter.getContext()).trackDragCoupon(String.valueOf(deal.getDealId()));
	}
}
