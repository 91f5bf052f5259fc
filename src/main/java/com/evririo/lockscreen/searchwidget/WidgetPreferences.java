package com.evririo.lockscreen.searchwidget;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**WidgetPreferences - enable state of a widget, backed by shared preferences. */
abstract class WidgetPreferences {

    /**
     * Key holding the enabled flag. It is also the only key getKeys returns.
     */
    protected abstract String getPreferenceKey(Context ctx);
    
    /** Returns the preferences that backs the implementations of this class. All 
     * individual preference keys will be retrieved from this object. */
    protected abstract SharedPreferences getPreferences(Context ctx);
    
    public abstract String getPrefix();
    
    abstract boolean getDefaultEnabled();
    
    public final boolean isEnabled(Context ctx) {
        // A missing key falls back to getDefaultEnabled.
        return getPreferences(ctx).getBoolean(getPreferenceKey(ctx), getDefaultEnabled());
    }
    
    /** Returns all the preference keys that are associated with these preferences */
    public final List<String> getKeys(Context ctx) {
        // Returns a new mutable list because buildSignature removes entries from it.
        return new ArrayList<String>(Arrays.asList(getPreferenceKey(ctx)));
    }

    /**
     * Writes only when the value differs and returns true only then, so callers can tell whether
     * anything changed.
     */
    public final boolean setEnabled(boolean enabled, Context ctx) {
        final boolean changed = isEnabled(ctx) != enabled;
        if (changed) {
            getPreferences(ctx).edit().putBoolean(getPreferenceKey(ctx), enabled).commit();
        }
        return changed;
    }
    
    /** Utility to compute a signature for the actual state of these preferences */
    public final String buildSignature(Context ctx) {
        final StringBuilder sb = new StringBuilder();
        final SharedPreferences preferences = getPreferences(ctx);
        
        final String prefKey = getPreferenceKey(ctx);
        final boolean value = isEnabled(ctx);
        // The companion flag is stored under the key plus "_byuser".
        final boolean byUser = preferences.getBoolean(String.format("%s_byuser", prefKey), false);
        
        // For prefix "p", enabled and not set by the user, the header is "p_10".
        sb.append(getPrefix()).append("_")
        .append(toInt(value))    // first part is the enabled value
        .append(toInt(byUser));  // second part is the by_user flag

        // collect all the related pref keys that exist in the preferences
        final Collection<String> keys = getKeys(ctx);
        // Keeps only keys that exist in storage and drops the main key, which the header already
        // covers. While getKeys returns only the main key, the loop adds nothing.
        keys.retainAll(preferences.getAll().keySet());
        keys.remove(prefKey);

        for (String key : keys) {
            final boolean val = preferences.getBoolean(key, false); // this assumes that all related are booleans too 
            final boolean user = preferences.getBoolean(String.format("%s_byuser", key), false); // retrieve the _byuser part of the current key
            sb.append(",") // use commas to seperate between related item
                    .append(key).append("_").append(toInt(val))
                    .append(",").append(key).append("_").append(toInt(user));
        }

        return sb.toString();
    }

    /* Utility method that converts a boolean to a int */
    private static int toInt(boolean value) {
        return value ? 1 : 0;
    }

}
