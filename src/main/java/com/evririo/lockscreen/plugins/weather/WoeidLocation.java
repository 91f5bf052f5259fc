package com.evririo.lockscreen.plugins.weather;

import android.location.Location;
import android.text.TextUtils;

/**
 * WOEID keyed location.
 */
@SuppressWarnings("synthetic-access")
/*package*/ class WoeidLocation {
    /**
     * Sentinel with every field empty. equals treats any location with an empty or null woeid as
     * equal to it.
     */
    public static final WoeidLocation UNRESOLVED = new UnresolvedLocation("", "", "", "",
            "", "");

    /** The type of {@link #UNRESOLVED}: a location no place was found for. */
    static final class UnresolvedLocation extends WoeidLocation {
        UnresolvedLocation(String latitude, String longitude, String city, String state,
                String country, String woeid) {
            super(latitude, longitude, city, state, country, woeid);
        }
    }
    public final String city;
    public final String country;
    public final String latitude;
    public final String longitude;

    public final String woeid;
    /**
     * Not final: resolveWoeid sets it after construction to the device location the lookup used.
     * It takes no part in equals or hashCode, and Gson skips it (transient): it is not in the reply.
     */
    public transient Location location;
    public final String state;

    WoeidLocation(final String latitude, final String longitude, String city, String state,
            String country, String woeid) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.state = state;
        this.country = country;
        this.woeid = woeid;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof WoeidLocation)) {
            return false;
        }
        final WoeidLocation other = (WoeidLocation) obj;
        // An empty or null woeid ends the comparison. Two such locations are equal whatever their
        // city or country.
        if (TextUtils.isEmpty(this.woeid)) {
            //unresolved is unresolved..
            return TextUtils.isEmpty(other.woeid);
        }

        if (this.city == null) {
            if (other.city != null) {
                return false;
            }
        } else if (!this.city.equals(other.city)) {
            return false;
        }
        if (this.country == null) {
            if (other.country != null) {
                return false;
            }
        } else if (!this.country.equals(other.country)) {
            return false;
        }
        if (!this.woeid.equals(other.woeid)) {
            return false;
        }
        return true;
    }

    public Location getLocation() {
        return this.location;
    }

    /**
     * Combines city, country and woeid, or is constant for an empty woeid. Coordinates, state and
     * location do not contribute.
     */
    @Override
    public int hashCode() {
        if (TextUtils.isEmpty(this.woeid)) {
            return 0;
        }
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.city == null) ? 0 : this.city.hashCode());
        result = prime * result + ((this.country == null) ? 0 : this.country.hashCode());
        result = prime * result + ((this.woeid == null) ? 0 : this.woeid.hashCode());
        return result;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "["
                + "latitude=" + this.latitude + ", "
                + "longitude=" + this.longitude + ", "
                + "city=" + this.city + ", "
                + "state=" + this.state + ", "
                + "country=" + this.country + ", "
                + "woeid=" + this.woeid + ""
                + "]";
    }
}
