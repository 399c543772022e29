/*
 * Holds the figures of a single video test measurement on top of AbstractTestResult: the current
 * playing byte count, the download size, speed and time, the total media size and an mVmos score.
 * Every value is a plain stored field with nothing derived, so any relation between them, such as
 * speed against size and time, is left to the code that fills them.
 */
package com.huawei.hwbest.entity.videotest;

import com.huawei.hwbest.entity.AbstractTestResult;

public class VideoTestResult extends AbstractTestResult {
    private static final long serialVersionUID = 4831638042788833714L;

    private long currentPlayingByteNumber;

    /**
     * downloadSize is an int, so it holds at most Integer.MAX_VALUE, while mediaSize and
     * currentPlayingByteNumber are long.
     */
    private int downloadSize;

    private double downloadSpeed;

    private int downloadTime;

    private long mediaSize;

    private double mVmosScore;

    public long getCurrentPlayingByteNumber() {
        return currentPlayingByteNumber;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public double getDownloadSpeed() {
        return downloadSpeed;
    }

    public int getDownloadTime() {
        return downloadTime;
    }

    public long getMediaSize() {
        return mediaSize;
    }

    public double getmVmosScore() {
        return mVmosScore;
    }

    public void setCurrentPlayingByteNumber(long currentPlayingByteNumber) {
        this.currentPlayingByteNumber = currentPlayingByteNumber;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setDownloadSpeed(double downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setDownloadTime(int downloadTime) {
        this.downloadTime = downloadTime;
    }

    public void setMediaSize(long mediaSize) {
        this.mediaSize = mediaSize;
    }

    public void setmVmosScore(double mVmosScore) {
        this.mVmosScore = mVmosScore;
    }

    /**
     * Static accessor that exposes the fixed serialVersionUID constant.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
