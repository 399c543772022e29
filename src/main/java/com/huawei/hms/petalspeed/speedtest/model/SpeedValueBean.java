package com.huawei.hms.petalspeed.speedtest.model;

/**
 * One progress sample of a download or upload phase.
 */
public class SpeedValueBean {
    private final int index;

    private final float speedValue;

    private final float oriSpeedValue;

    /**
     * @param index sample number, from 0
     * @param speedValue average speed up to this sample
     * @param oriSpeedValue speed of this sample alone
     */
    public SpeedValueBean(int index, float speedValue, float oriSpeedValue) {
        this.index = index;
        this.speedValue = speedValue;
        this.oriSpeedValue = oriSpeedValue;
    }

    /**
     * @param bean sample in bytes per millisecond
     * @param unit unit wanted
     * @return the sample in the given unit
     */
    public static SpeedValueBean toSpeedUnitValueBean(SpeedValueBean bean, SpeedTestUnit unit) {
        return new SpeedValueBean(bean.index, unit.fromBytesPerMs(bean.speedValue), unit.fromBytesPerMs(bean.oriSpeedValue));
    }

    public int getIndex() {
        return index;
    }

    public float getSpeedValue() {
        return speedValue;
    }

    public float getOriSpeedValue() {
        return oriSpeedValue;
    }
}
