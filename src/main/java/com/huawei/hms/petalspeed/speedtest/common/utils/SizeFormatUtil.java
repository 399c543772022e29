/*
 * Formats a byte count as a string in binary units, stepping by 1024 from KB up to EB, with a
 * chosen number of decimals.
 */
package com.huawei.hms.petalspeed.speedtest.common.utils;

public class SizeFormatUtil {
    public static final int DEFAULT_DECIMAL_DIGITS = 1;
    public static final long EB = 1152921504606846976L;
    public static final long GB = 1073741824;
    public static final long KB = 1024;
    public static final long MB = 1048576;
    public static final int MAX_DECIMAL_DIGITS = 6;
    public static final long PB = 1125899906842624L;
    public static final long TB = 1099511627776L;
    public static final int UNIT_BASE = 1024;

    public static String sizeFormat(long value) {
        return sizeFormat(value, DEFAULT_DECIMAL_DIGITS);
    }

    public static String sizeFormat(long sizeBytes, int decimalDigits) {
        String unit;
        // Digits are clamped to 0..6 before the format pattern is built; for example, 9 becomes
        // "%.6f %s".
        if (decimalDigits > MAX_DECIMAL_DIGITS) {
            decimalDigits = MAX_DECIMAL_DIGITS;
        } else if (decimalDigits < 0) {
            decimalDigits = 0;
        }
        String format = "%." + decimalDigits + "f %s";
        if (sizeBytes <= 0) {
            // Zero or negative sizes print as zero bytes, for example "0.0 B" with the default
            // single digit.
            return String.format(format, Double.valueOf(0.0d), "B");
        }
        long base = 1;
        // Below 1 MB the unit is KB even for sizes under 1024; for example, 500 bytes gives
        // 500/1024 = 0.488, printed as "0.5 KB".
        if (sizeBytes < MB) {
            base = KB;
            unit = "KB";
        } else if (sizeBytes < GB) {
            base = MB;
            unit = "MB";
        } else if (sizeBytes < TB) {
            base = GB;
            unit = "GB";
        } else if (sizeBytes < PB) {
            base = TB;
            unit = "TB";
        } else if (sizeBytes < EB) {
            base = PB;
            unit = "PB";
        } else {
            base = EB;
            unit = "EB";
        }
        // For example, 1536 bytes gives 1536/1024 = 1.5, printed as "1.5 KB". String.format uses
        // the default locale, so the decimal separator may differ.
        return String.format(format, Double.valueOf((sizeBytes * 1.0d) / base), unit);
    }
}
