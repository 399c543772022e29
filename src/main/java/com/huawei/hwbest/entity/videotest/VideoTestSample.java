/*
 * Records one playback sample: the duration, the start and end times of a buffering period, the
 * stalling intervals, the buffer and initial buffer durations, the buffer count and the current
 * bitrate. Every field starts at zero and is only stored, never derived, so bufferDuration is not
 * computed from bufferStartTime and bufferEndTime and the caller must set each one.
 */
package com.huawei.hwbest.entity.videotest;

public class VideoTestSample {
    private long duration = 0L;

    /**
     * The time fields are long but the two duration fields are int, so a duration above
     * Integer.MAX_VALUE does not fit in bufferDuration or initialBufferDuration.
     */
    private long bufferStartTime = 0L;

    private long bufferEndTime = 0L;

    private long stallingIntervals = 0L;

    private int bufferDuration = 0;

    private int initialBufferDuration = 0;

    private double currentBitrate = 0.0;

    private int bufferTimes = 0;

    public int getBufferDuration() {
        return bufferDuration;
    }

    public long getBufferEndTime() {
        return bufferEndTime;
    }

    public long getBufferStartTime() {
        return bufferStartTime;
    }

    public int getBufferTimes() {
        return bufferTimes;
    }

    public double getCurrentBitrate() {
        return currentBitrate;
    }

    public long getDuration() {
        return duration;
    }

    public int getInitialBufferDuration() {
        return initialBufferDuration;
    }

    public long getStallingIntervals() {
        return stallingIntervals;
    }

    public void setBufferDuration(int bufferDuration) {
        this.bufferDuration = bufferDuration;
    }

    public void setBufferEndTime(long bufferEndTime) {
        this.bufferEndTime = bufferEndTime;
    }

    public void setBufferStartTime(long bufferStartTime) {
        this.bufferStartTime = bufferStartTime;
    }

    public void setBufferTimes(int bufferTimes) {
        this.bufferTimes = bufferTimes;
    }

    public void setCurrentBitrate(double currentBitrate) {
        this.currentBitrate = currentBitrate;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInitialBufferDuration(int initialBufferDuration) {
        this.initialBufferDuration = initialBufferDuration;
    }

    public void setStallingIntervals(long stallingIntervals) {
        this.stallingIntervals = stallingIntervals;
    }

}
