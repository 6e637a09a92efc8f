/*
 * Static formatting helpers for durations, timestamps and text cleanup.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {
    public static String formatDuration(final long millis) {
        // Negative durations read LIVE; otherwise 3,725,000 ms gives 01:02:05, and the hours part
        // appears only when nonzero and is taken modulo 24.
        if (millis >= 0) {
            int seconds = (int) (millis / 1000) % 60;
            int minutes = (int) ((millis / (1000 * 60)) % 60);
            int hours = (int) ((millis / (1000 * 60 * 60)) % 24);

            String format = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
            if (hours > 0) {
                format = String.format(Locale.getDefault(), "%02d:", hours) + format;
            }

            return format;
        } else {
            return "LIVE";
        }
    }

    public static String formatIsoDate(Long time) {
        Date date = new Date(time);
        // Z writes an offset such as +0000 in the formatter's default time zone; a null time fails
        // when unboxed.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

        return sdf.format(date);
    }

    public static String replaceBetween(String text, String start, String end) {
        StringBuilder sb = new StringBuilder(text);
        int startIndex = sb.indexOf(start);
        int endIndex = sb.indexOf(end);

        if (startIndex != -1 && endIndex != -1) {
            // Replaces from the first start match up to, not including, the first end match:
            // "a[x]b" with "[" and "]" becomes "akin]b".
            sb.replace(startIndex, endIndex, "kin");
        }

        return sb.toString();
    }

    public static String[] split(String text, String pattern) {
        try {
            // Any exception, such as an invalid pattern, is printed and null is returned.
            return text.split(pattern);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String stripBrackets(String input) {
        return input
                .replaceAll("e.g.,", "for example")
                .replaceAll("\\[.*?\\]|\\(.*?\\)|\\{.*?\\}", "");
    }

    public static int toHours(Long value) {
        // Hours are not wrapped, unlike the other two: 5,400,000 ms gives 1, 30 and 0.
        return (int) (value / (1000 * 60 * 60));
    }

    public static int toMinutes(Long value) {
        return (int) ((value / (1000 * 60)) % 60);
    }

    public static int toSeconds(Long value) {
        return (int) (value / 1000) % 60;
    }
}
