/*
 * Holds one mobile test run's results as a tree of plain mutable objects. The outer object holds
 * the box and phone descriptors, the result lists for throughput, web, video and VR video tests, a
 * KPI block, Wi-Fi results and an experience score, each behind its own getter and setter. The
 * nested static classes only store and return values; none of them computes anything. Only the
 * box, the KPI block and the KPI details block exist after construction, and every other reference
 * stays null until a caller sets it. No accessor synchronizes, so an instance filled on one thread
 * and read on another needs coordination outside this class.
 */
package com.huawei.hwbest.entity.result;

import com.huawei.hwbest.analyze.experience.ExperParams;
import com.huawei.hwbest.entity.PreTestData;
import com.huawei.hwbest.entity.SpeedUrlDetail;
import com.huawei.hwbest.entity.threespeed.TsUpload;
import com.huawei.hwbest.entity.wifi.WifiAroundResult;
import com.huawei.hwbest.utils.DebugSwitch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 组装数据的类
 */
public class MoblileTestResultVo {
  /**
   * Created by the constructor, so it is non-null unless setBoxInfo is given null. Replacing it
   * also replaces the debug flag copied at construction.
   */
  private Box boxInfo;
  /**
   * Null until setPhoneInfo is called; nothing here fills it from the device.
   */
  private PhoneInfo phoneInfo;
  /**
   * Null until setSpeed is called. Like every list setter in this file, setSpeed keeps the
   * caller's list object rather than a copy, so later changes to that list show through getSpeed.
   */
  private List<SpeedTest> speed;
  /**
   * Null until set; each entry carries its own site, timings and state.
   */
  private List<WebTest> web;
  /**
   * Holds VideoTest entries. The per-video entries for dyVideo use the separate DyVideo class.
   */
  private List<VideoTest> ott;
  /**
   * A single object rather than a list; its per-video entries and summary values live inside
   * DyVideoTest.
   */
  private DyVideoTest dyVideo;
  /**
   * Holds VrVideoTest entries, while vrVideoTest below holds VrVideo entries. The accessors follow
   * the field names, not the element types, so check the type before picking a getter or setter.
   */
  private List<VrVideoTest> vrVideo;
  /**
   * Created by the constructor together with its own details block, so getKpi().getDetails() needs
   * no null check on a fresh instance.
   */
  private Kpi kpi;
  /**
   * Null until setWifi is called.
   */
  private WifiResult wifi;
  /**
   * Null until setWifiRoam is called; its type comes from the wifi package, not from this file.
   */
  private WifiAroundResult wifiRoam;
  // 存放三网加速-permeate的测速结果
  public List<TsUpload> permeate;
  /**
   * Defaults to 0. Each nested result class keeps its own taskId, and setTaskId here does not
   * touch them, so each one must be filled separately.
   */
  private long taskId;
  /**
   * Kept as text, not a number. VrVideo has a field with the same name that is set independently
   * of this one.
   */
  private String webFailureRate;
  /**
   * Named like a test list but holds VrVideo entries; see the note on vrVideo.
   */
  private List<VrVideo> vrVideoTest;
  /**
   * Null until set; it wraps the experience score list.
   */
  private ExpResult expResult;

  /**构造方法*/
  public MoblileTestResultVo() {
    // The box must exist before its debug flag is written below; reversing these steps would throw
    // NullPointerException.
    boxInfo = new Box();
    kpi = new Kpi();
    // Reads the switch once, so a later change to DebugSwitch does not reach this box. The private
    // field is written directly because the outer class can access a nested class's private
    // members.
    boxInfo.isDebug = DebugSwitch.isDebug();
  }

  public Box getBoxInfo() {
    return boxInfo;
  }

  public DyVideoTest getDyVideo() {
    return dyVideo;
  }

  public ExpResult getExpResult() {
    return expResult;
  }

  public Kpi getKpi() {
    return kpi;
  }

  public List<VideoTest> getOtt() {
    return ott;
  }

  public PhoneInfo getPhoneInfo() {
    return phoneInfo;
  }

  public List<SpeedTest> getSpeed() {
    return speed;
  }

  public long getTaskId() {
    return taskId;
  }

  public List<VrVideoTest> getVrVideo() {
    return vrVideo;
  }
  
  public List<VrVideo> getVrVideoTest() {
    return vrVideoTest;
  }

  public List<WebTest> getWeb() {
    return web;
  }

  public String getWebFailureRate() {
    return webFailureRate;
  }

  public WifiResult getWifi() {
    return wifi;
  }

  public WifiAroundResult getWifiRoam() {
    return wifiRoam;
  }

  /**
   * Replaces the whole box, including its debug flag, with the caller's object.
   */
  public void setBoxInfo(Box box) {
    this.boxInfo = box;
  }

  public void setDyVideo(DyVideoTest dyVideo) {
    this.dyVideo = dyVideo;
  }

  public void setExpResult(ExpResult expResult) {
    this.expResult = expResult;
  }

  /**
   * A Kpi built elsewhere still brings its own details block, because the Kpi constructor creates
   * one. Passing null makes getKpi return null.
   */
  public void setKpi(Kpi kpi) {
    this.kpi = kpi;
  }

  public void setOtt(List<VideoTest> ott) {
    this.ott = ott;
  }

  public void setPhoneInfo(PhoneInfo phoneInfo) {
    this.phoneInfo = phoneInfo;
  }

  public void setSpeed(List<SpeedTest> speed) {
    this.speed = speed;
  }

  public void setTaskId(long taskId) {
    this.taskId = taskId;
  }

  public void setVrVideo(List<VrVideoTest> vrVideo) {
    this.vrVideo = vrVideo;
  }
  
  public void setVrVideoTest(List<VrVideo> vrVideoTest) {
    this.vrVideoTest = vrVideoTest;
  }

  public void setWeb(List<WebTest> web) {
    this.web = web;
  }

  public void setWebFailureRate(String webFailureRate) {
    this.webFailureRate = webFailureRate;
  }

  public void setWifi(WifiResult wifi) {
    this.wifi = wifi;
  }

  public void setWifiRoam(WifiAroundResult wifiRoam) {
    this.wifiRoam = wifiRoam;
  }

  /**内部类*/
  public static class Box {
    private String boxId;
    private String appType;
    private String imei;
    private String broadbandPackage;
    private String bssid;
    private String city;
    private String ip;
    private String accessMethod;
    private String userName;
    private String ontIp;
    private String operator;
    private String province;
    /**
     * Starts as "SP_Mobile" in each new Box.
     */
    private String dataSource = "SP_Mobile";
    /**
     * Filled from DebugSwitch by the outer constructor. Its getter is isDebug() and its setter is
     * setDebug, following the boolean accessor pattern rather than the field name.
     */
    private boolean isDebug;
    /**
     * An int rather than a boolean, so 0 is its unset value and any other int can be stored.
     */
    private int isPosition;

    public String getAppType() {
      return appType;
    }

    public String getBroadbandPackage() {
      return broadbandPackage;
    }
    
    /**
     * The accessor pair is named BssIds while the field is bssid. Tools that derive property names
     * from getters see bssIds, and tools that read fields see bssid.
     */
    public String getBssIds() {
      return bssid;
    }

    public String getCity() {
      return city;
    }

    public String getImei() {
      return imei;
    }

    public String getIp() {
      return ip;
    }

    public int getIsPosition() {
      return isPosition;
    }

    public String getOntIp() {
      return ontIp;
    }

    public String getOperator() {
      return operator;
    }

    public String getProvince() {
      return province;
    }

    public String getUserName() {
      return userName;
    }

    public boolean isDebug() {
      return isDebug;
    }

    public void setAccessMethod(String accessMethod) {
      this.accessMethod = accessMethod;
    }

    public void setAppType(String appType) {
      this.appType = appType;
    }

    public void setBoxId(String boxId) {
      this.boxId = boxId;
    }

    public void setBroadbandPackage(String broadbandPackage) {
      this.broadbandPackage = broadbandPackage;
    }
    
    public void setBssIds(String bssid) {
      this.bssid = bssid;
    }

    public void setCity(String city) {
      this.city = city;
    }

    public void setDebug(boolean isDebug) {
      this.isDebug = isDebug;
    }

    public void setImei(String imei) {
      this.imei = imei;
    }

    public void setIp(String ip) {
      this.ip = ip;
    }

    public void setIsPosition(int isPosition) {
      this.isPosition = isPosition;
    }

    public void setOntIp(String ontIp) {
      this.ontIp = ontIp;
    }

    public void setOperator(String operator) {
      this.operator = operator;
    }

    public void setProvince(String province) {
      this.province = province;
    }

    public void setUserName(String userName) {
      this.userName = userName;
    }
  }

  /**
   * 吞吐量测速
   */
  public static class SpeedTest {
    /**
     * This result's own copy of the task id, separate from the outer one; it is 0 until set.
     */
    private long taskId;
    private long testId;
    /**
     * Speeds are stored as strings, so any unit or number format is chosen by the code that fills
     * them.
     */
    private String downloadSpeed;
    private String upSpeed;
    private String speedTestUrl;
    /**
     * Stored as the caller's list and null until set.
     */
    private List<SpeedUrlDetail> speedUrlDetail;

    public String getDownloadSpeed() {
      return downloadSpeed;
    }

    public String getSpeedTestUrl() {
      return speedTestUrl;
    }

    public List<SpeedUrlDetail> getSpeedUrlDetail() {
      return speedUrlDetail;
    }

    public long getTaskId() {
      return taskId;
    }

    public long getTestId() {
      return testId;
    }

    public String getUpSpeed() {
      return upSpeed;
    }

    public void setDownloadSpeed(String downloadSpeed) {
      this.downloadSpeed = downloadSpeed;
    }

    public void setSpeedTestUrl(String speedTestUrl) {
      this.speedTestUrl = speedTestUrl;
    }

    public void setSpeedUrlDetail(List<SpeedUrlDetail> speedUrlDetail) {
      this.speedUrlDetail = speedUrlDetail;
    }

    public void setTaskId(long taskId) {
      this.taskId = taskId;
    }

    public void setTestId(long testId) {
      this.testId = testId;
    }

    public void setUpSpeed(String upSpeed) {
      this.upSpeed = upSpeed;
    }
  }

  /**
   * 网页测试
   */
  public static class WebTest {
    private long taskId;
    private long testId;
    private String site;
    /**
     * The three timing fields are floats that default to 0, so an unset timing reads the same as a
     * measured zero.
     */
    private float pageResponseTime;
    private float firstScreenDisplayTime;
    private float fullLoadTime;
    /**
     * Free text; this class places no limit on its values.
     */
    private String state;

    public float getFirstScreenDisplayTime() {
      return firstScreenDisplayTime;
    }

    public float getFullLoadTime() {
      return fullLoadTime;
    }

    public float getPageResponseTime() {
      return pageResponseTime;
    }

    public String getSite() {
      return site;
    }

    public String getState() {
      return state;
    }

    public long getTaskId() {
      return taskId;
    }

    public long getTestId() {
      return testId;
    }

    public void setFirstScreenDisplayTime(float firstScreenDisplayTime) {
      this.firstScreenDisplayTime = firstScreenDisplayTime;
    }

    public void setFullLoadTime(float fullLoadTime) {
      this.fullLoadTime = fullLoadTime;
    }

    public void setPageResponseTime(float pageResponseTime) {
      this.pageResponseTime = pageResponseTime;
    }

    public void setSite(String site) {
      this.site = site;
    }

    public void setState(String state) {
      this.state = state;
    }

    public void setTaskId(long taskId) {
      this.taskId = taskId;
    }

    public void setTestId(long testId) {
      this.testId = testId;
    }
  }

  /**
   * 视频测试
   */
  public static class VideoTest {
    private long taskId;
    private long testId;
    private String url;
    private String videoResolution;
    private String videoPlayTime;
    private String videoDuration;
    private String videoFormat;
    /**
     * Read and written through getVideoMos and setVideoMos, so the accessor name differs from the
     * field name.
     */
    private String vMos;
    /**
     * The stall count, the stall ratio and the total stall duration are independent fields.
     * Nothing here derives one from another, so a caller must keep them consistent.
     */
    private int videoStallingNumber;
    private float averageDownloadSpeed;
    /**
     * Held as a string even though the stall count and ratio are numeric.
     */
    private String totalStallingDuration;
    private float videoStallingRatio;
    private float peakVideoDownloadSpeed;
    /**
     * A double, while the other speed fields of this class are float.
     */
    private double firstBufferDownloadSpeed;
    private String firstBufferTime;
    private String ipAddress;
    private String downloadTaffic;
    /**
     * A primitive long, so it reads 0 until set.
     */
    private long timeLong;

    public float getAverageDownloadSpeed() {
      return averageDownloadSpeed;
    }

    public String getDownloadTaffic() {
      return downloadTaffic;
    }

    public double getFirstBufferDownloadSpeed() {
      return firstBufferDownloadSpeed;
    }

    public String getFirstBufferTime() {
      return firstBufferTime;
    }

    public String getIpAddress() {
      return ipAddress;
    }

    public float getPeakVideoDownloadSpeed() {
      return peakVideoDownloadSpeed;
    }

    public long getTaskId() {
      return taskId;
    }

    public long getTestId() {
      return testId;
    }

    public long getTimeLong() {
      return timeLong;
    }

    public String getTotalStallingDuration() {
      return totalStallingDuration;
    }

    public String getUrl() {
      return url;
    }

    public String getVideoDuration() {
      return videoDuration;
    }

    public String getVideoFormat() {
      return videoFormat;
    }

    public String getVideoMos() {
      return vMos;
    }

    public String getVideoPlayTime() {
      return videoPlayTime;
    }

    public String getVideoResolution() {
      return videoResolution;
    }

    public int getVideoStallingNumber() {
      return videoStallingNumber;
    }

    public float getVideoStallingRatio() {
      return videoStallingRatio;
    }

    public void setAverageDownloadSpeed(float averageDownloadSpeed) {
      this.averageDownloadSpeed = averageDownloadSpeed;
    }

    public void setDownloadTaffic(String downloadTaffic) {
      this.downloadTaffic = downloadTaffic;
    }

    public void setFirstBufferDownloadSpeed(double firstBufferDownloadSpeed) {
      this.firstBufferDownloadSpeed = firstBufferDownloadSpeed;
    }

    public void setFirstBufferTime(String firstBufferTime) {
      this.firstBufferTime = firstBufferTime;
    }

    public void setIpAddress(String ipAddress) {
      this.ipAddress = ipAddress;
    }

    public void setPeakVideoDownloadSpeed(float peakVideoDownloadSpeed) {
      this.peakVideoDownloadSpeed = peakVideoDownloadSpeed;
    }

    public void setTaskId(long taskId) {
      this.taskId = taskId;
    }

    public void setTestId(long testId) {
      this.testId = testId;
    }

    public void setTimeLong(long timeLong) {
      this.timeLong = timeLong;
    }

    public void setTotalStallingDuration(String totalStallingDuration) {
      this.totalStallingDuration = totalStallingDuration;
    }

    public void setUrl(String url) {
      this.url = url;
    }

    public void setVideoDuration(String videoDuration) {
      this.videoDuration = videoDuration;
    }

    public void setVideoFormat(String videoFormat) {
      this.videoFormat = videoFormat;
    }

    public void setVideoMos(String vMos) {
      this.vMos = vMos;
    }

    public void setVideoPlayTime(String videoPlayTime) {
      this.videoPlayTime = videoPlayTime;
    }

    public void setVideoResolution(String videoResolution) {
      this.videoResolution = videoResolution;
    }

    public void setVideoStallingNumber(int videoStallingNumber) {
      this.videoStallingNumber = videoStallingNumber;
    }

    public void setVideoStallingRatio(float videoStallingRatio) {
      this.videoStallingRatio = videoStallingRatio;
    }
  }

  /**
   * 单个视频测试结果
   */
  public static class DyVideo {
    /**
     * Has the same fields as VideoTest (with vmos in lower case) plus videoType. The two classes
     * share no parent type, so moving data between them means copying each field.
     */
    private String videoResolution;
    private String videoPlayTime;
    private String videoDuration;
    private String videoType;
    private int videoStallingNumber;
    private String totalStallingDuration;
    private float peakVideoDownloadSpeed;
    private String firstBufferTime;
    private String videoFormat;
    private float averageDownloadSpeed;
    private float videoStallingRatio;
    private String ipAddress;
    private String downloadTaffic;
    private long taskId;
    private long testId;
    private String url;
    private double firstBufferDownloadSpeed;
    private long timeLong;
    private String vmos;

    public float getAverageDownloadSpeed() {
      return averageDownloadSpeed;
    }

    public String getDownloadTaffic() {
      return downloadTaffic;
    }

    public double getFirstBufferDownloadSpeed() {
      return firstBufferDownloadSpeed;
    }

    public String getFirstBufferTime() {
      return firstBufferTime;
    }

    public String getIpAddress() {
      return ipAddress;
    }

    public float getPeakVideoDownloadSpeed() {
      return peakVideoDownloadSpeed;
    }

    public long getTaskId() {
      return taskId;
    }

    public long getTestId() {
      return testId;
    }

    public long getTimeLong() {
      return timeLong;
    }

    public String getTotalStallingDuration() {
      return totalStallingDuration;
    }

    public String getUrl() {
      return url;
    }

    public String getVideoDuration() {
      return videoDuration;
    }

    public String getVideoPlayTime() {
      return videoPlayTime;
    }

    public String getVideoResolution() {
      return videoResolution;
    }

    public int getVideoStallingNumber() {
      return videoStallingNumber;
    }

    public float getVideoStallingRatio() {
      return videoStallingRatio;
    }

    public String getVideoType() {
      return videoType;
    }

    public void setAverageDownloadSpeed(float averageDownloadSpeed) {
      this.averageDownloadSpeed = averageDownloadSpeed;
    }

    public void setDownloadTaffic(String downloadTaffic) {
      this.downloadTaffic = downloadTaffic;
    }

    public void setFirstBufferDownloadSpeed(double firstBufferDownloadSpeed) {
      this.firstBufferDownloadSpeed = firstBufferDownloadSpeed;
    }

    public void setFirstBufferTime(String firstBufferTime) {
      this.firstBufferTime = firstBufferTime;
    }

    public void setIpAddress(String ipAddress) {
      this.ipAddress = ipAddress;
    }

    public void setPeakVideoDownloadSpeed(float peakVideoDownloadSpeed) {
      this.peakVideoDownloadSpeed = peakVideoDownloadSpeed;
    }

    public void setTaskId(long taskId) {
      this.taskId = taskId;
    }

    public void setTestId(long testId) {
      this.testId = testId;
    }

    public void setTimeLong(long timeLong) {
      this.timeLong = timeLong;
    }

    public void setTotalStallingDuration(String totalStallingDuration) {
      this.totalStallingDuration = totalStallingDuration;
    }

    public void setUrl(String url) {
      this.url = url;
    }

    public void setVideoDuration(String videoDuration) {
      this.videoDuration = videoDuration;
    }

    public void setVideoFormat(String videoFormat) {
      this.videoFormat = videoFormat;
    }

    public void setVideoMos(String vmos) {
      this.vmos = vmos;
    }

    public void setVideoPlayTime(String videoPlayTime) {
      this.videoPlayTime = videoPlayTime;
    }

    public void setVideoResolution(String videoResolution) {
      this.videoResolution = videoResolution;
    }

    public void setVideoStallingNumber(int videoStallingNumber) {
      this.videoStallingNumber = videoStallingNumber;
    }

    public void setVideoStallingRatio(float videoStallingRatio) {
      this.videoStallingRatio = videoStallingRatio;
    }

    public void setVideoType(String videoType) {
      this.videoType = videoType;
    }
  }
  
  /**
   * 视频测试结果列表及汇总
   */
  public static class DyVideoTest {
    /**
     * Starts as an empty list, so entries can be added through getList on a fresh object. setList
     * swaps in the caller's list, null included.
     */
    private List<DyVideo> list = new ArrayList<DyVideo>();
    private float minimumMos;
    private float successRatio;
    
    public List<DyVideo> getList() {
      return list;
    }

    public void setList(List<DyVideo> list) {
      this.list = list;
    }

    public void setMinimumMos(float minimumMos) {
      this.minimumMos = minimumMos;
    }

    public void setSuccessRatio(float successRatio) {
      this.successRatio = successRatio;
    }
  }

  /**
   * VR视频
   */
  public static class VrVideo {
    private long testId;
    private long taskId;
    private String url;
    /**
     * downLoadSize and tileDownLoadSize are float while bgDownLoadSize is double. Nothing here
     * requires the parts to add up to the total.
     */
    private float downLoadSize;
    private float totalDownLoadPeriod;
    private float avgWinDownloadSpeed;
    private int stallingCount;
    private double stallingTime;
    private float stallingRatio;
    /**
     * Both round-trip fields are doubles that default to 0. No check here keeps avgRtt at or below
     * maxRtt.
     */
    private double avgRtt;
    private double maxRtt;
    private double bgDownLoadSize;
    private float tileDownLoadSize;
    private String vrVideoType;
    /**
     * A float that defaults to 0; this class does not bound it to any range.
     */
    private float hdRatio;
    /**
     * Independent of the outer class's webFailureRate; setting one does not change the other.
     */
    private String webFailureRate;

    public double getAvgRtt() {
      return avgRtt;
    }

    public float getAvgWinDownloadSpeed() {
      return avgWinDownloadSpeed;
    }

    public double getBgDownLoadSize() {
      return bgDownLoadSize;
    }

    public float getDownLoadSize() {
      return downLoadSize;
    }

    public float getHdRatio() {
      return hdRatio;
    }

    public double getMaxRtt() {
      return maxRtt;
    }

    public float getStallingRatio() {
      return stallingRatio;
    }

    public double getStallingTime() {
      return stallingTime;
    }

    public long getTestId() {
      return testId;
    }

    public float getTileDownLoadSize() {
      return tileDownLoadSize;
    }

    public float getTotalDownLoadPeriod() {
      return totalDownLoadPeriod;
    }

    public String getUrl() {
      return url;
    }

    public String getVrVideoType() {
      return vrVideoType;
    }

    public String getWebFailureRate() {
      return webFailureRate;
    }

    public void setAvgRtt(double avgRtt) {
      this.avgRtt = avgRtt;
    }

    public void setAvgWinDownloadSpeed(float avgWinDownloadSpeed) {
      this.avgWinDownloadSpeed = avgWinDownloadSpeed;
    }

    public void setBgDownLoadSize(double bgDownLoadSize) {
      this.bgDownLoadSize = bgDownLoadSize;
    }

    public void setDownLoadSize(float downLoadSize) {
      this.downLoadSize = downLoadSize;
    }

    public void setHdRatio(float hdRatio) {
      this.hdRatio = hdRatio;
    }

    public void setMaxRtt(double maxRtt) {
      this.maxRtt = maxRtt;
    }

    public void setStallingCount(int stallingCount) {
      this.stallingCount = stallingCount;
    }

    public void setStallingRatio(float stallingRatio) {
      this.stallingRatio = stallingRatio;
    }

    public void setStallingTime(double stallingTime) {
      this.stallingTime = stallingTime;
    }

    public void setTaskId(long taskId) {
      this.taskId = taskId;
    }

    public void setTestId(long testId) {
      this.testId = testId;
    }

    public void setTileDownLoadSize(float tileDownLoadSize) {
      this.tileDownLoadSize = tileDownLoadSize;
    }

    public void setTotalDownLoadPeriod(float totalDownLoadPeriod) {
      this.totalDownLoadPeriod = totalDownLoadPeriod;
    }

    public void setUrl(String url) {
      this.url = url;
    }

    public void setVrVideoType(String vrVideoType) {
      this.vrVideoType = vrVideoType;
    }

    public void setWebFailureRate(String webFailureRate) {
      this.webFailureRate = webFailureRate;
    }
  }

  /**
   * VR视频测试
   */
  public static class VrVideoTest {
    private long testId;
    private String serverUrl;
    /**
     * A list of boxed Float values stored as given. This class keeps no link between its size and
     * the sizes of tcpFluxVals or timePoint.
     */
    private List<Float> rttVals;
    private List<Float> tcpFluxVals;
    /**
     * Boxed Long values, stored by reference like the other lists.
     */
    private List<Long> timePoint;
    private double delay;
    /**
     * maxTcpFlux and minTcpFlux are float while tcpFlux is double. Nothing here checks that the
     * minimum does not exceed the maximum.
     */
    private float maxTcpFlux;
    private float minTcpFlux;
    private double maxRtt;
    private double minRtt;
    private double tcpFlux;
    /**
     * Set only by callers; no code here computes it from rttVals.
     */
    private double rttFluxVal;
    private double tcpFluxVal;
    /**
     * Kept as text; this class defines no allowed values.
     */
    private String satisfy;

    public double getDelay() {
      return delay;
    }

    public double getMaxRtt() {
      return maxRtt;
    }

    public float getMaxTcpFlux() {
      return maxTcpFlux;
    }

    public double getMinRtt() {
      return minRtt;
    }

    public float getMinTcpFlux() {
      return minTcpFlux;
    }

    public double getRttFluxVal() {
      return rttFluxVal;
    }

    public List<Float> getRttVals() {
      return rttVals;
    }

    public String getSatisfy() {
      return satisfy;
    }

    public String getServerUrl() {
      return serverUrl;
    }

    public double getTcpFlux() {
      return tcpFlux;
    }

    public double getTcpFluxVal() {
      return tcpFluxVal;
    }

    public List<Float> getTcpFluxVals() {
      return tcpFluxVals;
    }

    public long getTestId() {
      return testId;
    }

    public List<Long> getTimePoint() {
      return timePoint;
    }

    public void setDelay(double delay) {
      this.delay = delay;
    }

    public void setMaxRtt(double maxRtt) {
      this.maxRtt = maxRtt;
    }

    public void setMaxTcpFlux(float maxTcpFlux) {
      this.maxTcpFlux = maxTcpFlux;
    }

    public void setMinRtt(double minRtt) {
      this.minRtt = minRtt;
    }

    public void setMinTcpFlux(float minTcpFlux) {
      this.minTcpFlux = minTcpFlux;
    }

    public void setRttFluxVal(double rttFluxVal) {
      this.rttFluxVal = rttFluxVal;
    }

    public void setRttVals(List<Float> rttVals) {
      this.rttVals = rttVals;
    }

    public void setSatisfy(String satisfy) {
      this.satisfy = satisfy;
    }

    public void setServerUrl(String serverUrl) {
      this.serverUrl = serverUrl;
    }

    public void setTcpFlux(double tcpFlux) {
      this.tcpFlux = tcpFlux;
    }

    public void setTcpFluxVal(double tcpFluxVal) {
      this.tcpFluxVal = tcpFluxVal;
    }

    public void setTcpFluxVals(List<Float> tcpFluxVals) {
      this.tcpFluxVals = tcpFluxVals;
    }

    public void setTestId(long testId) {
      this.testId = testId;
    }

    public void setTimePoint(List<Long> timePoint) {
      this.timePoint = timePoint;
    }
  }

  /**
   * kpi测试
   */
  public static class Kpi {
    /**
     * Defaults to 0, so an unset code cannot be told apart from a stored 0.
     */
    private int code;
    private String type;
    /**
     * Null until setDatas is called. ClectionData keeps a separate list of the same element type,
     * which is set independently.
     */
    private List<PreTestData.Data> datas;
    /**
     * Created in the constructor, so it is non-null unless setDetails is given null.
     */
    private ClectionData details;
    private String brasIp;
    private String kpiTestUrl;
    private String speedTestUrl;
    /**
     * A primitive int, 0 when unset.
     */
    private int speedTestType;

    /**构造方法*/
    public Kpi() {
      // Creating the details block here lets callers fill its fields through getDetails() right
      // after construction.
      details = new ClectionData();
    }
    
    public String getBrasIp() {
      return brasIp;
    }

    public int getCode() {
      return code;
    }

    public List<PreTestData.Data> getDatas() {
      return datas;
    }

    public ClectionData getDetails() {
      return details;
    }

    public String getKpiTestUrl() {
      return kpiTestUrl;
    }

    public int getSpeedTestType() {
      return speedTestType;
    }

    public String getSpeedTestUrl() {
      return speedTestUrl;
    }

    public String getType() {
      return type;
    }

    public void setBrasIp(String brasIp) {
      this.brasIp = brasIp;
    }

    public void setCode(int code) {
      this.code = code;
    }

    /**
     * Keeps the caller's list itself, so changes the caller makes later are visible through
     * getDatas.
     */
    public void setDatas(List<PreTestData.Data> datas) {
      this.datas = datas;
    }

    public void setDetails(ClectionData details) {
      this.details = details;
    }

    public void setKpiTestUrl(String kpiTestUrl) {
      this.kpiTestUrl = kpiTestUrl;
    }

    public void setSpeedTestType(int speedTestType) {
      this.speedTestType = speedTestType;
    }

    public void setSpeedTestUrl(String speedTestUrl) {
      this.speedTestUrl = speedTestUrl;
    }

    public void setType(String type) {
      this.type = type;
    }
  }

  /**
   * kpi数据收集内部类
   */
  public static class ClectionData {
    private String testItem;
    private String testContent;
    /**
     * Shares its element type with Kpi.datas but is a separate reference; filling one leaves the
     * other null.
     */
    private List<PreTestData.Data> pingResultList;
    /**
     * Each entry maps string keys to string values. This class requires no particular keys and
     * does not check entries.
     */
    private List<Map<String, String>> ipList;

    public List<Map<String, String>> getIpList() {
      return ipList;
    }

    public List<PreTestData.Data> getPingResultList() {
      return pingResultList;
    }

    public String getTestContent() {
      return testContent;
    }

    public String getTestItem() {
      return testItem;
    }

    public void setIpList(List<Map<String, String>> ipList) {
      this.ipList = ipList;
    }

    public void setPingResultList(List<PreTestData.Data> pingResultList) {
      this.pingResultList = pingResultList;
    }

    public void setTestContent(String testContent) {
      this.testContent = testContent;
    }

    public void setTestItem(String testItem) {
      this.testItem = testItem;
    }
  }

  /**
   * 手机信息
   */
  public static class PhoneInfo {
    /**
     * Every phone field, the collection time included, is a string, so this class does no parsing
     * or formatting.
     */
    private String collectTime;
    private String phoneFirm;
    /**
     * Kept apart from Box.imei; setting one does not fill the other.
     */
    private String phoneImei;
    private String phoneRam;
    private String phoneRom;
    private String phoneType;
    private String processor;
    private String resolution;
    private String systemVersion;

    public String getCollectTime() {
      return collectTime;
    }

    public String getPhoneFirm() {
      return phoneFirm;
    }

    public String getPhoneImei() {
      return phoneImei;
    }

    public String getPhoneRam() {
      return phoneRam;
    }

    public String getPhoneRom() {
      return phoneRom;
    }

    public String getPhoneType() {
      return phoneType;
    }

    public String getProcessor() {
      return processor;
    }

    public String getResolution() {
      return resolution;
    }

    public String getSystemVersion() {
      return systemVersion;
    }

    public void setCollectTime(String collectTime) {
      this.collectTime = collectTime;
    }

    public void setPhoneFirm(String phoneFirm) {
      this.phoneFirm = phoneFirm;
    }

    public void setPhoneImei(String phoneImei) {
      this.phoneImei = phoneImei;
    }

    public void setPhoneRam(String phoneRam) {
      this.phoneRam = phoneRam;
    }

    public void setPhoneRom(String phoneRom) {
      this.phoneRom = phoneRom;
    }

    public void setPhoneType(String phoneType) {
      this.phoneType = phoneType;
    }

    public void setProcessor(String processor) {
      this.processor = processor;
    }

    public void setResolution(String resolution) {
      this.resolution = resolution;
    }

    public void setSystemVersion(String systemVersion) {
      this.systemVersion = systemVersion;
    }
  }

  /**
   * Wraps the experience score list so that the outer object holds it in a single field.
   */
  public static class ExpResult {
    private List<ExperParams> experienceScore;

    public List<ExperParams> getExperienceScore() {
      return experienceScore;
    }

    /**
     * Keeps the caller's list as given; null is accepted and makes getExperienceScore return null.
     */
    public void setExperienceScore(List<ExperParams> experienceScore) {
      this.experienceScore = experienceScore;
    }
  }
}
