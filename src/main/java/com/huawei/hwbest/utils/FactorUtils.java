package com.huawei.hwbest.utils;

import com.huawei.hwbest.entity.threespeed.RoomPoint;

/**
 * Scales a room point's link speeds to a 20 MHz channel, so points on wider channels compare.
 */
public class FactorUtils {
    private static final int BASE_WIDTH = 20;

    private FactorUtils() {
    }

    /**
     * The point's channel width in MHz, 20 when unknown.
     */
    public static int correctFactor(RoomPoint point) {
        return point.getChannelWidth() > 0 ? point.getChannelWidth() : BASE_WIDTH;
    }

    public static float calcFactor(int channelWidth) {
        return BASE_WIDTH / (float) channelWidth;
    }
}
