/*
 * Integer codes for video playback states, numbered 0 through 5 from normal playing through
 * initial buffering and the start, middle and end of a stall.
 */
package com.huawei.uvmos.constant;

public class UvMosPlayStatus {
    /**
     * 视频正常播放
     */
    public static final int STATUS_PLAYING = 0;

    /**
     * 初始化缓冲
     */
    public static final int STATUS_INIT_BUFFERING = 1;

    /**
     * 缓冲结束
     */
    public static final int STATUS_BUFFERING_END = 2;

    /**
     * 卡顿开始
     */
    public static final int STATUS_IMPAIR_START = 3;

    /**
     * 卡顿中
     */
    public static final int STATUS_IMPAIRING = 4;

    /**
     * 卡顿结束
     */
    public static final int STATUS_IMPAIR_END = 5;

    /**
     * The private constructor keeps the class a constant holder that is never instantiated.
     */
    private UvMosPlayStatus() {}
}
