/*
 * Collects the outcome of one video playback test on top of AbstractTestResult: the score,
 * buffering counts and times, download speeds, traffic, video identity, location and media input,
 * plus a list of per-measurement VideoTestResult entries. Identity and order rest only on
 * currentScore, because equals, hashCode and compareTo look at nothing else, so results sort
 * ascending by score and two different videos with the same score count as equal. Several counters
 * start at -1, the same value reset writes back. The recycle count is fixed by the constructor and
 * reported through getRecyleCounts.
 */
package com.huawei.hwbest.entity.videotest;

import com.huawei.hwbest.entity.AbstractTestResult;
import com.huawei.hwbest.entity.JsonIgnore;
import com.huawei.hwbest.entity.map.LocationBean;
import com.huawei.uvmos.api.MediaInputInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Objects;

public class VideoTestResults extends AbstractTestResult implements Comparable<VideoTestResults> {
    private static final int MINUS_ONE = -1;

    private static final long serialVersionUID = 3949763031127389107L;

    private float bufferRate;

    private double currentScore;

    @JsonIgnore
    private int currentStalling;

    @JsonIgnore
    private long currentTestStartTime;

    private int duration;

    /**
     * downloadSpeedAvg starts at 0 while downloadSpeedMax starts at -1, but reset sets both to -1,
     * so a fresh instance and a reset one differ in the average.
     */
    private float downloadSpeedAvg = 0.0F;

    private float downloadSpeedMax = -1.0F;

    private String ip = "0.0.0";

    private String videoName = "";

    private String videoSource;

    private String shortVideoType;

    /**
     * Defaults to the four-character text null, not a null reference, so string calls on it do not
     * throw.
     */
    private String videoType = "null";

    private String videoUrl;

    /**
     * Both buffer timestamps start at -1 and reset does not touch them, so they keep the last
     * run's values unless set explicitly.
     */
    @JsonIgnore
    private long lastBufferStartTime = -1L;

    @JsonIgnore
    private long lastBufferEndTime = -1L;

    private int errorCode = 0;

    private double preparedDownloadSpeed = 0.0;

    private long startTime = 0L;

    private long timeLong = 0L;

    /**
     * bufferTimes, bufferTime and initialBufferTime all start at -1, the value reset writes back
     * to each of them.
     */
    private int bufferTimes = -1;

    /**
     * Set only through the constructor, and this class has no setter for it, so the value is fixed
     * for the object's life.
     */
    private int recyleCountVideo;

    private String webSite;

    private int bufferTime = -1;

    /**
     * location and mediaInput both start as fresh objects, so their getters return non-null values
     * unless a setter stores null.
     */
    private LocationBean location = new LocationBean();

    /**
     * Starts empty; getResultList returns this same list and setResultList replaces the reference,
     * so this object and its caller share the list.
     */
    @JsonIgnore
    private ArrayList<VideoTestResult> resultList = new ArrayList<>();

    private MediaInputInfo mediaInput = new MediaInputInfo();

    private double videoTestRxTraffic = 0.0;

    @JsonIgnore
    private int samplingTimes;

    private int initialBufferTime = -1;

    private int playTime;

    public VideoTestResults(int recyleCountVideo) {
        this.recyleCountVideo = recyleCountVideo;
    }

    /**
     * Two results are equal when their scores match numerically through BigDecimal: 3.5 and 3.5
     * match, 3.5 and 3.50001 do not, and no other field is compared. new BigDecimal(double) throws
     * NumberFormatException for NaN or infinite values, so both scores must be finite.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof VideoTestResults) {
            VideoTestResults result = (VideoTestResults) o;
            return new BigDecimal(currentScore)
                       .compareTo(new BigDecimal(result.currentScore)) == 0;
        }
        return false;
    }

    /**
     * Fills in failure data by zeroing currentScore; no other field changes.
     */
    @Override
    protected void fillFailureData() {
        setCurrentScore(0.0);
    }

    public float getBufferRate() {
        return bufferRate;
    }

    public int getBufferTime() {
        return bufferTime;
    }

    public int getBufferTimes() {
        return bufferTimes;
    }

    public double getCurrentScore() {
        return currentScore;
    }

    public long getCurrentTestStartTime() {
        return currentTestStartTime;
    }

    public float getDownloadSpeedAvg() {
        return downloadSpeedAvg;
    }

    public float getDownloadSpeedMax() {
        return downloadSpeedMax;
    }

    public int getDuration() {
        return duration;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getInitialBufferTime() {
        return initialBufferTime;
    }

    public String getIp() {
        return ip;
    }

    public long getLastBufferEndTime() {
        return lastBufferEndTime;
    }

    public long getLastBufferStartTime() {
        return lastBufferStartTime;
    }

    public LocationBean getLocation() {
        return location;
    }

    public MediaInputInfo getMediaInput() {
        return mediaInput;
    }

    /**
     * The MOS the base class asks for is currentScore itself, so setting the score also sets the
     * MOS.
     */
    @Override
    public double getMos() {
        return currentScore;
    }

    public int getPlayTime() {
        return playTime;
    }

    public double getPreparedDownloadSpeed() {
        return preparedDownloadSpeed;
    }

    @Override
    public int getRecyleCounts() {
        return recyleCountVideo;
    }

    public ArrayList<VideoTestResult> getResultList() {
        return resultList;
    }

    public String getShortVideoType() {
        return shortVideoType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTimeLong() {
        return timeLong;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public double getVideoTestRxTraffic() {
        return videoTestRxTraffic;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getWebSite() {
        return webSite;
    }

    /**
     * The hash covers only currentScore, matching equals, with -0.0 hashed as 0.0. It therefore
     * changes whenever the score changes, so do not mutate an instance while it is a key in a
     * hash collection.
     */
    @Override
    public int hashCode() {
        return Objects.hash(currentScore == 0.0 ? 0.0 : currentScore);
    }

    /**
     * Sets the buffer counters and times, both download speeds, the inherited sample time and the
     * sampling count to -1; currentScore, errorCode, the timestamps, the identity fields and
     * resultList keep their values.
     */
    public void reset() {
        setBufferTime(-1);
        setBufferTimes(-1);
        setDownloadSpeedAvg(-1.0F);
        setDownloadSpeedMax(-1.0F);
        setInitialBufferTime(-1);
        setSampleTime(-1L);
        setSamplingTimes(-1);
    }

    public void setBufferRate(float bufferRate) {
        this.bufferRate = bufferRate;
    }

    public void setBufferTime(int bufferTime) {
        this.bufferTime = bufferTime;
    }

    public void setBufferTimes(int bufferTimes) {
        this.bufferTimes = bufferTimes;
    }

    public void setCurrentScore(double currentScore) {
        this.currentScore = currentScore;
    }

    public void setCurrentStalling(int currentStalling) {
        this.currentStalling = currentStalling;
    }

    public void setCurrentTestStartTime(long currentTestStartTime) {
        this.currentTestStartTime = currentTestStartTime;
    }

    public void setDownloadSpeedAvg(float downloadSpeedAvg) {
        this.downloadSpeedAvg = downloadSpeedAvg;
    }

    public void setDownloadSpeedMax(float downloadSpeedMax) {
        this.downloadSpeedMax = downloadSpeedMax;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setInitialBufferTime(int initialBufferTime) {
        this.initialBufferTime = initialBufferTime;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLastBufferEndTime(long lastBufferEndTime) {
        this.lastBufferEndTime = lastBufferEndTime;
    }

    public void setLastBufferStartTime(long lastBufferStartTime) {
        this.lastBufferStartTime = lastBufferStartTime;
    }

    public void setLocation(LocationBean location) {
        this.location = location;
    }

    public void setMediaInput(MediaInputInfo mediaInput) {
        this.mediaInput = mediaInput;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public void setPreparedDownloadSpeed(double preparedDownloadSpeed) {
        this.preparedDownloadSpeed = preparedDownloadSpeed;
    }

    public void setResultList(ArrayList<VideoTestResult> resultList) {
        this.resultList = resultList;
    }

    public void setSamplingTimes(int samplingTimes) {
        this.samplingTimes = samplingTimes;
    }

    public void setShortVideoType(String shortVideoType) {
        this.shortVideoType = shortVideoType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTimeLong(long timeLong) {
        this.timeLong = timeLong;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoSource(String videoSource) {
        this.videoSource = videoSource;
    }

    public void setVideoTestRxTraffic(double videoTestRxTraffic) {
        this.videoTestRxTraffic = videoTestRxTraffic;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    /**
     * Orders by ascending currentScore: 2.8 against 4.1 returns -1, 4.1 against 2.8 returns 1, and
     * equal scores return 0.
     */
    @Override
    public int compareTo(VideoTestResults videoTestResult) {
        if (currentScore < videoTestResult.currentScore) {
            return MINUS_ONE;
        } else if (Double.compare(currentScore, videoTestResult.currentScore) > 0) {
            return 1;
        } else {
            return 0;
        }
    }

}
