package com.evririo.start.server.recommender.model;

/**
 * Recommends an external plugin app: its icon and image, the action URL, package and content.
 */
public class ExternalPluginSetter extends OnOffApp {
    private String iconUrl;
    private String imageUrl;
    private String actionUrl;
    private String packageName;
    private String contentTitle;
    private String contentText;

    public ExternalPluginSetter() {
        super();
        this.type = SetterType.EXTERNAL_PLUGIN;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }
}
