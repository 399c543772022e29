/*
 * Aggregates a whole multi-location run: the RoomPoint list, line details, overall speeds and a
 * score. setDownSpeed derives the score as the percentage of the bandwidth reached, so bandWidth
 * must be set before it. setScore caps that score at 100. The min setters and setStaFactor keep
 * the smallest value reported across calls, using -1 for none yet, and setMaxAround keeps the
 * largest. getResultScore turns the score into one of five labels with stricter thresholds than
 * RoomPoint uses.
 */
package com.huawei.hwbest.entity.threespeed;

import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hwbest.entity.CollectorResults;
import com.huawei.hwbest.entity.result.WifiResult;
import com.huawei.hwbest.utils.SpeedFormatUtil;

import java.util.List;

public class ThreeSpeedResult {

    private List<RoomPoint> points;

    private String name;
    private String wifiName;
    private String isp;
    private String bandWidth;
    private int score;
    private long taskId;
    private double upSpeed;
    private double downSpeed;
    /**
     * -1 means no minimum recorded yet; setMinDownSpeed treats it as unset, as the other -1 fields
     * below are treated by their setters.
     */
    private double minDownSpeed = -1;

    private int maxAround;
    private int type;
    private CollectorResults collectorResults;
    private WifiResult wifiResult;
    private double permeateSpeed;
    private double minPermeateSpeed = -1;
    private int staFactor = -1;
    private double videoSpeed;
    private double minVideoSpeed = -1;

    /**
     * Strips every M and G, then parses the rest as a float; the bare value 1 is read as 1024, so
     * "1G" gives 1024 while "100M" gives 100. A bandWidth that StringUtil.isEmpty reports empty
     * returns -1, and text that is still not a number makes Float.valueOf throw
     * NumberFormatException.
     */
    public float getBandFloatValue() {
        if (StringUtil.isEmpty(bandWidth)) {
            return -1;
        }

        String band = bandWidth.replace("M", "").replace("G", "");

        if ("1".equals(band)) {
            return 1024;
        }

        return Float.valueOf(band);
    }

    public String getBandWidth() {
        return bandWidth;
    }

    public CollectorResults getCollectorResults() {
        return collectorResults;
    }

    public double getDownSpeed() {
        return downSpeed;
    }

    public String getIsp() {
        return isp;
    }

    public int getMaxAround() {
        return maxAround;
    }

    public double getMinDownSpeed() {
        return minDownSpeed;
    }

    public double getMinPermeateSpeed() {
        return minPermeateSpeed;
    }

    public double getMinVideoSpeed() {
        return minVideoSpeed;
    }

    public String getName() {
        return name;
    }

    public double getPermeateSpeed() {
        return permeateSpeed;
    }

    public List<RoomPoint> getPoints() {
        return points;
    }

    /**
     * Same five labels as RoomPoint, with bands at 98 or more, 93, 85, 72 and below 72.
     */
    public String getResultScore() {
        if (score >= 98) {
            return "优";
        } else if (score >= 93) {
            return "良";
        } else if (score >= 85) {
            return "中";
        } else if (score >= 72) {
            return "差";
        } else {
            return "劣";
        }
    }

    public int getScore() {
        return score;
    }

    public int getStaFactor() {
        return staFactor;
    }

    public long getTaskId() {
        return taskId;
    }

    public int getType() {
        return type;
    }

    public double getUpSpeed() {
        return upSpeed;
    }

    public double getVideoSpeed() {
        return videoSpeed;
    }

    public String getWifiName() {
        return wifiName;
    }

    public WifiResult getWifiResult() {
        return wifiResult;
    }

    public void setBandWidth(String bandWidth) {
        this.bandWidth = bandWidth;
    }

    public void setCollectorResults(CollectorResults collectorResults) {
        this.collectorResults = collectorResults;
    }

    /**
     * Stores the formatted speed but scores from the raw argument. Example: bandWidth "100M" and
     * downSpeed 85.6 give 85.6 / 100 * 100 = 85.6, cast to 85. With an empty bandWidth the divisor
     * is -1, so the score comes out negative and setScore stores it unchanged.
     */
    public void setDownSpeed(double downSpeed) {
        this.downSpeed = SpeedFormatUtil.formatSpeed(downSpeed);
        setScore((int) (downSpeed / getBandFloatValue() * 100));
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    /**
     * Keeps the largest value seen; starting at 0 means negative inputs never change it.
     */
    public void setMaxAround(int maxAround) {
        if (maxAround > this.maxAround) {
            this.maxAround = maxAround;
        }
    }

    /**
     * Keeps the smallest value passed so far, e.g. calls with 50, 30 and 40 leave 30.
     */
    public void setMinDownSpeed(double minDownSpeed) {
        if (this.minDownSpeed == -1 || this.minDownSpeed > minDownSpeed) {
            this.minDownSpeed = minDownSpeed;
        }
    }

    public void setMinPermeateSpeed(double minPermeateSpeed) {
        if (this.minPermeateSpeed == -1 || this.minPermeateSpeed > minPermeateSpeed) {
            this.minPermeateSpeed = minPermeateSpeed;
        }
    }

    public void setMinVideoSpeed(double minVideoSpeed) {
        if (this.minVideoSpeed == -1 || this.minVideoSpeed > minVideoSpeed) {
            this.minVideoSpeed = minVideoSpeed;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPermeateSpeed(double permeateSpeed) {
        this.permeateSpeed = permeateSpeed;
    }

    public void setPoints(List<RoomPoint> points) {
        this.points = points;
    }

    /**
     * Caps the score only from above; negative scores pass through unchanged.
     */
    public void setScore(int score) {
        if (score > 100) {
            this.score = 100;
        } else {
            this.score = score;
        }

    }

    /**
     * Keeps the smallest stability value across calls, the same way as the min setters.
     */
    public void setStaFactor(int staFactor) {
        if (this.staFactor == -1 || this.staFactor > staFactor) {
            this.staFactor = staFactor;
        }
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpSpeed(double upSpeed) {
        this.upSpeed = upSpeed;
    }

    public void setVideoSpeed(double videoSpeed) {
        this.videoSpeed = videoSpeed;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiResult(WifiResult wifiResult) {
        this.wifiResult = wifiResult;
    }
}
