/*
 * Fetches a WeatherModel for one WoeidLocation through a YQL query and records when it last tried
 * and whether the result was valid. Once a fetch returns an invalid model, later calls return null
 * without sending a request.
 */
package com.evririo.lockscreen.plugins.weather;

import java.util.Date;

/**
 * Weather Fetcher MIT WOEID.
 */
/*package*/ class WeatherFetcher {
    /**
     * Starts at epoch zero, so an instance that has never fetched looks oldest.
     */
    private Date lastUpdated = new Date(0);
    private final WoeidLocation woeidLocation;
    private boolean valid;

    public WeatherFetcher(final WoeidLocation woeidLocation) {
        this.woeidLocation = woeidLocation;
        // WoeidLocation.equals counts any two empty woeids as equal, so every location with an
        // empty woeid starts invalid, as does null.
        this.valid = !WoeidLocation.UNRESOLVED.equals(woeidLocation) && woeidLocation != null;
    }

    public WeatherModel fetchWeather(final String yqlBase) {
        WeatherModel result = null;
        if (isValid()) {
            result = WeatherModel.fromUrl(yqlBase
                    + "&q=select%20*%20from%20rss%20where%20url%3D%22http%3A%2F%2Fweather.yahooapis.com%2Fforecastrss%3Fw%3D"
                    + this.woeidLocation.woeid + "%26u%3Df%26d%3D7%22&format=json");
            this.lastUpdated = new Date();
            this.valid = result.isValid();
        }
        return result;
    }

    public WoeidLocation getWoeidLocation() {
        return this.woeidLocation;
    }

    public Date getLastUpdated() {
        return this.lastUpdated;
    }

    public boolean isValid() {
        return this.valid;
    }
}
