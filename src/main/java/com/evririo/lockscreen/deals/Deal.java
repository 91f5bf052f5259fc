/*
 * Holds one deal's display fields and tracks how often, and since when, it has been shown and
 * clicked. DealParser fills each field through the setters. Display code calls recordImpression on
 * each showing, which starts the validity window at the first call, and calls recordClick on taps.
 * isValidityExpired, isEndDatePassed and isEmpty let callers drop stale or incomplete deals.
 * Identity, both for equals and for hashCode, rests on dealId alone.
 */
package com.evririo.lockscreen.deals;

import android.net.Uri;

import com.evririo.lockscreen.utils.AppUtils;

import java.net.URL;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class Deal {
    private boolean isExternal = false;
    private String name;
    private String title;
    private Integer dealId;
    private String price;
    private String discount;
    private Date endDate;
    private String location;
    private String promotion;
    private String termCondition;
    private URL imageUrl;
    private Uri landingUrl;
    /**
     * Measured in milliseconds: the parser multiplies minutes by 60000, and toString divides by
     * 60000 again.
     */
    private long validityPeriod;
    public String requestId;
    public URL bannerUrl;

    /**
     * Stays null until the first recordImpression call, so it also marks whether the deal was ever
     * shown.
     */
    private Date firstImpressionTime;
    private Date lastImpressionTime;

    /**
     * Atomic counters, so increments from different threads are not lost.
     */
    private final AtomicInteger countShowed = new AtomicInteger(0);
    private final AtomicInteger countClicked = new AtomicInteger(0);

    public void setLandingUrl(Uri landingUrl) {
        this.landingUrl = landingUrl;
    }

    public void setDealId(Integer dealId) {
        this.dealId = dealId;
    }

    public void setImageUrl(URL imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Sets the date of end time of a deal
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setBannerUrl(URL bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    /**
     * Tells if a deal is valid or not; validity is determined based on the {@link #firstImpressionTime} each time
     * deal was displayed to user ({@link #recordImpression()}) and the {@link #validityPeriod}
     */
    public boolean isValidityExpired() {
        // With a first impression at time t and a 30-minute period (1,800,000 ms), the deal
        // expires once now exceeds t + 1,800,000. A deal never shown never expires.
        return firstImpressionTime != null && (System.currentTimeMillis() > (firstImpressionTime.getTime() + validityPeriod));
    }

    /**
     * Records that this deal was shown once more to the user. This update is made only once per minute.
     */
    public void recordImpression() {
        if(firstImpressionTime == null) {
            firstImpressionTime = new Date();
        }
        // The first call always counts, because lastImpressionTime is null. After that, if the
        // last count was at 10:00:00, a call at 10:00:59 is ignored and one at 10:01:01 counts.
        if(lastImpressionTime == null || lastImpressionTime.before(new Date(System.currentTimeMillis() - 60000/* 1min */))) {
            lastImpressionTime = new Date();
            countShowed.incrementAndGet();
        }
        // This log runs only when Java assertions are enabled.
        assert AppUtils.logCaller("firstImpressionTime=%s lastImpressionTime=%s countShown=%s", firstImpressionTime, lastImpressionTime, countShowed.get());
    }

    /**
     * Records a click on the deal
     */
    public void recordClick() {
        countClicked.incrementAndGet();
    }

    /**
     * @return the isExternal
     */
    public boolean isExternal() {
        return isExternal;
    }

    /**
     * @return the countShowed
     */
    public int getCountShowed() {
        return countShowed.get();
    }

    /**
     * @return the countClicked
     */
    public int getCountClicked() {
        return countClicked.get();
    }

    /**
     * Tells if a deal has ever been shown to the user
     */
    public boolean hasBeenShown() {
        return firstImpressionTime != null;
    }

    public Integer getDealId() {
        return dealId;
    }

    public String getDiscount() {
        return discount;
    }

    public String getPromotion() {
        return promotion;
    }

    public URL getImageUrl() {
        return imageUrl;
    }

    public Uri getLandingUrl() {
        return landingUrl;
    }

    /**
     * Returns true if the end date of the deal has been
     * passed
     */
    public boolean isEndDatePassed() {
        // Uses >=, so the deal counts as passed at the exact end instant. A null end date never
        // passes.
        return endDate != null && System.currentTimeMillis() >= endDate.getTime();
    }

    public void setValidityPeriod(long validityPeriod) {
        this.validityPeriod = validityPeriod;
    }


    @Override
    public boolean equals(Object obj) {
        // Two deals are equal when their ids match, and two deals with null ids are also equal.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Deal))
            return false;
        Deal other = (Deal) obj;
        if (dealId == null) {
            if (other.dealId != null)
                return false;
        } else if (!dealId.equals(other.dealId))
            return false;
        return true;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Matches equals by hashing only the id: dealId 5 gives 31 + 5 = 36, and a null id gives
        // 31.
        result = prime * result + ((dealId == null) ? 0 : dealId.hashCode());
        return result;
    }

    /**
     * Tells if the deal lacks an image url, a title or a landing url
     */
    boolean isEmpty() {
        // DealParser discards any deal for which this returns true.
        return imageUrl == null || title == null || landingUrl==null;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setExternal(boolean isExternal) {
        this.isExternal = isExternal;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        StringBuilder deal = new StringBuilder("[");

        deal.append("id=").append(dealId).append(", ");
        deal.append("name=").append(name).append(", ");
        deal.append("title=").append(title).append(", ");
        deal.append("price=").append(price).append(", ");
        deal.append("discount=").append(discount).append(", ");
        deal.append("endDate=").append(endDate).append(", ");
        deal.append("location=").append(location).append(", ");
        deal.append("promotion=").append(promotion).append(", ");
        deal.append("termCondition=").append(termCondition).append(", ");
        deal.append("imageUrl=").append(imageUrl).append(", ");
        deal.append("bannerUrl=").append(bannerUrl).append(", ");
        deal.append("landingUrl=").append(landingUrl).append(", ");
        // Integer division prints whole minutes, so 90,000 ms shows as 1.
        deal.append("validityPeriod=").append(validityPeriod/60000).append("[min], ");
        deal.append("requestId=").append(requestId).append(", ");
        deal.append("isExternal=").append(isExternal).append(", ");
        // AtomicInteger prints its current value.
        deal.append("countShowed=").append(countShowed).append(", ");
        deal.append("countClicked=").append(countClicked).append(", ");
        deal.append("impressionStartTime=").append(firstImpressionTime).append("]");

        return deal.toString();
    }
}
