package com.evririo.lockscreen.plugins.coupon;

/**
 * What a coupons screen currently shows.
 */
public enum CouponsState {
    OK, NO_DEALS, LOADING, ERROR
}
