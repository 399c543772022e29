package com.huawei.hwbest.entity;

import com.huawei.hwbest.entity.videotest.VideoInfoNew;

import java.util.List;

/**
 * Video list response bean holding the list of VideoInfoNew entries, a RadioBean of per-source
 * counts, a success flag, a code, a total, a message, a refresh time and a time interval. code,
 * total and refreshTime start at 0. radio stays null until setRadio is called, unlike DyVideoResp,
 * which creates its Ratio up front.
 */
public class GetDyVideoInfo {
    /**
     * These constants supply the RadioBean defaults: ksVideo starts at 4 and dyVideo at 6.
     */
    private static final int NUM_FOUR = 4;
    private static final int NUM_SIX = 6;

    private List<VideoInfoNew> data;
    private RadioBean radio;
    /**
     * Stored separately from code; this class does not tie the two together.
     */
    private boolean success;
    private long timeInterval;
    private int code = 0;
    private int total = 0;
    private String message;
    private long refreshTime = 0L;

    public int getCode() {
        return code;
    }

    public List<VideoInfoNew> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public RadioBean getRadio() {
        return radio;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    public int getTotal() {
        return total;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(final int code) {
        this.code = code;
    }

    public void setData(final List<VideoInfoNew> data) {
        this.data = data;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setRadio(final RadioBean radio) {
        this.radio = radio;
    }

    public void setRefreshTime(final long refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void setSuccess(final boolean success) {
        this.success = success;
    }

    public void setTimeInterval(final long timeInterval) {
        this.timeInterval = timeInterval;
    }

    public void setTotal(final int total) {
        this.total = total;
    }

    /**
     * Static nested class, so an instance can be created without a GetDyVideoInfo. Its defaults
     * hold until a setter changes them.
     */
    public static class RadioBean {

        private int ksVideo = NUM_FOUR;
        private int dyVideo = NUM_SIX;

        public int getDyVideo() {
            return this.dyVideo;
        }

        public int getKsVideo() {
            return this.ksVideo;
        }

        public void setDyVideo(final int dyVideo) {
            this.dyVideo = dyVideo;
        }

        public void setKsVideo(final int ksVideo) {
            this.ksVideo = ksVideo;
        }
    }
}
