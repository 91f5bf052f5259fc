package com.evririo.start.server.recommender.model;

/**
 * Recommends a shortcut: the panel it goes to, its order there and its icon.
 */
public class ShortcutSetter extends AbstractSetter {
    private String shortcutLocation;
    private int order;
    private String iconUrl;

    public ShortcutSetter() {
        this.type = SetterType.SHORTCUT;
    }

    public String getShortcutLocation() {
        return shortcutLocation;
    }

    public void setShortcutLocation(String shortcutLocation) {
        this.shortcutLocation = shortcutLocation;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
