package com.evririo.lockscreen.plugins.coupon;

import android.content.Context;
import android.os.AsyncTask;

import com.evririo.lockscreen.deals.Deal;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.Countable;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.ui.widget.BaseWidget;

/**
 * One coupons screen: its feed, the view it shows, its state and the load running for it. It
 * counts the deals not shown yet.
 */
public class CouponPluginState implements Countable {

    private final CouponFeed feed;
    private final int screen;
    private final ValueHolder<ConnectionState> status = new ValueHolder<ConnectionState>(ConnectionState.OK);
    private volatile BaseWidget child;
    private volatile CouponsState state = CouponsState.NO_DEALS;
    private CouponsLoadTask loadTask;

    public CouponPluginState(CouponFeed feed, int screen, NoCouponsView child) {
        this.feed = feed;
        this.screen = screen;
        this.child = child;
    }

    public int getScreen() {
        return screen;
    }

    public CouponFeed getFeed() {
        return feed;
    }

    public ValueHolder<ConnectionState> getStatus() {
        return status;
    }

    public CouponsState getState() {
        return state;
    }

    /**
     * @return true if the state changed
     */
    public boolean updateState(CouponsState newState) {
        final boolean changed = state != newState;
        state = newState;
        return changed;
    }

    public BaseWidget getChild() {
        return child;
    }

    public void setChild(BaseWidget child) {
        this.child = child;
    }

    public boolean isLoading() {
        return loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    public void startLoading(CouponsPlugin.FeedCallback callback, Context context) {
        loadTask = new CouponsLoadTask(context, feed, callback);
        loadTask.execute();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Deal deal : feed.getDeals()) {
            if (!deal.hasBeenShown()) {
                count++;
            }
        }
        return count;
    }
}
