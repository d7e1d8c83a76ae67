package com.fensavik.app.library.utilities;

/**
 * Turns a count of seconds into the counters' "HH:MM:SS" text.
 */
public class SecondsToTimeDisplay {

    /**
     * For example "65" gives "00:01:05" and "3661" gives "01:01:01".
     */
    public static String secondsToReadable(String seconds) {
        long total = Long.parseLong(seconds);
        return String.format("%02d:%02d:%02d", total / 3600, (total % 3600) / 60, total % 60);
    }
}
