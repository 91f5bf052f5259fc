/*
 * Static helpers for the social plugin: detecting its app through a custom-scheme intent, sending
 * the user to its store listing, building profile picture URLs and turning post ages into short
 * relative strings. formatTimestamp feeds formatTimeAgo the elapsed seconds together with a
 * calendar set to the creation time.
 */
package com.evririo.lockscreen.plugins.facebook.imagecache;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.evririo.lockscreen.lib.R;

import java.util.Calendar;

public class FacebookUtils {
    public static boolean isFacebookInstalled(Context context) {
        Uri uri = Uri.parse("facebook://info");
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW, uri);
        // The app counts as installed when any activity resolves a view intent for the custom
        // scheme; MATCH_DEFAULT_ONLY limits this to activities that accept implicit launches.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(
            facebookIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo != null;
    }

    public static void openFacebookPage(final Context context) {
        try {
            // The market scheme opens the store app; if starting it throws, for instance when no
            // activity handles that scheme, the web listing is opened instead. NEW_TASK lets a
            // non-Activity context start either one.
            Uri uri = Uri.parse("market://details?id=com.facebook.katana");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static String buildPictureUrl(String userID, Context context, int width, int height) {
        StringBuilder sb = new StringBuilder();
        // Returns an empty string when context or userID is null; otherwise user 42 at 100x100
        // gives the prefix resource followed by 42/picture?width=100&height=100.
        if (context != null && userID != null) {
            sb.append(context.getString(R.string.graph_pref));
            sb.append(userID);
            sb.append("/picture?width=");
            sb.append(width);
            sb.append("&height=");
            sb.append(height);
        }
        return sb.toString();
    }

    /**
     * Under 60 s gives "1 minute ago.", under an hour minutes, under a day hours, e.g. 7,200 s
     * gives "2 hours ago.". Otherwise it returns the date of the given calendar as day/MM/year, with the month
     * padded to two digits.
     */
    public static String formatTimeAgo(Calendar now, long secAgo) {
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);

        long minAgo;
        long hAgo;
        // Whole days are checked first; an age of a day or more, 86,400 s and up, skips straight
        // to the date format.
        long dAgo = secAgo / (24 * 60 * 60);
        if (dAgo < 1) {
            hAgo = secAgo / (60 * 60);
            if (hAgo < 1) {
                // Within this branch secAgo is under 3,600, so minAgo is at most 59 and one of the
                // two cases always returns; 59 s gives minAgo 0.
                minAgo = secAgo / 60;
                if (minAgo < 1) {
                    return "1 minute ago.";
                } else if (minAgo < 60) {
                    return minAgo + " minutes ago.";
                }
            } else if (hAgo < 24) {
                return hAgo + " hours ago.";
            }
        }

        // Only the month is zero-padded, so day 5 of month 3 renders as 5/03/ followed by the
        // year.
        return String.format("%d/%s/%d", day, (month < 10) ? "0" + month : "" + month, year);
    }

    public static String formatTimestamp(long createdTime) {
        String countAgo = null;
        long timestamp = System.currentTimeMillis();
        // A creation time in the future yields null rather than a string.
        if (timestamp >= createdTime) {
            // Milliseconds are truncated to whole seconds, so an age of 119,999 ms counts as 119 s
            // and reads "1 minutes ago.".
            long secAgo = (timestamp - createdTime) / 1000;
            Calendar created = Calendar.getInstance();
            created.setTimeInMillis(createdTime);
            countAgo = formatTimeAgo(created, secAgo);
        }
        return countAgo;
    }
}
