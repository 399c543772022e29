package com.huawei.hms.petalspeed.speedtest;

/**
 * Verdict of the evaluation service on a running phase.
 */
public class SpeedVerdict {
    /**
     * Go on sampling until the configured count.
     */
    public static final SpeedVerdict DEFAULT = new SpeedVerdict(false);

    private final boolean stop;

    private SpeedVerdict(boolean stop) {
        this.stop = stop;
    }

    /**
     * @return true when the phase may end before its sample count
     */
    public boolean shouldStop() {
        return stop;
    }
}
