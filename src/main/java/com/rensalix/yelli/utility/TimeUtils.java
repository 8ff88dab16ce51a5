package com.rensalix.yelli.utility;

import android.content.Context;

/**
 * Static helpers for showing message times.
 */
public class TimeUtils {

    private static final long SECOND_MILLIS = 1000;
    private static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Describes how long ago an epoch time in milliseconds was, for example "just now",
     * "5 minutes ago", "an hour ago", "yesterday" or "3 days ago". 0, which callers get when no
     * time is stored, gives "", and a time in the future counts as "just now".
     */
    public static String getTimeAgo(long timeMillis, Context context) {
        if (timeMillis <= 0) {
            return "";
        }

        long diff = System.currentTimeMillis() - timeMillis;
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < HOUR_MILLIS) {
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 2 * HOUR_MILLIS) {
            return "an hour ago";
        } else if (diff < DAY_MILLIS) {
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 2 * DAY_MILLIS) {
            return "yesterday";
        } else {
            return diff / DAY_MILLIS + " days ago";
        }
    }
}
