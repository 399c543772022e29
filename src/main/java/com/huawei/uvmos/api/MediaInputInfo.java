/*
 * Plain mutable holder for one playback sample's video measurements: average and period bitrates,
 * frame rate, pixel width and height, screen size, initial buffering latency and total play time.
 * Callers fill it through the setters and read it back through the getters, with no validation, so
 * negative or NaN values are stored as given.
 */
package com.huawei.uvmos.api;

public class MediaInputInfo {
    /**
     * The double fields start from the long literal 0L, which widens to 0.0, so an unset
     * measurement reads back as zero rather than a sentinel.
     */
    private double mediaAvgVideoBitrate = 0L;
    private double mediaFrameRate = 0L;
    /**
     * Width and height are whole pixel counts, held as int unlike the other measurements.
     */
    private int mediaWidthResolution = 0;
    private int mediaHeightResolution = 0;
    private double periodAvgVideoBitrate = 0L;
    private double screenSize = 0L;
    private double sloadingInitBufferLatency = 0L;
    private double playTotalTime = 0L;

    public double getMediaAvgVideoBitrate() {
        return mediaAvgVideoBitrate;
    }

    public double getMediaFrameRate() {
        return mediaFrameRate;
    }

    public int getMediaHeightResolution() {
        return mediaHeightResolution;
    }

    public int getMediaWidthResolution() {
        return mediaWidthResolution;
    }

    public double getPeriodAvgVideoBitrate() {
        return periodAvgVideoBitrate;
    }

    public double getPlayTotalTime() {
        return playTotalTime;
    }

    public double getScreenSize() {
        return screenSize;
    }

    public double getSloadingInitBufferLatency() {
        return sloadingInitBufferLatency;
    }

    public void setMediaAvgVideoBitrate(double mediaAvgVideoBitrate) {
        this.mediaAvgVideoBitrate = mediaAvgVideoBitrate;
    }

    public void setMediaFrameRate(double mediaFrameRate) {
        this.mediaFrameRate = mediaFrameRate;
    }

    public void setMediaHeightResolution(int mediaHeightResolution) {
        this.mediaHeightResolution = mediaHeightResolution;
    }

    public void setMediaWidthResolution(int mediaWidthResolution) {
        this.mediaWidthResolution = mediaWidthResolution;
    }

    public void setPeriodAvgVideoBitrate(double periodAvgVideoBitrate) {
        this.periodAvgVideoBitrate = periodAvgVideoBitrate;
    }

    public void setPlayTotalTime(double playTotalTime) {
        this.playTotalTime = playTotalTime;
    }

    public void setScreenSize(double screenSize) {
        this.screenSize = screenSize;
    }

    public void setSloadingInitBufferLatency(double sloadingInitBufferLatency) {
        this.sloadingInitBufferLatency = sloadingInitBufferLatency;
    }
}
