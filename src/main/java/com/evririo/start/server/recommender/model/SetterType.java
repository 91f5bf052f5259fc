/*
 * Setter kinds; each concrete class's constructor fixes its value.
 */
package com.evririo.start.server.recommender.model;

/**
 * Types of setters
 */
public enum SetterType {
    RSS,
    ON_OFF_APP,
    COUPON,
    SEARCH,
    YOUTUBE,
    SHORTCUT,
    THEME,
    URL,
    EXTERNAL_PLUGIN,
    DRAWER,
    THEME_PROMOTION
}
