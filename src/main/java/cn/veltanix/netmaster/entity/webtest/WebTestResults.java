/*
 * Collects the per-URL WebTestResult entries of one web test run and walks them with an index.
 * getCurrentWebTestResult returns the entry at currentTestPosition, or null once the index reaches
 * the list size. getNextWebTestResult moves the index forward first, so repeated calls step
 * through the list once. getMos reports the stored average score.
 */
package cn.veltanix.netmaster.entity.webtest;

import cn.veltanix.netmaster.entity.AbstractTestResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传网页、游戏测试结果对象
 */
public class WebTestResults extends AbstractTestResult {
    private List<WebTestResult> urlTestResList = new ArrayList<>(); //添加用于网页测试的url列表
    private float downloadSpeed;//平均下载速度
    private long openDuration;//平均打开时长
    private long responseTime; //平均响应时间
    private float avgMos;
    /**
     * Starts at 0 and must stay non-negative, because only the upper bound is checked before list
     * access.
     */
    private int currentTestPosition;

    public WebTestResult getCurrentWebTestResult() {
        // Example: with 3 entries, positions 0 to 2 return entries, and position 3 or higher
        // returns null.
        if (currentTestPosition >= urlTestResList.size()) return null;
        return urlTestResList.get(currentTestPosition);
    }
    public WebTestResult getNextWebTestResult() {
        // The index keeps growing past the end, so every later call also returns null.
        currentTestPosition += 1;
        return getCurrentWebTestResult();
    }

    public float getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(float downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public long getOpenDuration() {
        return openDuration;
    }

    public void setOpenDuration(long openDuration) {
        this.openDuration = openDuration;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }


    public float getAvgMos() {
        return avgMos;
    }

    public void setAvgMos(float avgMos) {
        this.avgMos = avgMos;
    }

    public List<WebTestResult> getUrlTestResList() {
        return urlTestResList;
    }

    /**
     * Replacing the list does not reset currentTestPosition.
     */
    public void setUrlTestResList(List<WebTestResult> urlTestResList) {
        this.urlTestResList = urlTestResList;
    }

    public int getCurrentTestPosition() {
        return currentTestPosition;
    }

    public void setCurrentTestPosition(int currentTestPosition) {
        this.currentTestPosition = currentTestPosition;
    }

    /**
     * Widens the float average to the double that AbstractTestResult expects.
     */
    @Override
    public double getMos() {
        return getAvgMos();
    }
}
