/*
 * Builds the placeholder views and the last-update text that a plugin screen shows while loading,
 * without a connection or without a location source. Whether loading or no-connection content
 * appears depends on ConnectionStateListener's connectivity at the moment of the call.
 */
package com.evririo.lockscreen.plugins;

import android.content.Context;
import android.location.LocationManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.receivers.ConnectionStateListener;

public class PluginViewFactory {

    public static View createLoadingView(Context context) {
        if (!ConnectionStateListener.getInstance().isConnectedNow()) {
            return createNoConnectionView(context);
        } else {
            return createLoadingLayout(context);
        }
    }

    public static View createLoadingLayout(Context context) {
        return LinearLayout.inflate(context, R.layout.ct_loading_data, null);
    }

    public static View createNoConnectionView(Context context) {
        // Reuses the loading layout and only swaps its text, so both views share one layout.
        final View root = LinearLayout.inflate(context, R.layout.ct_loading_data, null);

        ((TextView) root.findViewById(R.id.default_screen_text)).
                setText(context.getString(R.string.plugin_no_connection));

        return root;
    }

    /**
     * @return true if a location source (GPS or network) is switched on
     */
    public static boolean isLocationAvailable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS provider or the network provider being on is enough.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static View createNoLocationView(Context context) {
        return View.inflate(context, R.layout.ct_no_location, null);
    }

    /**
     * Retrieve formatted string for the update date (Today or specific date).
     * @param context Context.
     * @param updateDate Date of the update.
     * @return Formatted update date string.
     */
    public static String getLastUpdateText(Context context, Long updateDate) {

        String updateDateText;

        // A null, zero or negative timestamp means there has been no update yet, so the text
        // reports loading or no connection instead of a date.
        if (updateDate != null && updateDate > 0) {

            updateDateText = context.getString(R.string.rss_last_update) + " ";

            // An update from today shows the label followed by only a time; older updates are
            // formatted by formatDateTime with flags 0.
            if (DateUtils.isToday(updateDate)) {
                updateDateText += DateUtils.formatDateTime(context, updateDate,
                        DateUtils.FORMAT_SHOW_TIME);
            } else {
                updateDateText += DateUtils.formatDateTime(context, updateDate, 0);
            }
        } else {
            if (ConnectionStateListener.getInstance().isConnectedNow()) {
                updateDateText = context.getString(R.string.plugin_loading);
            } else {
                updateDateText = context.getString(R.string.plugin_no_connection);
            }
        }

        return updateDateText;
    }


}
