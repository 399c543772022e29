/*
 * Holds a shared two-decimal DecimalFormat that the app uses for speed text.
 */
package cn.veltanix.netmaster.utils;

import java.text.DecimalFormat;

public class Const {
    /**
     * Two decimals: 3.14159 gives "3.14", 2 gives "2.00".
     */
    public static final DecimalFormat NUMBER_FORMAT_KEEP_TWO = new DecimalFormat("0.00");
}
