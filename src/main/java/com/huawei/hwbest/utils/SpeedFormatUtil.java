package com.huawei.hwbest.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Speeds rounded to two decimals.
 */
public class SpeedFormatUtil {
    private SpeedFormatUtil() {
    }

    public static double formatSpeed(double speed) {
        return format(speed);
    }

    /**
     * A whole speed as text with two decimals: 1 gives "1.00".
     */
    public static String formatSpeed(int speed) {
        return BigDecimal.valueOf(speed).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static double format(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
