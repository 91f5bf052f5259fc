package com.evririo.start.server.recommender.model;

/**
 * Recommends a theme: its logo, the theme file and the theme version.
 */
public class ThemeSetter extends OnOffApp {
    private String logoUrl;
    private String themeFileUrl;
    private String themeVersion;

    public ThemeSetter() {
        super();
        this.type = SetterType.THEME;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getThemeFileUrl() {
        return themeFileUrl;
    }

    public void setThemeFileUrl(String themeFileUrl) {
        this.themeFileUrl = themeFileUrl;
    }

    public String getThemeVersion() {
        return themeVersion;
    }

    public void setThemeVersion(String themeVersion) {
        this.themeVersion = themeVersion;
    }
}
