/*
 * Static helpers for an emptiness check, two-decimal speed text and short date labels from epoch
 * milliseconds.
 */
package cn.veltanix.netmaster.utils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class StringUtil {

    public static boolean isEmpty(String content) {
        return content == null || "".equals(content);
    }

    public static String formatSpeed(double speed) {
        // Uses the default locale's decimal separator: 3.14159 gives "3.14", or "3,14" under a
        // locale that uses a comma.
        return String.format(Locale.getDefault(), "%.2f", speed);
    }

    public static String formatSpeedWithUnit(double speed) {
        // The unit is appended with no space, so 3.14159 gives "3.14Mbps".
        return String.format(Locale.getDefault(), "%.2fMbps", speed);
    }

    public static String convertTimestampToDateString(long date) {
        Timestamp timestamp = new Timestamp(date);
        // Uses the default time zone and leaves out the year; if formatting fails, an empty string
        // is returned.
        DateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        try {
            return dateFormat.format(timestamp);
        } catch (Exception e) {
            return "";
        }
    }
}
