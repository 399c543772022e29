/*
 * Pairs a text form of a test duration with its length in whole seconds; the two are set
 * separately, and nothing here keeps them consistent.
 */
package com.huawei.hwbest.entity.videotest;

public class VideoTestDuration {
    private String durationString;

    private int timeSeconds;

    public String getDurationString() {
        return durationString;
    }

    public int getTimeSeconds() {
        return timeSeconds;
    }

    public void setDurationString(String durationString) {
        this.durationString = durationString;
    }

    public void setTimeSeconds(int timeSeconds) {
        this.timeSeconds = timeSeconds;
    }

}
