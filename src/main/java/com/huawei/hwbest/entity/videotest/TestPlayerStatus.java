/*
 * Pairs a player status code with an int timestamp, both starting at 0; the class gives no meaning
 * to particular status values.
 */
package com.huawei.hwbest.entity.videotest;

public class TestPlayerStatus {
    private int playStatus = 0;

    private int timeStamp = 0;

    public int getPlayStatus() {
        return playStatus;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

}
