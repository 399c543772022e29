/*
 * Aggregates several VideoTestResults runs into averages for charts. Setting the list recomputes
 * all five averages when Utils.isEmpty reports it non-empty; otherwise the earlier averages stay.
 * Getters return the averages as display strings, while getMos hands the raw average MOS to the
 * inherited getExpLevel, so the whole group gets one grade.
 */
package cn.veltanix.netmaster.entity.videotest;

import cn.veltanix.netmaster.entity.AbstractTestResult;
import cn.veltanix.netmaster.utils.Const;
import cn.veltanix.netmaster.utils.Utils;

import java.util.List;

//视频图表展示结果类
public class VideoResult extends AbstractTestResult {
    private List<VideoTestResults> videoTestResults;    //多组视频测试结果

    private double avgLagCount;    //平均卡顿次数
    private double avgSpeed;    //平均速度
    private double avgMos;   //求均mos
    private int avgInitBufferTime;  //平均初始缓冲时间
    private double avgLagRate;  //平均缓冲率


    public List<VideoTestResults> getVideoTestResults() {
        return videoTestResults;
    }

    public void setVideoTestResults(List<VideoTestResults> videoTestResults) {
        this.videoTestResults = videoTestResults;
        if (!Utils.isEmpty(videoTestResults)) {
            compute();
        }
    }


    /**
     * Sums five metrics across all runs and divides each by the run count. The averages are
     * rewritten on every pass using partial sums over the full count, so they hold the true means
     * only after the last pass.
     */
    private void compute() {
        // Only reached from setVideoTestResults after its Utils.isEmpty check.
        int len = videoTestResults.size();
        int totalInitBufferTime = 0;
        double totalMos = 0;
        double totalSpeed = 0;
        int totalLagCount = 0;
        double totalLagRate = 0;
        for (VideoTestResults item : videoTestResults) {
            totalInitBufferTime += item.getInitialBufferTime();
            totalLagRate += item.getBufferRate();
            totalMos += item.getMos();
            totalSpeed += item.getDownloadSpeedAvg();
            totalLagCount += item.getBufferTimes();

            setAvgMos(totalMos / len);
            setAvgSpeed(totalSpeed / len);
            // Integer division truncates: initial buffer times 100, 150 and 151 sum to 401, and
            // 401 / 3 gives 133.
            setAvgInitBufferTime(totalInitBufferTime / len);
            setAvgLagRate(totalLagRate / len);
            // Multiplying by 1.0 forces floating division, so 4 stalls over 3 runs gives about
            // 1.33 rather than 1.
            setAvgLagCount(totalLagCount * 1.0 / len);
        }
    }


    /**
     * Formatted through Const.NUMBER_FORMAT_KEEP_TWO, like speed, MOS and lag rate; the initial
     * buffer time is shown as a plain integer instead.
     */
    public String getAvgLagCount() {
        return Const.NUMBER_FORMAT_KEEP_TWO.format(avgLagCount);
    }

    public void setAvgLagCount(double avgLagCount) {
        this.avgLagCount = avgLagCount;
    }


    public String getAvgSpeed() {
        return Const.NUMBER_FORMAT_KEEP_TWO.format(avgSpeed);
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public String getAvgMos() {
        return Const.NUMBER_FORMAT_KEEP_TWO.format(avgMos);
    }

    public void setAvgMos(double avgMos) {
        this.avgMos = avgMos;
    }

    public String getAvgInitBufferTime() {
        return String.valueOf(avgInitBufferTime);
    }

    public void setAvgInitBufferTime(int avgInitBufferTime) {
        this.avgInitBufferTime = avgInitBufferTime;
    }

    public String getAvgLagRate() {
        return Const.NUMBER_FORMAT_KEEP_TWO.format(avgLagRate);
    }

    public void setAvgLagRate(double avgLagRate) {
        this.avgLagRate = avgLagRate;
    }

    @Override
    public double getMos() {
        return avgMos;
    }
}
