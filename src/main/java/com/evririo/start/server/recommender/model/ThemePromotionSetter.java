/*
 * Adds a thumbnail URL, a click URL and an order to an on/off setter. It overrides getCopySetter
 * because the base switch has no THEME_PROMOTION case and would return null.
 */
package com.evririo.start.server.recommender.model;

public class ThemePromotionSetter extends OnOffApp {
    private String thumbnailUrl;
    private String clickUrl;
    /**
     * A primitive int, so a new setter's order is 0 until it is set.
     */
    private int order;

    public ThemePromotionSetter() {
        super();
        this.type = SetterType.THEME_PROMOTION;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    @Override
    public AbstractSetter getCopySetter() {
        // Copies the abstract fields and the on/off flags first, then the three own fields.
        ThemePromotionSetter setter = new ThemePromotionSetter();
        copyAbstractFields(setter);
        copyOnOffFields(setter);

        setter.setThumbnailUrl(getThumbnailUrl());
        setter.setClickUrl(getClickUrl());
        setter.setOrder(getOrder());

        return setter;
    }

    public int getOrder() {
        return order;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public String toString() {
        // Prints no own fields; the thumbnail, click URL and order are missing from the output.
        return "ThemePromotionSetter{} " + super.toString();
    }
}
