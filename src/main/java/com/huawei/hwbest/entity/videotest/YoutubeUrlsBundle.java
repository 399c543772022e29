/*
 * Holds string constants for container formats and for quality keywords. Each quality constant is
 * named by its resolution but holds a word label: P720 holds hd720 and P240 holds small. The
 * private constructor keeps the class from being instantiated.
 */
package com.huawei.hwbest.entity.videotest;

/**
 * url变量名常量类.
 */
public class YoutubeUrlsBundle {
    /**
     * flv.
     */
    public static final String FLV = "flv";

    /**
     * mp4.
     */
    public static final String MP4 = "mp4";

    /**
     * webm.
     */
    public static final String WEBM = "webm";

    /**
     * 240P.
     */
    public static final String P240 = "small";

    /**
     * 360P.
     */
    public static final String P360 = "medium";

    /**
     * 480P.
     */
    public static final String P480 = "large";

    /**
     * 720P.
     */
    public static final String P720 = "hd720";

    /**
     * 1080P.
     */
    public static final String P1080 = "hd1080";

    /**
     * 144P.
     */
    public static final String P144 = "tiny";

    /**
     * 1440P.
     */
    public static final String P1440 = "hd1440";

    /**
     * 2160P.
     */
    public static final String P2160 = "hd2160";

    private YoutubeUrlsBundle() {
    }
}
