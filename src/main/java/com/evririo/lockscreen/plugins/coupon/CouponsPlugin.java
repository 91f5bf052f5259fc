/*
 * Runs one slider screen per configured coupon feed: it reads the feeds from customization
 * settings, starts a load for each, and serves each screen's current widget, description and
 * title. Each screen's CouponPluginState, stored in screens under its index, holds that screen's
 * feed, widget, status and state. A FeedCallback bound to that state receives the load task's
 * events and swaps in a loading placeholder, a coupon list or an empty view. Loads start from
 * initializeFromSettings, from update, from a pull-to-refresh on the list, and when a displayed
 * screen has expired deals or an empty feed that is due.
 */
package com.evririo.lockscreen.plugins.coupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.customization.CustomizationManager;
import com.evririo.lockscreen.deals.Deal;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.AbstractPlugin;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.CountAggregate;
import com.evririo.lockscreen.plugins.Countable;
import com.evririo.lockscreen.plugins.PluginCustomizer;
import com.evririo.lockscreen.plugins.PluginViewFactory;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.ui.slider.PlaceholderScreen;
import com.evririo.lockscreen.ui.listpager.ScrollingContainerView;
import com.evririo.lockscreen.ui.widget.BaseWidget;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Coupons plugin.
 *
 */
public class CouponsPlugin extends AbstractPlugin {

    private static final String TAG = CouponsPlugin.class.getSimpleName();
    /**
     * Keys are the 0-based screen indices assigned in initializeFromSettings.
     */
    private final Map<Integer, CouponPluginState> screens = new ConcurrentHashMap<Integer, CouponPluginState>();
    /**
     * Given the map's values view, which reflects later puts and removals; the same aggregate is
     * returned for every screen index.
     */
    private final CountAggregate notification = new CountAggregate(screens
			.values());

    /**
     * Receives the events of one load for the screen it was built for: the load task calls
     * onLoadingStarted first and then one of onDealsLoaded or onError.
     */
    final class FeedCallback {
        final CouponPluginState screen;

        public FeedCallback(CouponPluginState screen) {
            super();
            this.screen = screen;
        }

        CouponsPlugin plugin() {
            return CouponsPlugin.this;
        }

        public void onDealsLoaded(List<Deal> deals) {
            assert deals != null;

            // Stamped even for an empty result, so isRefreshDue waits the full interval before an
            // empty feed is loaded again on display.
            screen.getFeed().setLastRefreshTime(new Date());

            BaseWidget child;
            CouponsState newState;
            // A non-empty result gets a scrolling list of cards whose pull-to-refresh calls back
            // into update; an empty result gets the no-coupons view and the state NO_DEALS.
            if (!deals.isEmpty()) {
                ScrollingContainerView view = new ScrollingContainerView(getContext(),
                                                            0,
                                                            new FeedRefreshListener(this), screen.getStatus(), getContext().getResources().getColor(R.color.slider_bkg_coupons));
                view.setAdapter(new CouponsAdapter(getContext(), deals));
                child = view;
                newState = CouponsState.OK;
            } else {
                child = wrapDefaultChild(
                        new NoCouponsView(getContext(), screen.getScreen()), screen.getStatus(), getContext(), screen.getScreen());
                newState = CouponsState.NO_DEALS;
            }

            screen.setChild(child);
            // The feed stores its own copy of the list, while the adapter holds the list that was
            // passed in.
            screen.getFeed().setDeals(deals);
            screen.updateState(newState);
            screen.getStatus().setValue(ConnectionState.OK);
            notifyOnFinish(screen.getScreen(), true);
        }

        public void onLoadingStarted() {
            // While deals are already shown, the current list stays up during a refresh; only the
            // other states switch to the loading placeholder.
            if (screen.getState() != CouponsState.OK) {
                PlaceholderScreen loadingView = new PlaceholderScreen(getContext(), true);
                screen.setChild(wrapDefaultChild(loadingView, screen.getStatus(), getContext(), screen.getScreen()));

                if (screen.updateState(CouponsState.LOADING)) {
                    notifyOnFinish(screen.getScreen(), true);
                }
            }

        }

        public void onError(String message) {
            Log.w(TAG, "Loading error: " + message);

            // A failure while the device reports a connection counts as ERROR; without a
            // connection it counts as NO_NETWORK.
            screen.getStatus().setValue(ConnectionStateListener.getInstance().isConnectedNow()
                    ? ConnectionState.ERROR
                    : ConnectionState.NO_NETWORK);
            // Stamped on failure too, so an empty feed whose load failed is not retried on display
            // until minSyncTime minutes have passed, which is 10 minutes with the value set in
            // initializeFromSettings.
            screen.getFeed().setLastRefreshTime(new Date());


            // After a failure, a screen that was showing deals keeps them, and any other screen
            // gets the no-coupons view and the state ERROR.
            if (screen.getState() != CouponsState.OK) {
                screen.setChild(wrapDefaultChild(new NoCouponsView(getContext(), screen.getScreen()), screen.getStatus(), getContext(), screen.getScreen()));

                if (screen.updateState(CouponsState.ERROR)) {
                    notifyOnFinish(screen.getScreen(), true);
                }
            }
        }

    }

	public CouponsPlugin(Context context) {
	    super(context);
	}

	/**
	 * Removes deals whose validity or end date has passed, editing the feed's list in place, and
	 * returns true if any were removed, notifying listeners in that case. A list that ends up
	 * empty is set to NO_DEALS whether or not anything was removed in this call. For deals A
	 * (running) and B (ended), the list becomes [A] and the result is true.
	 */
	private boolean cleanupDisplayedFeed(final CouponPluginState displayedFeed) {
	    Log.d(TAG, "cleanupDisplayedFeed. screen=" + displayedFeed.getScreen());
        List<Deal> currentDeals = displayedFeed.getFeed().getDeals();
        List<Deal> expiredDeals = new ArrayList<Deal>(currentDeals.size());

        boolean changed = false;
        for (final Deal deal : currentDeals) {
            if (deal.isValidityExpired() || deal.isEndDatePassed()) {
                Log.d(TAG, String.format("deal expired. deal=%s feed=%s", deal, displayedFeed));
                expiredDeals.add(deal);
                changed = true;
            }
        }

        // changed stays true only if some deal expired and removeAll also reported removing it.
        changed &= currentDeals.removeAll(expiredDeals);

        if (currentDeals.isEmpty()) {
            displayedFeed.updateState(CouponsState.NO_DEALS);
        }

        if (changed) {
			notifyOnFinish(displayedFeed.getScreen(), true);
        }

        return changed;
	}

	/**
	 * True for a feed with no deals whose last refresh is older than its minimum interval; a new
	 * feed, still at the epoch time, is due at once.
	 */
	private boolean needToUpdateEmptyFeed(CouponPluginState displayedCouponsFeed) {
	    CouponFeed feed = displayedCouponsFeed.getFeed();
	    return (feed.getDeals().isEmpty() && feed.isRefreshDue());
	}

	@Override
	public BaseWidget getChild(int screenIdx, LockerActivity.LayoutMode targetScreenType) {
		// Only the Slider layout has coupon screens; every other mode gets no widget.
		switch (targetScreenType) {
		case Slider:
		    CouponPluginState screen = screens.get(screenIdx);

		    BaseWidget child;
		    if(screen != null){
		        child = screen.getChild();
		    } else {
		        // An index without a feed, such as screen 0 before any valid feed is configured,
		        // gets a new no-coupons view with an OK status.
		        child = wrapDefaultChild(
                        new NoCouponsView(getContext(), screenIdx), new ValueHolder<ConnectionState>(
                                ConnectionState.OK), getContext(),
                        screenIdx);
		    }
			return child;
		default:
		return null;
		}
	}

	@Override
	public String getDescription() {
		return getContext().getString(R.string.coupons_plugin_description);
	}

	@Override
	public Drawable getIcon() {
		return getContext().getResources().getDrawable(R.drawable.ct_settings_coupon_icon);
	}

    @Override
    protected ConnectionState getLastConnectionState(int screenIndex) {
        CouponPluginState couponPluginState = screens.get(screenIndex);
        return couponPluginState != null ? couponPluginState.getStatus().getValue() : super.getLastConnectionState(screenIndex);
    }

	@Override
	public String getName() {
		return getContext().getString(R.string.coupons_plugin_name);
	}

	@Override
	public Countable getNotification(int screenIdx) {
		return notification;
	}

	@Override
	public String getPackageName(int screenIdx) {
		return getClass().getPackage().getName();
	}

	@Override
	public int getScreenCount(LockerActivity.LayoutMode targetScreenType) {
		switch (targetScreenType) {
		case Slider:
			// At least one screen, so the slider shows the placeholder from getChild even when no
			// feed is configured.
			return Math.max(1, screens.size());
		default:
		return 0;
		}
	}

	@Override
	public String getScreenDescription(int screenIdx) {
		CouponPluginState pluginState = screens.get(screenIdx);
		String out;
		// An unknown screen reports the current time as its last update.
		if (pluginState == null) {
            out = PluginViewFactory.getLastUpdateText(getContext(), System.currentTimeMillis());
		} else {
			// NO_DEALS and ERROR show when the feed last tried to refresh, whether or not that
			// attempt succeeded.
			if (pluginState.getState() == CouponsState.NO_DEALS || pluginState.getState() == CouponsState.ERROR) {

                out = PluginViewFactory.getLastUpdateText(getContext(), pluginState.getFeed().getLastRefreshTime().getTime());
            }
			else {
				if (pluginState.getState() == CouponsState.LOADING) {
					// In LOADING the text comes from the child's empty view, which requires that
					// child to be a ScrollingContainerView.
					out = ((ScrollingContainerView)pluginState.getChild()).getEmptyView().getText();
				} else {
					// CouponsState.OK
					int qty = pluginState.getFeed().getDeals().size();
					assert qty > 0;
					// With 3 deals, the plural form for 3 is chosen and 3 is also passed as its
					// format argument.
					out = getContext().getResources().getQuantityString(R.plurals.coupons_plugin_proposal_text, qty, qty);
				}
			}
		}

		return out;
	}
	@Override
	public String getScreenInfo(int screenIdx) {
		String out;
		CouponPluginState pluginState = screens.get(screenIdx);
		if (pluginState != null) {
			// A configured screen takes its publisher name as its title, and that name defaults to
			// the plugin name.
			out = pluginState.getFeed().getPublisherName();
		}
		else {
			out = getName();
		}

		return out;
	}

	@Override
	public Intent getSettingsIntent() {
		return null;
	}

	@Override
	protected int getSliderColor() {
		return getContext().getResources().getColor(R.color.slider_bkg_coupons);
	}


	@Override
	protected Drawable getSliderIcon() {
		return getContext().getResources().getDrawable(R.drawable.ct_slider_coupons_icon);
	}

	@Override
	public void initializeFromSettings() {
	    super.initializeFromSettings();

	    PluginCustomizer resources = CustomizationManager.getInstance(getContext());

	    int idx = 0;

	    boolean isValid;

	    // Reads settings with 1-based suffixes into 0-based screen indices and stops after the
	    // first entry that lacks a publisher id or a server URL. With ids and URLs set for entries
	    // 1 and 2 but not 3, screens 0 and 1 are checked, index 2 is removed, and the loop ends.
	    do {
    	    String feedId = resources.resolveString("coupons_publisher_id_" + (idx + 1), null);
            String name = resources.resolveString("coupons_publisher_name_"  + (idx + 1), getName());
            // The deal count defaults to 3, and the constructor below sets a minimum refresh
            // interval of 10 minutes.
            String couponsMaxSize = resources.resolveString("coupons_list_max_size_" + (idx + 1), Integer.toString(3));
            String serverUrlString = resources.resolveString("coupons_server_url_" + (idx + 1), null);
            Uri serverUrl = !TextUtils.isEmpty(serverUrlString) ? Uri.parse(serverUrlString) : null;

            isValid = (feedId != null && serverUrl != null);

            CouponFeed feed = new CouponFeed(feedId, name, serverUrl, couponsMaxSize, 10);

            Log.d(TAG, String.format("got new feed: screen=%d feed=%s isValid=%b", idx, feed, isValid));

            // A screen whose rebuilt feed equals the stored one keeps its state, deals and widget.
            // A new or changed valid feed gets a new state and starts a load, and an invalid one
            // removes the screen.
            if (!screens.containsKey(idx) || !feed.equals(screens.get(idx).getFeed())) {
                if(isValid) {
                    CouponPluginState couponPluginState = new CouponPluginState(feed, idx, new NoCouponsView(getContext(), idx));
                    screens.put(idx, couponPluginState);
                    update(idx, false);
                } else {
                    screens.remove(idx);
                }

            }

            idx++;
	    } while(isValid);

	    Log.d(TAG, "finished loadCouponFeeds. screenIndices=" + screens.keySet());

	}

	@Override
	public boolean isAllowedByDefault() {
		return true;
	}

    @Override
    public boolean isVisibleInSettingsByDefault() {
        return false;
    }

    @Override
	public void onScreenDisplayStatusChange(int screenIdx, boolean isDisplayed) {
	    Log.d(TAG, String.format("onScreenDisplayStatusChange. screen=%s isDisplayed=%s", screenIdx, isDisplayed));
	    if(isDisplayed) {
	        CouponPluginState displayedFeed = screens.get(screenIdx);
	        // A displayed screen reloads when expired deals were just pruned or when its feed is
	        // empty and due; because of the short-circuit, the due check runs only when nothing
	        // was pruned.
	        if (displayedFeed != null && (cleanupDisplayedFeed(displayedFeed) || needToUpdateEmptyFeed(displayedFeed))) {
	            update(screenIdx, false);
	        }
	    }
	}

	@Override
	public void unlock(int screenIdx) {
	}

    @Override
	public void update(int screenIdx, boolean isUserInitiated) {
        if (!isEnabled()) {
            return;
        }
        Log.d(TAG, String.format("update. screen=%d isUserAction=%b", screenIdx, isUserInitiated));

        // Unknown screens and screens already loading start no new load, and isUserInitiated is
        // only logged.
        final CouponPluginState screen = screens.get(screenIdx);
        if (screen != null && ! screen.isLoading()) {
        	screen.startLoading(new FeedCallback(screen), getContext());
        }
	}


	@Override
	public void updatePluginState() {

	}

}
