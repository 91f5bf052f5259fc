/*
 * Holds the settings of one coupon source (publisher, server URL, requested deal count and minimum
 * refresh interval), the deals last loaded from it and the time of its last refresh attempt. The
 * load task reads the settings and current deals to build its request. The plugin's callback
 * writes back the deals and the refresh time. The plugin reads the deals to prune expired ones and
 * uses isRefreshDue to decide whether an empty feed should be loaded again. Equality covers only
 * the settings fields, so a feed rebuilt from unchanged settings matches the existing one whatever
 * either has loaded.
 */
package com.evririo.lockscreen.plugins.coupon;

import android.net.Uri;

import com.evririo.lockscreen.deals.Deal;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Represents a source of coupons.
 *
 */
public class CouponFeed {
    /**
     * Starting value of lastRefreshTime, which lies far in the past and so makes a new feed count
     * as due for refresh at once.
     */
    private static final Date EPOCH_DATE = new Date(0);
    private final String publisherId;
    private final String publisherName;
    private final Uri serverUrl;
    /**
     * Kept as a string because it is passed unchanged as the numdeals query parameter.
     */
    private final String maxCoupons;
    private final int minSyncTime;
    /**
     * Volatile because the deals and the refresh time are replaced from the load callback on the
     * UI thread and read by the load task on its background thread.
     */
    private volatile List<Deal> deals;
    private volatile Date lastRefreshTime;

    /**
     * @param publisherId - id of the publisher
     * @param minSyncTime - minimal time between refreshes, in minutes
     */
    public CouponFeed(String publisherId, String publisherName, Uri serverUrl, String maxCoupons, int minSyncTime) {
        super();
        this.publisherId = publisherId;
        this.publisherName = publisherName;
        this.serverUrl = serverUrl;
        this.maxCoupons = maxCoupons;
        this.minSyncTime = minSyncTime;
        this.deals = Collections.emptyList();
        this.lastRefreshTime = EPOCH_DATE;
    }


    /**
     * @param lastRefreshTime the lastRefreshTime to set
     */
    public void setLastRefreshTime(Date lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    public void setDeals(List<Deal> deals) {
        // Copied into a CopyOnWriteArrayList, so the list that getDeals returns can be edited in
        // place, as when expired deals are removed, while any iteration in progress keeps its own
        // snapshot; later changes to the caller's list are not seen here.
        this.deals = new CopyOnWriteArrayList<Deal>(deals);
    }

    /**
     * @return the publisherId
     */
    public String getPublisherId() {
        return publisherId;
    }
    /**
     * @return the publisherName
     */
    public String getPublisherName() {
        return publisherName;
    }

    public List<Deal>  getDeals() {
        return deals;
    }

    /**
     * @return the serverUrl
     */
    public Uri getServerUrl() {
        return serverUrl;
    }

    /**
     * @return the maxCoupons
     */
    public String getMaxCoupons() {
        return maxCoupons;
    }

    /**
     * @return the lastRefreshTime
     */
    public Date getLastRefreshTime() {
        return lastRefreshTime;
    }

    public boolean isRefreshDue() {
        // Due only when the last refresh is strictly older than minSyncTime minutes: with
        // minSyncTime 10, a refresh 15 minutes ago is due and one 5 minutes ago is not. The 60000L
        // literal keeps the multiplication in long arithmetic.
        return lastRefreshTime.before(new Date(System.currentTimeMillis() - minSyncTime * 60000L));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof CouponFeed))
            return false;
        CouponFeed other = (CouponFeed) obj;
        if (maxCoupons == null) {
            if (other.maxCoupons != null)
                return false;
        } else if (!maxCoupons.equals(other.maxCoupons))
            return false;
        if (minSyncTime != other.minSyncTime)
            return false;
        if (publisherId == null) {
            if (other.publisherId != null)
                return false;
        } else if (!publisherId.equals(other.publisherId))
            return false;
        if (publisherName == null) {
            if (other.publisherName != null)
                return false;
        } else if (!publisherName.equals(other.publisherName))
            return false;
        if (serverUrl == null) {
            if (other.serverUrl != null)
                return false;
        } else if (!serverUrl.equals(other.serverUrl))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((maxCoupons == null) ? 0 : maxCoupons.hashCode());
        result = prime * result + minSyncTime;
        result = prime * result + ((publisherId == null) ? 0 : publisherId.hashCode());
        result = prime * result + ((publisherName == null) ? 0 : publisherName.hashCode());
        result = prime * result + ((serverUrl == null) ? 0 : serverUrl.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "[publisherId=" + publisherId + ", publisherName=" + publisherName + ", serverUrl="
                + serverUrl + ", maxCoupons=" + maxCoupons + ", minSyncTime=" + minSyncTime
                + ", lastRefreshTime=" + lastRefreshTime + ", deals=" + deals + "]";
    }

}
