package com.huawei.hwbest.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The engine's number formats.
 */
public class FormatUtils {
    /**
     * Two decimals at most, with a dot: 3.14159 gives "3.14".
     */
    public static final DecimalFormat DECIMAL_FORMAT =
            new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Whole milliseconds.
     */
    public static final DecimalFormat TIME_FORMAT =
            new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
    public static final DecimalFormat decimalFormat = DECIMAL_FORMAT;

    private FormatUtils() {
    }
}
