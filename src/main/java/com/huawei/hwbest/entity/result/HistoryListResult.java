/*
 * Holds the results of one test run, split by kind (video, dynamic video, web, speed and game),
 * along with experience levels and a CollectorResults context. Callers fill the lists through the
 * add and set methods, and each add method creates its list on first use. Each get...Res method
 * recomputes its averages from the current data on every call through the matching private init
 * method, and returns a float array with fixed positions. That array stays null until its list or
 * result has been set. getSpeedRes reads collectorResults, so that must be set first whenever
 * speed data exists, and getDyVideoRes also writes its success ratio and minimum back into the
 * dynamic video result.
 */
package com.huawei.hwbest.entity.result;

import com.huawei.hwbest.analyze.experience.ExperParams;
import com.huawei.hwbest.entity.CollectorResults;
import com.huawei.hwbest.entity.enumeration.EnumCompletions;
import com.huawei.hwbest.entity.speedtest.SpeedTestResults;
import com.huawei.hwbest.entity.videotest.DyVideoTestResults;
import com.huawei.hwbest.entity.videotest.VideoTestResults;
import com.huawei.hwbest.entity.webtest.WebTestResult;
import com.huawei.hwbest.entity.webtest.WebTestResults;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * 一次检测对应数据的实体类
 *
 */
public class HistoryListResult {

    private static final int NUM0 = 0;

    private static final int NUM1 = 1;

    private static final int NUM2 = 2;

    private static final int NUM3 = 3;

    private static final int NUM4 = 4;

    private static final int NUM5 = 5;

    private static final int NUM6 = 6;

    private static final int NUM100 = 100;

    private static final int NUM20000 = 20000;

    private static final int NUM_MINUS_1 = -1;

    private static final NumberFormat NUMBER_FORMAT = new DecimalFormat("#0.00");

    private GameProResp.Data.Result  game;

    private long testId;

    private float[] avgSpeed;

    private float[] avgVideo;

    private float[] avgDyVideo;

    private float[] avgWeb;

    private boolean isShowExp;

    private List<VideoTestResults> videoList = null;

    private DyVideoTestResults dyResults = null;

    private List<DyVideoTestResults> dyVideoList;

    private List<WebTestResults> webList = null;

    private List<SpeedTestResults> speedList = null;

    private CollectorResults collectorResults = null;

    /**
     * 综合体验
     */
    private ExperParams complexExperLevel;

    /**
     * 单项体验
     */
    private List<ExperParams> singleExperLevels;

    /**
     * 构造函数
     */
    public HistoryListResult() {}


    /**
     * @param f input f.
     * @return 保留两位小数后的值
     */
    public static float format(float f) {
        // Formats with Locale.ENGLISH so the decimal separator is always a dot that Float.valueOf
        // can parse, then parses the text back; for example 3.14159 becomes "3.14" and then 3.14f.
        return Float.valueOf(String.format(Locale.ENGLISH, "%.2f", f));
    }

    /**
     * Fills avgDyVideo with [0] mean initial buffer time, [1] mean buffer count, [2] mean buffer
     * rate, [3] mean score, [4] lowest score and [5] success percentage. Only results not marked
     * FAILURE enter the sums and the minimum.
     */
    private void initDyVideoData() {
        int c = dyResults.getResults().size();
        float min = 0.0f;
        float totalScore = 0.0f;
        float bur = 0.0f;
        int ini = 0;
        int bffNum = 0;
        int errNum = 0;
        for (VideoTestResults bean : dyResults.getResults()) {
            if (bean.getCompletions() == EnumCompletions.FAILURE) {
                errNum += 1;
            } else {
                totalScore += bean.getCurrentScore();
                ini += bean.getInitialBufferTime();
                bffNum += bean.getBufferTimes();
                bur += bean.getBufferRate();
                // 0 is also the not-yet-set marker, so the first successful score is always taken,
                // and a recorded score of exactly 0 is replaced by the next successful one.
                if (min == 0 || min > bean.getCurrentScore()) {
                    min = (float) bean.getCurrentScore();
                }
            }
        }
        avgDyVideo = new float[NUM6];
        // eff counts the successful results. With 4 results and 1 FAILURE, eff is 3 and [5]
        // becomes 3 / 4 * 100 = 75.0. When every result fails, [0] to [3] keep the 0 of the new
        // array.
        int eff = c - errNum;
        if (eff > 0) {
            if (avgDyVideo.length > NUM0) {
                avgDyVideo[NUM0] = format(ini / (float) eff);
            }
            if (NUM1 < avgDyVideo.length) {
                avgDyVideo[NUM1] = format(bffNum / (float) eff);
            }
            if (NUM2 < avgDyVideo.length) {
                avgDyVideo[NUM2] = format(bur / (float) eff);
            }
            if (NUM3 < avgDyVideo.length) {
                avgDyVideo[NUM3] = format(totalScore / (float) eff);
            }
        }
        if (NUM4 < avgDyVideo.length) {
            avgDyVideo[NUM4] = format(min);
        }
        if (NUM5 < avgDyVideo.length) {
            avgDyVideo[NUM5] = format((eff / (float) c) * NUM100);
            // Writes the ratio, and below it the minimum, back into dyResults, so every call of
            // getDyVideoRes also changes that object.
            dyResults.setSuccessRatio(avgDyVideo[NUM5]);
        }
        dyResults.setMinimumMos(min);
    }

    /**
     * Fills avgSpeed as [0] and [1] downlink and uplink relative to the band value, [2] mean MOS,
     * [3] mean downlink and [4] mean uplink. Every entry counts in the divisor count, even when its
     * speed was skipped.
     */
    private void initSpeed() {
        int count = speedList.size();
        float downSum = 0.0f;
        float upSum = 0.0f;
        float mos = 0.0f;
        for (SpeedTestResults bean : speedList) {

            // 只统计真实的
            if (bean.getDownAverage() != null && bean.getDownAverage().getSpeed() >= NUM0) {
                downSum += bean.getDownAverage().getSpeed();
            }
            if (bean.getUpAverage() != null && bean.getUpAverage().getSpeed() >= NUM0) {
                upSum += bean.getUpAverage().getSpeed();
            }

            mos += bean.getMos();
        }
        avgSpeed = new float[NUM5];
        // collectorResults is dereferenced here, so it must be set before getSpeedRes runs. Only
        // network type 1 gets the band-relative values; otherwise [0] and [1] stay 0. With a
        // downlink sum of 200 over 4 entries and a band value of 100, [0] is 50 * 100 / 100 =
        // 50.0.
        if (collectorResults.getNetworktypes() == NUM1) {
            avgSpeed[NUM0] = format(downSum / (float) count * NUM100 / collectorResults.getBandFloatValue());
            avgSpeed[NUM1] = format(upSum / (float) count * NUM100 / collectorResults.getBandFloatValue());
        }
        avgSpeed[NUM2] = format(mos / (float) count);
        avgSpeed[NUM3] = format(downSum / (float) count);
        avgSpeed[NUM4] = format(upSum / (float) count);
    }

    /**
     * Fills avgVideo with [0] mean initial buffer time, [1] mean buffer count, [2] mean buffer
     * rate, [3] mean score and [4] lowest non-negative score. Every entry, including one with a
     * negative score, goes into the sums and into the divisor c.
     */
    private void initVideoData() {
        int c = videoList.size();
        float totalScore = 0.0f;
        float bur = 0.0f;
        int ini = 0;
        int bffNum = 0;
        // min starts at 5.0, and only a score in [0, 5.0) lowers it, so the reported minimum is
        // 5.0 when no score falls below 5.
        float min = 5.0f;
        for (VideoTestResults bean : videoList) {
            if (bean.getCurrentScore() >= 0 && bean.getCurrentScore() < min) {
                min = format((float) bean.getCurrentScore());
            }
            ini += bean.getInitialBufferTime();
            bffNum += bean.getBufferTimes();
            bur += bean.getBufferRate();
            totalScore += bean.getCurrentScore();
        }
        avgVideo = new float[NUM5];
        if (avgVideo.length > NUM0) {
            avgVideo[NUM0] = format(ini / (float) c);
        }
        if (NUM1 < avgVideo.length) {
            avgVideo[NUM1] = format(bffNum / (float) c);
        }
        if (NUM2 < avgVideo.length) {
            avgVideo[NUM2] = format(bur / (float) c);
        }
        if (NUM3 < avgVideo.length) {
            avgVideo[NUM3] = format(totalScore / (float) c);
        }
        if (NUM4 < avgVideo.length) {
            avgVideo[NUM4] = min;
        }
    }

    /**
     * Fills avgWeb with [0] mean response time, [1] mean first-screen time, [2] mean loading time,
     * [3] mean MOS, [4] a percentage of URL results and [5] lowest non-negative MOS. The means
     * cover only results whose first-screen and loading times both lie in 0..20000.
     */
    private void initWebData() {
        float mos = 0.0f;
        int count = 0;
        long res = 0;
        long loa = 0;
        long fir = 0;
        float workNum = 0.0f;
        int failNum = 0;
        float min = 5.0f;
        for (WebTestResults result : webList) {
            List<WebTestResult> tmpList = result.getUrlTestResList();
            for (int j = 0; j < tmpList.size(); j++) {
                // workNum counts every URL result across all web tests and is the divisor for [4].
                workNum++;
                WebTestResult info = tmpList.get(j);
                // 过滤-1
                if (info.getMos() >= 0 && info.getMos() < min) {
                    min = format((float) info.getMos());
                }
                if (info.getFirstScreen() >= 0 && info.getFirstScreen() <= NUM20000
                        && info.getLoadingTime() >= 0
                        && info.getLoadingTime() <= NUM20000) {
                    count++;
                    // Response time is summed without a range check of its own; only the
                    // first-screen and loading times decide whether a result counts.
                    res += info.getResponseTime();
                    loa += info.getLoadingTime();
                    fir += info.getFirstScreen();
                    mos += info.getMos();
                } else if (info.getFirstScreen() == NUM_MINUS_1
                        && info.getLoadingTime() >= 0 && info.getLoadingTime() <= NUM20000) {
                    // failNum takes the results whose first-screen time is -1 while their loading
                    // time is in range. The two branches never overlap, and a result that matches
                    // neither is left out of both counts.
                    failNum += 1;
                }
            }
        }
        avgWeb = new float[NUM6];
        if (count != 0) {
            if (avgWeb.length > NUM0) {
                avgWeb[NUM0] = format(res / (float) count);
            }
            if (NUM1 < avgWeb.length) {
                avgWeb[NUM1] = format(fir / (float) count);
            }
            if (NUM2 < avgWeb.length) {
                avgWeb[NUM2] = format(loa / (float) count);
            }
            if (NUM3 < avgWeb.length) {
                avgWeb[NUM3] = format(mos / (float) count);
            }
            // Share of URL results in neither count. With 10 results, 7 counted and 1 in failNum,
            // temp is (10 - 7 - 1) / 10 * 100 = 20.0.
            float temp = (workNum - count - failNum) / workNum;
            temp *= NUM100;
            if (NUM4 < avgWeb.length) {
                avgWeb[NUM4] = format(temp);
            }
            if (NUM5 < avgWeb.length) {
                avgWeb[NUM5] = min;
            }
        } else {
            // When no result is in range, fixed values are written instead of dividing by a zero
            // count.
            setNormlAvgWeb();
        }
    }

    /**
     * Writes -1 for the three times, 0 for the mean MOS and the lowest MOS, and 100 for the
     * percentage. avgWeb must already exist; initWebData creates it with six slots just before
     * this call, so every guard passes.
     */
    private void setNormlAvgWeb() {
        if (avgWeb.length > NUM0) {
            avgWeb[NUM0] = -1.0f;
        }
        if (NUM1 < avgWeb.length) {
            avgWeb[NUM1] = -1.0f;
        }
        if (NUM2 < avgWeb.length) {
            avgWeb[NUM2] = -1.0f;
        }
        if (NUM3 < avgWeb.length) {
            avgWeb[NUM3] = 0.0f;
        }
        if (NUM4 < avgWeb.length) {
            avgWeb[NUM4] = 100.0f;
        }
        if (NUM5 < avgWeb.length) {
            avgWeb[NUM5] = 0.0f;
        }
    }

    /**
     * 增加动态视频数据
     *
     * @param info 动态视频数据
     */
    public void addDyVideo(DyVideoTestResults info) {
        // Lists are created on first add, after which the matching ...Res getter stops returning
        // null and getGroupCount counts the kind.
        if (dyVideoList == null) {
            dyVideoList = new ArrayList<DyVideoTestResults>();
        }
        dyVideoList.add(info);
    }

    /**
     * 增加动态视频数据
     *
     * @param info 动态视频数据
     */
    public void addDyVideos(List<DyVideoTestResults> info) {
        // info must not be null, because ArrayList.addAll throws on null. Its elements are added
        // to this object's own list; the passed list is not kept.
        if (dyVideoList == null) {
            dyVideoList = new ArrayList<DyVideoTestResults>();
        }
        dyVideoList.addAll(info);
    }

    /**
     * 增加速度测试数据
     *
     * @param info 速度测试数据
     */
    public void addSpeed(SpeedTestResults info) {

        // Once speedList exists, getSpeedRes computes averages and so needs collectorResults to be
        // set.
        if (speedList == null) {
            speedList = new ArrayList<SpeedTestResults>();
        }
        speedList.add(info);
    }

    /**
     * 增加视频数据
     *
     * @param info 视频数据
     */
    public void addVideo(VideoTestResults info) {
        if (videoList == null) {
            videoList = new ArrayList<VideoTestResults>();
        }
        videoList.add(info);
    }

    /**
     * 增加视频数据
     *
     * @param info 视频数据
     */
    public void addVideos(List<VideoTestResults> info) {
        if (videoList == null) {
            videoList = new ArrayList<VideoTestResults>();
        }
        videoList.addAll(info);
    }

    /**
     * 增加响应页面数据
     *
     * @param info 响应页面数据
     */
    public void addWeb(WebTestResults info) {
        if (webList == null) {
            webList = new ArrayList<WebTestResults>();
        }
        webList.add(info);
    }

    public CollectorResults getCollectorResults() {
        return collectorResults;
    }

    public ExperParams getComplexExperLevel() {
        return complexExperLevel;
    }

    /**
     * 获取动态视频测试结果
     *
     * @return 动态视频测试结果
     */
    public DyVideoTestResults getDyResults() {
        return dyResults;
    }

    public List<DyVideoTestResults> getDyVideoList() {
        return dyVideoList;
    }

    /**
     * 获取动态视频结果
     *
     * @return 返回数据
     */
    public float[] getDyVideoRes() {
        // Recomputes on each call while dyResults is set. Unlike the other ...Res getters, it
        // returns the array itself rather than a clone.
        if (dyResults != null) {
            initDyVideoData();
        }
        return avgDyVideo;
    }

    public GameProResp.Data.Result getGame() {
        return game;
    }

    /**
     * 获取不为空的结果组数
     *
     * @return 组数
     */
    public int getGroupCount() {
        // Counts which of the five sources are non-null, so a list that exists but is empty still
        // adds 1, and dyVideoList is never counted. With only videoList and game set, the result
        // is 2.
        int result = 0;
        result = result + (videoList == null ? 0 : 1);
        result = result + (webList == null ? 0 : 1);
        result = result + (speedList == null ? 0 : 1);
        result = result + (game == null ? 0 : 1);
        result = result + (dyResults == null ? 0 : 1);
        return result;
    }

    public List<ExperParams> getSingleExperLevels() {
        return singleExperLevels;
    }

    /**
     * 获取速度测试数据
     *
     * @return 速度测试数据
     */
    public List<SpeedTestResults> getSpeedList() {
        return speedList;
    }

    /**
     * 获取速度返回结果
     *
     * @return avgSpeed
     */
    public float[] getSpeedRes() {
        // Recomputes on every call, then returns a copy so that callers cannot change avgSpeed.
        if (speedList != null) {
            initSpeed();
        }

        return avgSpeed == null ? null : avgSpeed.clone();
    }

    public Long getTestId() {
        return testId;
    }

    /**
     * 获取视频测试数据
     *
     * @return 视频测试数据
     */
    public List<VideoTestResults> getVideoList() {
        return videoList;
    }

    /**
     * 结果数据
     *
     * @return 结果数据
     */
    public float[] getVideoRes() {
        if (videoList != null) {
            initVideoData();
        }

        return avgVideo == null ? null : avgVideo.clone();
    }

    public List<WebTestResults> getWebList() {
        return webList;
    }

    /**
     * 返回数据
     *
     * @return 网页测试平均结果
     */
    public float[] getWebRes() {
        if (webList != null) {
            initWebData();
        }
        return avgWeb == null ? null : avgWeb.clone();
    }

    /**
     * 获取所有网页结果
     *
     * @return 所有网页结果
     */
    public Optional<List<WebTestResult>> getWebs() {
        // Flattens the URL results of every web test in list order. The Optional is empty only
        // when webList is null or empty; otherwise it holds a list that may itself be empty.
        if (webList == null || webList.size() == 0) {
            return Optional.empty();
        }
        List<WebTestResult> result = new ArrayList<WebTestResult>();
        for (WebTestResults webRes : webList) {
            result.addAll(webRes.getUrlTestResList());
        }
        return Optional.ofNullable(result);
    }


    public boolean isShowExp() {
        return isShowExp;
    }

    public void setCollectorResults(CollectorResults collectorResults) {
        this.collectorResults = collectorResults;
    }

    public void setComplexExperLevel(ExperParams complexExperLevel) {
        this.complexExperLevel = complexExperLevel;
    }

    /**
     * 设置动态视频结果
     *
     * @param dyResults 动态视频测试结果
     */
    public void setDyVideo(DyVideoTestResults dyResults) {
        // This is the object that getDyVideoRes averages and getGroupCount counts; dyVideoList,
        // filled by the add methods, is kept separately.
        this.dyResults = dyResults;
    }

    public void setDyVideoList(List<DyVideoTestResults> dyVideoList) {
        this.dyVideoList = dyVideoList;
    }

    public void setGame(GameProResp.Data.Result game) {
        this.game = game;
    }

    public void setShowExp(boolean isShowExp) {
        this.isShowExp = isShowExp;
    }

    public void setSingleExperLevels(List<ExperParams> singleExperLevels) {
        this.singleExperLevels = singleExperLevels;
    }

    /**
     * 设置速度测试数据
     *
     * @param speedList 数据
     */
    public void setSpeedList(List<SpeedTestResults> speedList) {
        this.speedList = speedList;
    }

    public void setTestId(long testId) {
        this.testId = testId;
    }

    /**
     * 设置视频测试数据
     *
     * @param videoList 数据
     */
    public void setVideoList(List<VideoTestResults> videoList) {
        this.videoList = videoList;
    }

    /**
     * 设置网页测试数据
     *
     * @param webList 数据
     */
    public void setWebList(List<WebTestResults> webList) {
        this.webList = webList;
    }
}
