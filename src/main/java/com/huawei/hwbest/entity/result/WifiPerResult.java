/*
 * Plain holder for one WiFi sample with RSSI, speed, same- and near-frequency counts and a
 * timestamp. Each value is read and written through a getter and setter without checks, and each
 * is 0 until it is set.
 */
package com.huawei.hwbest.entity.result;

public class WifiPerResult {

    private int nearFreqCnt;

    private int rssi;

    private int sameFreqCnt;

    private int speed;

    private long timestamp;

    public int getNearFreqCnt() {
        return nearFreqCnt;
    }

    public int getRssi() {
        return rssi;
    }

    public int getSameFreqCnt() {
        return sameFreqCnt;
    }

    public int getSpeed() {
        return speed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setNearFreqCnt(int nearFreqCnt) {
        this.nearFreqCnt = nearFreqCnt;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setSameFreqCnt(int sameFreqCnt) {
        this.sameFreqCnt = sameFreqCnt;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
