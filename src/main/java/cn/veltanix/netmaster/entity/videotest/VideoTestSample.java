/*
 * Mutable holder for the timing figures of one playback sample: video duration, start and end of a
 * buffering spell, stall length, buffering durations and stall count. Every field starts at 0 and
 * each setter stores its argument unchanged, with no check that the end follows the start or that
 * counts stay non-negative. Times and stall length are long; the two buffering durations and the
 * count are int.
 */
package cn.veltanix.netmaster.entity.videotest;

/**
 * Has no derived values; any stall length must be worked out by the caller and stored through
 * setStallingIntervals.
 */
public class VideoTestSample {
    private long duration = 0L;//视频原本时长
    private long bufferStartTime = 0L; //缓冲开始时间
    private long bufferEndTime = 0L; //缓冲结束时间
    private long stallingIntervals = 0L;//卡顿时长
    private int bufferDuration=0; //播放缓冲时长
    private int initialBufferDuration = 0;  //初始缓冲时长
    private int bufferTimes = 0;    //卡顿次数

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getBufferStartTime() {
        return bufferStartTime;
    }

    public void setBufferStartTime(long bufferStartTime) {
        this.bufferStartTime = bufferStartTime;
    }

    public long getBufferEndTime() {
        return bufferEndTime;
    }

    public void setBufferEndTime(long bufferEndTime) {
        this.bufferEndTime = bufferEndTime;
    }

    public long getStallingIntervals() {
        return stallingIntervals;
    }

    public void setStallingIntervals(long stallingIntervals) {
        this.stallingIntervals = stallingIntervals;
    }

    public int getBufferDuration() {
        return bufferDuration;
    }

    public void setBufferDuration(int bufferDuration) {
        this.bufferDuration = bufferDuration;
    }

    public int getInitialBufferDuration() {
        return initialBufferDuration;
    }

    public void setInitialBufferDuration(int initialBufferDuration) {
        this.initialBufferDuration = initialBufferDuration;
    }

    public int getBufferTimes() {
        return bufferTimes;
    }

    public void setBufferTimes(int bufferTimes) {
        this.bufferTimes = bufferTimes;
    }
}
