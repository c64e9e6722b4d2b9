package app.util;

import android.text.format.DateUtils;

/**
 * Relative time texts such as "5 minutes ago" or "in 2 hours", counted from now.
 */
public abstract class RelativeTime {

    public static String formatTimeSince(long time) {
        return formatTimeBetween(time, false);
    }

    /**
     * Abbreviated gives the short form, e.g. "5 min. ago".
     */
    public static String formatTimeBetween(long time, boolean abbreviated) {
        int flags = abbreviated ? DateUtils.FORMAT_ABBREV_RELATIVE : 0;
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, flags).toString();
    }
}
