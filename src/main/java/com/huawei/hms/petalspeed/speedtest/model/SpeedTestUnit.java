package com.huawei.hms.petalspeed.speedtest.model;

/**
 * Unit of the speeds handed to the listeners. The library measures bytes per millisecond.
 */
public enum SpeedTestUnit {
    /**
     * Megabits per second: bytes/ms * 8 = kbit/s, / 1000 = Mbit/s.
     */
    MBPS(8F / 1000F);

    private final float factor;

    SpeedTestUnit(float factor) {
        this.factor = factor;
    }

    /**
     * @param bytesPerMs speed in bytes per millisecond
     * @return the speed in this unit
     */
    public float fromBytesPerMs(float bytesPerMs) {
        return bytesPerMs * factor;
    }
}
