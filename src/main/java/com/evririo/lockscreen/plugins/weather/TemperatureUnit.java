package com.evririo.lockscreen.plugins.weather;

import com.evririo.lockscreen.lib.R;

/**
 * Units the weather temperatures are shown in. The ordinal is what the "unit" preference stores.
 */
public enum TemperatureUnit {
    FARENHEIT("\u00B0F", R.string.fahrenheit_label),
    CELSIUS("\u00B0C", R.string.celsius_label);

    private final String symbol;
    private final int label;

    private TemperatureUnit(String symbol, int label) {
        this.symbol = symbol;
        this.label = label;
    }

    /**
     * Converts a temperature given in {@code from} units into this unit.
     */
    public double convert(int value, TemperatureUnit from) {
        if (from == this) {
            return value;
        }
        return this == CELSIUS ? (value - 32) * 5 / 9.0 : value * 9 / 5.0 + 32;
    }

    public String getSymbol() {
        return symbol;
    }

    /** @return the string resource that names this unit */
    public int getLabel() {
        return label;
    }

    /**
     * An ordinal past the last unit wraps around to the first, so ordinal() + 1 gives the next unit.
     */
    public static TemperatureUnit fromOrdinal(int ordinal) {
        final TemperatureUnit[] units = values();
        return units[ordinal % units.length];
    }
}
