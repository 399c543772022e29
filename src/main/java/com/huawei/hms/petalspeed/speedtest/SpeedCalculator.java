package com.huawei.hms.petalspeed.speedtest;

import com.huawei.hms.petalspeed.speedtest.model.SpeedTestUnit;

/**
 * Averages of the sampled speeds (bytes per millisecond).
 */
public class SpeedCalculator {
    /**
     * @param samples samples of the phase
     * @param index last sample taken
     * @return mean of samples[0..index]
     */
    public static float average(float[] samples, int index) {
        return windowAverage(samples, index + 1, index);
    }

    /**
     * @param samples samples of the phase
     * @param window number of samples averaged
     * @param index last sample taken
     * @return mean of the last window samples up to index
     */
    public static float windowAverage(float[] samples, int window, int index) {
        int from = Math.max(0, index - window + 1);
        float sum = 0;
        for (int i = from; i <= index; i++) {
            sum += samples[i];
        }
        return sum / (index - from + 1);
    }

    /**
     * @param unit unit wanted
     * @param bytesPerMs speed in bytes per millisecond
     * @return the speed in that unit
     */
    public static double convertSpeed(SpeedTestUnit unit, float bytesPerMs) {
        return unit.fromBytesPerMs(bytesPerMs);
    }
}
