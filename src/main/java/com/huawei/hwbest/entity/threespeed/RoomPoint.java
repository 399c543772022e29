/*
 * Collects the measurements for one test location and derives averages, a stability score and a
 * permeate speed from them. addSpeed stores speed-test runs and recomputes the average down and up
 * speeds each time. addWifiPerResult gathers per-sample link results and tracks the largest link
 * speed. calcPermeationRate then needs at least two such results: it computes the average signal
 * strength and a correction factor, then scores how evenly the scaled link speeds are spread.
 * setScore reads the cached avgStrength, so the strength must be computed before a score is set
 * for the weak-signal rule to apply.
 */
package com.huawei.hwbest.entity.threespeed;

import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.entity.JsonIgnore;
import com.huawei.hwbest.entity.speedtest.SpeedTestResults;
import com.huawei.hwbest.entity.wifi.WifiAroundBean;
import com.huawei.hwbest.utils.FactorUtils;
import com.huawei.hwbest.utils.FormatUtils;
import com.huawei.hwbest.utils.SpeedFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class RoomPoint {

    private static final AppLogger LOG = new AppLogger("RoomPoint");
    private double avgUpSpeed;
    private String name;
    private int score;
    private String roomIcon;
    private String next;
    private List<SpeedTestResults> speedTestResults;
    private double avgDownSpeed;
    private double videoSpeed;
    /**
     * -1 means not yet computed; getAvgStrength fills it once and then returns the cached value,
     * so results added later only count if the computed average was itself -1.
     */
    private int avgStrength = -1;
    private double staFactor;
    private double permeateSpeed;
    private int freqType;
    private int type;
    private int maxLinkSpeed;
    private float factor;
    private boolean hwRouter;
    private boolean hwPhone;
    private int wifiType;
    private WifiAroundBean wifiTestItem;
    private String wifiName;
    private int channelWidth;

    /**
     * Link samples fed by addWifiPerResult; created eagerly so the size checks in
     * calcPermeationRate and getAvgStrength never meet a null list.
     */
    @JsonIgnore
    private List<ThreeSpeedWifiResult> wifiResults = new ArrayList<>();

    /**
     * Appends the run and recomputes both averages over every stored run, skipping each run's
     * first 100 samples per direction. Example: runs with 150 and 120 down samples contribute 50 +
     * 20 = 70 samples to the down average. A direction with no sample past index 100 averages 0.
     * Only the down average goes through SpeedFormatUtil.formatSpeed.
     */
    public void addSpeed(SpeedTestResults results) {
        if (speedTestResults == null) {
            speedTestResults = new ArrayList<>();
        }
        speedTestResults.add(results);

        if (speedTestResults.size() > 0) {
            double down = 0;
            double up = 0;
            int downCount = 0;
            int upCount = 0;
            // the first 100 samples of each run are skipped
            for (SpeedTestResults r : speedTestResults) {
                for (int i = 100; i < r.getDownSample().size(); i++) {
                    downCount++;
                    down += r.getDownSample().get(i).getOriSpeed();
                }
                for (int i = 100; i < r.getUpSample().size(); i++) {
                    upCount++;
                    up += r.getUpSample().get(i).getOriSpeed();
                }
            }
            avgDownSpeed = downCount > 0 ? SpeedFormatUtil.formatSpeed(down / downCount) : 0;
            avgUpSpeed = upCount > 0 ? up / upCount : 0;
        }
    }

    /**
     * Null results are ignored; maxLinkSpeed starts at 0, so it only rises for positive speeds.
     */
    public void addWifiPerResult(ThreeSpeedWifiResult wifiResult) {
        if (wifiResult != null) {
            if (wifiResult.speed > maxLinkSpeed) {
                maxLinkSpeed = wifiResult.speed;
            }
            wifiResults.add(wifiResult);
        }
    }

    /**
     * Does nothing with fewer than two results, because the sample deviation divides by size - 1.
     * Example with factor 1 and speeds 100 and 200: avg 150, v = 2500 + 2500 = 5000, deviation
     * sqrt(5000 / 1) ≈ 70.71, cauc ≈ 1 - 0.471 = 0.529, score 52 unless setScore replaces it,
     * permeate speed ≈ 79.29 before formatting.
     */
    public void calcPermeationRate() {
        if (wifiResults.size() > 1) {
            // Called for its side effect: it fills avgStrength, which setScore below reads
            // directly from the field.
            getAvgStrength();
            setFactor(FactorUtils.calcFactor(FactorUtils.correctFactor(this)));
            // Every speed is scaled by factor, so avg and the deviation are in scaled units; with
            // a factor of 0, avg is 0, cauc becomes NaN, and the int cast hands setScore 0.
            double sum = wifiResults.stream().mapToDouble(e -> e.speed).sum() * factor;
            double avg = sum / wifiResults.size();
            double v = 0;
            for (int i = 0; i <= wifiResults.size() - 1; i++) {
                v = v + Math.pow(wifiResults.get(i).speed * factor - avg, 2);
            }

            // 1 minus the coefficient of variation of the link speeds
            double cauc = 1 - (Math.sqrt(v / (wifiResults.size() - 1)) / avg);
            // The raw ratio is kept; only the score is truncated to an int percentage.
            staFactor = cauc;
            setScore((int) (cauc * 100));
            LOG.info("calcPermeationRate" + avg + ":" + v + ":" + wifiResults.size());
            // Permeate speed is the mean minus one sample standard deviation, rounded through
            // FormatUtils.decimalFormat and parsed back to a double.
            setPermeateSpeed(Double.parseDouble(FormatUtils.decimalFormat.format(avg - Math.sqrt(v / (wifiResults.size() - 1)))));
        }

    }

    /**
     * Formats again on read, although addSpeed already stores the down average formatted.
     */
    public double getAvgDownSpeed() {
        return SpeedFormatUtil.formatSpeed(avgDownSpeed);
    }

    /**
     * Integer division truncates toward zero, e.g. rssi -70 and -71 sum to -141 and give -70.
     */
    public int getAvgStrength() {
        if (avgStrength == -1 && wifiResults.size() > 0) {
            int i = 0;
            for (ThreeSpeedWifiResult w : wifiResults) {
                i += w.rssi;
            }
            avgStrength = i / wifiResults.size();
        }
        return avgStrength;
    }

    public double getAvgUpSpeed() {
        return avgUpSpeed;
    }

    public int getChannelWidth() {
        return channelWidth;
    }

    public float getFactor() {
        return factor;
    }

    public int getFreqType() {
        return freqType;
    }

    public int getMaxLinkSpeed() {
        return maxLinkSpeed;
    }

    public String getName() {
        return name;
    }

    public String getNext() {
        return next;
    }

    public double getPermeateSpeed() {
        return permeateSpeed;
    }

    public String getRoomIcon() {
        return roomIcon;
    }

    public int getScore() {
        return score;
    }

    /**
     * Maps the score to one of five labels, with bands at 95 or more, 90, 80, 70 and below 70; a
     * score forced to 70 by setScore falls in the fourth band.
     */
    public String getStaScore() {
        if (score >= 95) {
            return "优";
        } else if (score >= 90) {
            return "良";
        } else if (score >= 80) {
            return "中";
        } else if (score >= 70) {
            return "差";
        } else {
            return "劣";
        }
    }

    public int getType() {
        return type;
    }

    public double getVideoSpeed() {
        return videoSpeed;
    }

    public String getWifiName() {
        return wifiName;
    }

    public List<ThreeSpeedWifiResult> getWifiResults() {
        return wifiResults;
    }

    public WifiAroundBean getWifiTestItem() {
        return wifiTestItem;
    }

    public int getWifiType() {
        return wifiType;
    }

    public boolean isHwPhone() {
        return hwPhone;
    }

    public boolean isHwRouter() {
        return hwRouter;
    }

    public void setChannelWidth(int channelWidth) {
        this.channelWidth = channelWidth;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setFreqType(int freqType) {
        this.freqType = freqType;
    }

    public void setHwPhone(boolean hwPhone) {
        this.hwPhone = hwPhone;
    }

    public void setHwRouter(boolean hwRouter) {
        this.hwRouter = hwRouter;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public void setPermeateSpeed(double permeateSpeed) {
        this.permeateSpeed = permeateSpeed;
    }

    public void setRoomIcon(String roomIcon) {
        this.roomIcon = roomIcon;
    }

    public void setScore(int score) {
        // && binds tighter than ||, so this means (freqType 0 and strength below -72) or (freqType
        // 1 and strength below -65), and other freqType values never trigger it. While avgStrength
        // is still -1 it is never below either limit, so the given score is kept. When the rule
        // fires, the score becomes 70 even if the given score was lower.
        if (freqType == 0 && avgStrength < -72 || freqType == 1 && avgStrength < -65) {
            this.score = 70;
        } else {
            this.score = score;
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoSpeed(double videoSpeed) {
        // Negative video speeds are clamped to 0 before storing.
        if (videoSpeed < 0){
            videoSpeed = 0;
        }
        this.videoSpeed = videoSpeed;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiTestItem(WifiAroundBean wifiTestItem) {
        this.wifiTestItem = wifiTestItem;
    }

    public void setWifiType(int wifiType) {
        this.wifiType = wifiType;
    }
}
