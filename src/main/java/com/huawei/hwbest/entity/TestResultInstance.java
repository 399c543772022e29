/*
 * Process-wide store for the results of the current test run. getInstance creates the single
 * instance lazily under the class lock, while the other methods run without a lock. Video results
 * are kept in two places: a plain list, and a DyVideoTestResults that on first use is taken from
 * the history record of TestManager's current test id. reset and resetTestResults clear different
 * sets of fields.
 */
package com.huawei.hwbest.entity;

import android.os.Bundle;

import com.huawei.hwbest.entity.result.HistoryListResult;
import com.huawei.hwbest.entity.speedtest.SpeedTestResult;
import com.huawei.hwbest.entity.speedtest.SpeedTestResults;
import com.huawei.hwbest.entity.trace.TraceResults;
import com.huawei.hwbest.entity.videotest.DyVideoTestResults;
import com.huawei.hwbest.entity.videotest.VideoTestResults;
import com.huawei.hwbest.entity.webtest.WebTestResults;
import com.huawei.hwbest.manager.HistoryManager;
import com.huawei.hwbest.manager.TestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据唯一实例  此处为保存结果数据的地方
 *
 */
public class TestResultInstance {

    /**
     * Created on first getInstance call and never replaced afterwards.
     */
    private static TestResultInstance testResultInstance;

    private long probeId = 0L;
    private SpeedTestResults speedTestResults = null;
    private VideoTestResults videoTestResults = null;
    private WebTestResults webTestResults = null;
    private CollectorResults collectorResults = null;
    private TraceResults traceResults = null;
    private Bundle evaluateResult = null;
    private int networkType = 0;
    private String wifiName = "";
    private boolean isNetworkDisconnection = false;
    private SpeedTestResult speedTestResult = null;
    private DyVideoTestResults dyResults;
    private List<VideoTestResults> videoResultList;

    private TestResultInstance() {

    }

    /**
     * Only creation is synchronized; reads and writes of the fields after that are not guarded.
     */
    public static synchronized TestResultInstance getInstance() {
        if (testResultInstance == null) {
            testResultInstance = new TestResultInstance();
        }
        return testResultInstance;
    }

    /**
     * On first use it tries to continue the history record for the current test id, so new results
     * are appended to it. Only when that record is missing does it start an empty
     * DyVideoTestResults.
     */
    public void addDyVideoResult(VideoTestResults result) {
        if (dyResults == null) {
            dyResults = getDyResults();
        }
        if (dyResults == null) {
            dyResults = new DyVideoTestResults();
        }
        dyResults.getResults().add(result);
    }

    /**
     * Creates the list lazily, so getVideoResultList returns null until the first add.
     */
    public void addVideoResult(VideoTestResults result) {
        if (videoResultList == null) {
            videoResultList = new ArrayList<>();
        }
        videoResultList.add(result);
    }

    public CollectorResults getCollectorResults() {
        return this.collectorResults;
    }

    /**
     * Looks up history on every call and does not use or update the dyResults field.
     * getDyVideoResults returns the cached field instead.
     */
    public DyVideoTestResults getDyResults() {
        HistoryListResult hisResult = HistoryManager.getInstance().getHisByTestId(TestManager.getInstance().getTestId());
        return hisResult == null ? null : hisResult.getDyResults();
    }

    public DyVideoTestResults getDyVideoResults() {
        return dyResults;
    }

    public Bundle getEvaluateResult() {
        return evaluateResult;
    }

    public int getNetworkType() {
        return this.networkType;
    }

    public long getProbeId() {
        return this.probeId;
    }

    public SpeedTestResult getSpeedTestResult() {
        return this.speedTestResult;
    }

    public SpeedTestResults getSpeedTestResults() {
        return this.speedTestResults;
    }

    public TraceResults getTraceResults() {
        return traceResults;
    }

    public List<VideoTestResults> getVideoResultList() {
        return this.videoResultList;
    }

    public VideoTestResults getVideoTestResults() {
        return videoTestResults;
    }

    public WebTestResults getWebTestResults() {
        return webTestResults;
    }

    public String getWifiName() {
        return wifiName;
    }

    public boolean isNetworkDisconnection() {
        return isNetworkDisconnection;
    }

    /**
     * Leaves collectorResults, dyResults, networkType, wifiName and the disconnection flag
     * untouched. Those survive until they are set again or cleared by resetTestResults.
     */
    public void reset() {
        this.probeId = 0L;
        this.speedTestResults = null;
        this.videoTestResults = null;
        this.webTestResults = null;
        this.evaluateResult = null;
        this.traceResults = null;
        this.videoResultList = null;
        this.speedTestResult = null;
    }

    /**
     * Clears both video collections. The next addDyVideoResult therefore reloads the current
     * test's history record before appending.
     */
    public void resetTestResults() {
        this.videoResultList = null;
        this.dyResults = null;
    }

    public void resetVideoResults() {
        if (videoResultList != null) {
            this.videoResultList = null;
        }
    }

    public void setCollectorResults(CollectorResults collectorResults) {
        this.collectorResults = collectorResults;
    }

    public void setEvaluateResult(Bundle evaluateResult) {
        this.evaluateResult = evaluateResult;
    }

    public void setNetworkDisconnection(boolean networkDisconnection) {
        isNetworkDisconnection = networkDisconnection;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setProbeId(long probeId) {
        this.probeId = probeId;
    }

    public void setSpeedTestResult(SpeedTestResult speedTestResult) {
        this.speedTestResult = speedTestResult;
    }

    public void setSpeedTestResults(SpeedTestResults speedTestResults) {
        this.speedTestResults = speedTestResults;
    }

    public void setTraceResults(TraceResults traceResults) {
        this.traceResults = traceResults;
    }

    public void setVideoTestResults(VideoTestResults videoTestResults) {
        this.videoTestResults = videoTestResults;
    }

    public void setWebTestResults(WebTestResults webTestResults) {
        this.webTestResults = webTestResults;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }
}
