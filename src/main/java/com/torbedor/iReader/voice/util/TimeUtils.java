package com.torbedor.iReader.voice.util;

import java.util.Locale;

/** Times as a player shows them. */
public class TimeUtils {

    /** Milliseconds as "mm:ss", or "h:mm:ss" from an hour on: 1,800,000 gives "30:00". */
    public static String timeToMediaString(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
