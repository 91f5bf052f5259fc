package com.evririo.start.server.recommender.model;

/**
 * Switches the coupons plugin; it has only the on/off flags.
 */
public class CouponSetter extends OnOffApp {

    public CouponSetter() {
        super();
        this.type = SetterType.COUPON;
    }
}
