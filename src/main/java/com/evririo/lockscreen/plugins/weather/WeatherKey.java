/*
 * Value key that compares and hashes its WOEID location, label and unit code, each null-safe, so
 * two keys match only when all three match.
 */
package com.evririo.lockscreen.plugins.weather;

/**
 * Key made of a WOEID location and two strings.
 */
/*package*/ final class WeatherKey {
    private String label;
    private String unitCode;
    private WoeidLocation woeidLocation;

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof WeatherKey)) {
            return false;
        }
        final WeatherKey other = (WeatherKey) obj;
        // Location equality follows WoeidLocation.equals, under which any two locations with an
        // empty woeid are equal.
        if (this.woeidLocation == null) {
            if (other.woeidLocation != null) {
                return false;
            }
        } else if (!this.woeidLocation.equals(other.woeidLocation)) {
            return false;
        }
        if (this.label == null) {
            if (other.label != null) {
                return false;
            }
        } else if (!this.label.equals(other.label)) {
            return false;
        }
        if (this.unitCode == null) {
            if (other.unitCode != null) {
                return false;
            }
        } else if (!this.unitCode.equals(other.unitCode)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same three fields that equals compares, so equal keys get equal hashes.
        // WoeidLocation hashes 0 for an empty woeid, which matches its equals.
        result = prime * result + ((this.woeidLocation == null) ? 0 : this.woeidLocation.hashCode());
        result = prime * result + ((this.label == null) ? 0 : this.label.hashCode());
        result = prime * result + ((this.unitCode == null) ? 0 : this.unitCode.hashCode());
        return result;
    }
}
