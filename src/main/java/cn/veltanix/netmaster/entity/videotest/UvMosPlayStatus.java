/*
 * Integer codes for playback states, from 0 for playing to 5 for the end of an impairment; the
 * class holds only these constants.
 */
package cn.veltanix.netmaster.entity.videotest;

public class UvMosPlayStatus {
    public static final int STATUS_PLAYING = 0;
    public static final int STATUS_INIT_BUFFERING = 1;
    public static final int STATUS_BUFFERING_END = 2;
    public static final int STATUS_IMPAIR_START = 3;
    public static final int STATUS_IMPAIRING = 4;
    public static final int STATUS_IMPAIR_END = 5;
}
