/*
 * Holds one video test run: stall and buffer figures, download speeds, video metadata, and live
 * fields updated while the test plays. Its score is currentScore, which getMos returns and
 * compareTo orders by, so inherited grading and sorting both rest on that one value. reset writes
 * DEFAULT_VAL into the core metrics, and marking the run FAILURE sets the score to 0, the lowest
 * grade. VideoResult averages several of these, reading stall count, buffer rate, initial buffer
 * time, average speed and MOS.
 */
package cn.veltanix.netmaster.entity.videotest;

import cn.veltanix.netmaster.entity.AbstractTestResult;

import java.util.ArrayList;

//一次视频测试的结果
public class VideoTestResults extends AbstractTestResult implements Comparable<VideoTestResults> {
    private int bufferTimes;    //卡顿次数
    /**
     * Float here, while VideoResult adds it into a double total for its average speed.
     */
    private float downloadSpeedAvg;    //平均下载速度
    private float downloadSpeedMax; // 最大下载速度
    private long startTime;   //视频测试开始采样起始时间
    private long timeLong;  //视频测试采样时长
    private int samplingTimes;  //采样次数
    private String videoName;   //视频测试名称
    private String videoType;   //视频测试类型
    private int bufferTime; //缓冲时间
    private float bufferRate;//缓冲率
    /**
     * VideoResult sums these as ints and truncates their mean.
     */
    private int initialBufferTime; //初始缓冲时间

    private String videoSource; //视频来源
    private String videoUrl;  //视频url
    private String webSite; //视频网站
    private int duration;   //视频总时长
    private int width;  //视频宽
    private int height; //视频高
    /**
     * Starts at -1, not 0, as does the end time below; reset leaves both untouched.
     */
    private long lastBufferStartTime = -1;//上次卡顿开始时间
    private long lastBufferEndTime = -1;//上次卡顿结束时间
    private long currentTestStartTime; //当前该次测试开始时间
    private int currentStalling;    //当前测试累计卡顿时长
    /**
     * Stays 0 until set, so an unscored run grades as the lowest level.
     */
    private double currentScore;  //当前实时评分

    /**
     * Created empty with the object, so getResultList gives a list rather than null until
     * setResultList stores another one.
     */
    private ArrayList<VideoTestResult> resultList = new ArrayList<>();  //视频测试的下载结果速度列表
    private double videoTestRxTraffic;  //视频测试消耗的接收流量
    private int errorCode;  //错误代码

    private double preparedDownloadSpeed;   //播放过程中的平均下载速率



    private int playTime;//播放时长
    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }




    public float getDownloadSpeedAvg() {
        return downloadSpeedAvg;
    }

    public void setDownloadSpeedAvg(float downloadSpeedAvg) {
        this.downloadSpeedAvg = downloadSpeedAvg;
    }

    public float getDownloadSpeedMax() {
        return downloadSpeedMax;
    }

    public void setDownloadSpeedMax(float downloadSpeedMax) {
        this.downloadSpeedMax = downloadSpeedMax;
    }


    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }


    public String getWebSite() {
        return webSite;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public void setVideoSource(String videoSource) {
        this.videoSource = videoSource;
    }

    public int getBufferTime() {
        return bufferTime;
    }

    public void setBufferTime(int bufferTime) {
        this.bufferTime = bufferTime;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public long getLastBufferStartTime() {
        return lastBufferStartTime;
    }

    public void setLastBufferStartTime(long lastBufferStartTime) {
        this.lastBufferStartTime = lastBufferStartTime;
    }

    public long getLastBufferEndTime() {
        return lastBufferEndTime;
    }

    public void setLastBufferEndTime(long lastBufferEndTime) {
        this.lastBufferEndTime = lastBufferEndTime;
    }


    public long getCurrentTestStartTime() {
        return currentTestStartTime;
    }

    public void setCurrentTestStartTime(long currentTestStartTime) {
        this.currentTestStartTime = currentTestStartTime;
    }

    public int getCurrentStalling() {
        return currentStalling;
    }

    public void setCurrentStalling(int currentStalling) {
        this.currentStalling = currentStalling;
    }

    public double getCurrentScore() {
        return currentScore;
    }

    public void setCurrentScore(double currentScore) {
        this.currentScore = currentScore;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public double getPreparedDownloadSpeed() {
        return preparedDownloadSpeed;
    }

    public void setPreparedDownloadSpeed(double preparedDownloadSpeed) {
        this.preparedDownloadSpeed = preparedDownloadSpeed;
    }

    public float getBufferRate() {
        return bufferRate;
    }

    public void setBufferRate(float bufferRate) {
        this.bufferRate = bufferRate;
    }


    public int getSamplingTimes() {
        return samplingTimes;
    }

    public void setSamplingTimes(int samplingTimes) {
        this.samplingTimes = samplingTimes;
    }


    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }


    public long getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(long timeLong) {
        this.timeLong = timeLong;
    }

    public int getBufferTimes() {
        return bufferTimes;
    }

    public void setBufferTimes(int bufferTimes) {
        this.bufferTimes = bufferTimes;
    }

    public ArrayList<VideoTestResult> getResultList() {
        return resultList;
    }

    public void setResultList(ArrayList<VideoTestResult> resultList) {
        this.resultList = resultList;
    }

    public double getVideoTestRxTraffic() {
        return videoTestRxTraffic;
    }

    public void setVideoTestRxTraffic(double videoTestRxTraffic) {
        this.videoTestRxTraffic = videoTestRxTraffic;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getInitialBufferTime() {
        return initialBufferTime;
    }

    public void setInitialBufferTime(int initialBufferTime) {
        this.initialBufferTime = initialBufferTime;
    }

    /**
     * Returns the live score, so getExpLevel grades this run by currentScore.
     */
    @Override
    public double getMos() {
        return getCurrentScore();
    }

    /**
     * Writes -1 into seven fields: stall count, buffer time, both download speeds, sample time,
     * sampling count and initial buffer time; the float speeds receive -1.0 by widening.
     * currentScore, the result list and the stall timestamps keep their values.
     */
    public void reset() {
        setBufferTimes(DEFAULT_VAL);
        setBufferTime(DEFAULT_VAL);
        setDownloadSpeedAvg(DEFAULT_VAL);
        setDownloadSpeedMax(DEFAULT_VAL);
        setSampleTime(DEFAULT_VAL);
        setSamplingTimes(DEFAULT_VAL);
        setInitialBufferTime(DEFAULT_VAL);
    }

    /**
     * Ascending by currentScore, so sorting puts the lowest score first: 3.1 and 2.4 sort as 2.4,
     * 3.1. Double.compare places NaN after every number and treats equal scores as 0.
     */
    @Override
    public int compareTo(VideoTestResults o) {
        return Double.compare(currentScore, o.currentScore);
    }

    /**
     * Runs from setCompletions(FAILURE); a score of 0 grades as the lowest level and sorts before
     * any run with a positive score.
     */
    @Override
    protected void fillFailureData() {
        setCurrentScore(0.0);
    }
}
