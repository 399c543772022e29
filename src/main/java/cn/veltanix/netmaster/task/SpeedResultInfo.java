/*
 * A serializable record of one speed test's results, which HmSpeedTask places in a Bundle with
 * putSerializable. It can also hold a list of per-test results of the same type and the server
 * settings that were used. Speeds start at 0 and the process-data strings at "-" until they are
 * set.
 */
package cn.veltanix.netmaster.task;

import java.io.Serializable;
import java.util.List;

public class SpeedResultInfo implements Serializable {
    private String type = "speed";
    private long testTime;
    private int testNum;
    /**
     * The field is public and also reachable through getDelay and setDelay, so both routes read
     * and write the same value.
     */
    public double delay ;
    /**
     * Serializing needs the assigned list to be a Serializable class such as ArrayList, because
     * the List interface is not Serializable; null is allowed.
     */
    private List<SpeedResultInfo> testDatas;
    /**
     * The 0f float literals widen to 0.0 doubles.
     */
    private double avgDownSpeed = 0f;
    private double avgUpSpeed = 0f;
    private double maxDownSpeed = 0f;
    private double maxUpSpeed = 0f;
    private double minDownSpeed = 0f;
    private double minUpSpeed = 0f;
    /**
     * This is the text getDownProcessData returns until a setter replaces it.
     */
    private String downProcessData = "-";
    private String upProcessData = "-";
    /**
     * SpeedInfoVo implements Serializable, so it travels with this object.
     */
    private SpeedInfoVo infoVo;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTestTime() {
        return testTime;
    }

    public void setTestTime(long testTime) {
        this.testTime = testTime;
    }

    public double getAvgDownSpeed() {
        return avgDownSpeed;
    }

    public void setAvgDownSpeed(double avgDownSpeed) {
        this.avgDownSpeed = avgDownSpeed;
    }

    public double getAvgUpSpeed() {
        return avgUpSpeed;
    }

    public void setAvgUpSpeed(double avgUpSpeed) {
        this.avgUpSpeed = avgUpSpeed;
    }

    public double getMaxDownSpeed() {
        return maxDownSpeed;
    }

    public void setMaxDownSpeed(double maxDownSpeed) {
        this.maxDownSpeed = maxDownSpeed;
    }

    public double getMaxUpSpeed() {
        return maxUpSpeed;
    }

    public void setMaxUpSpeed(double maxUpSpeed) {
        this.maxUpSpeed = maxUpSpeed;
    }

    public double getMinDownSpeed() {
        return minDownSpeed;
    }

    public void setMinDownSpeed(double minDownSpeed) {
        this.minDownSpeed = minDownSpeed;
    }

    public double getMinUpSpeed() {
        return minUpSpeed;
    }

    public void setMinUpSpeed(double minUpSpeed) {
        this.minUpSpeed = minUpSpeed;
    }

    public int getTestNum() {
        return testNum;
    }

    public void setTestNum(int testNum) {
        this.testNum = testNum;
    }

    public String getDownProcessData() {
        return downProcessData;
    }

    public void setDownProcessData(String downProcessData) {
        this.downProcessData = downProcessData;
    }

    public String getUpProcessData() {
        return upProcessData;
    }

    public void setUpProcessData(String upProcessData) {
        this.upProcessData = upProcessData;
    }

    public List<SpeedResultInfo> getTestDatas() {
        return testDatas;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show up here.
     */
    public void setTestDatas(List<SpeedResultInfo> testDatas) {
        this.testDatas = testDatas;
    }

    public SpeedInfoVo getInfoVo() {
        return infoVo;
    }

    public void setInfoVo(SpeedInfoVo infoVo) {
        this.infoVo = infoVo;
    }

    public double getDelay() {
        return delay;
    }

    public void setDelay(double delay) {
        this.delay = delay;
    }
}
