/*
 * Keeps the shared state of a network test run in one lazily created instance: the server video
 * list and its per-source groups, the web item list, the test id, the loop round, the run status
 * and the collector (box and network) results. The setup calls initVideoItems and
 * queryServerWebItems (or checkWebItems) fill the lists, and each round then draws videos through
 * getCurrentVideo and web items through getItems. After a round, upload(Context) saves every
 * result kind through the providers and adds a history entry. On later rounds, or for single or
 * terminated runs, prepareUploadData rebuilds a MoblileTestResultVo from that history and passes
 * it to DataManager. generateTestId and setCollectorResults must run before upload, because every
 * record carries testId and checkCollector rejects a null collector.
 */
package com.huawei.hwbest.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hwbest.R;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.analyze.ActionCall;
import com.huawei.hwbest.application.SpeedProApp;
import com.huawei.hwbest.http.HttpCallback;
import com.huawei.hwbest.http.HttpClient;
import com.huawei.hwbest.http.GsonProvider;
import com.huawei.hwbest.entity.AbsLocation;
import com.huawei.hwbest.entity.CollectorResults;
import com.huawei.hwbest.entity.GameVpn;
import cn.veltanix.netmaster.entity.HttpFail;
import com.huawei.hwbest.entity.TestResultInstance;
import com.huawei.hwbest.entity.TokenObsResp;
import com.huawei.hwbest.entity.map.LocationBean;
import com.huawei.hwbest.entity.request.ExpRequest;
import cn.veltanix.netmaster.entity.BaseResp;
import com.huawei.hwbest.entity.result.HistoryListResult;
import com.huawei.hwbest.entity.result.MoblileTestResultVo;
import com.huawei.hwbest.entity.result.WifiPerInfo;
import com.huawei.hwbest.entity.speedtest.SpeedTestResult;
import com.huawei.hwbest.entity.speedtest.SpeedTestResults;
import com.huawei.hwbest.entity.speedtest.SpeedTestServer;
import com.huawei.hwbest.entity.threespeed.RoomPoint;
import com.huawei.hwbest.entity.threespeed.ThreeSpeedResult;
import com.huawei.hwbest.entity.threespeed.TsUpload;
import com.huawei.hwbest.entity.videotest.DyVideoTestResults;
import com.huawei.hwbest.entity.videotest.VideoGroupInfo;
import com.huawei.hwbest.entity.videotest.VideoInfoNew;
import com.huawei.hwbest.entity.videotest.VideoResp;
import com.huawei.hwbest.entity.videotest.VideoTestResults;
import com.huawei.hwbest.entity.videotest.WebItemsResp;
import com.huawei.hwbest.entity.webtest.WebItem;
import com.huawei.hwbest.entity.webtest.WebTestResult;
import com.huawei.hwbest.entity.webtest.WebTestResults;
import com.huawei.hwbest.entity.wifi.WifiAroundResult;
import com.huawei.hwbest.provider.CollectorResultProvider;
import com.huawei.hwbest.provider.DyVideoProvider;
import com.huawei.hwbest.provider.SpeedProvider;
import com.huawei.hwbest.provider.VideoProvider;
import com.huawei.hwbest.provider.WebProvider;
import com.huawei.hwbest.setting.SettingManager;
import com.huawei.hwbest.share.CommonShare;
import com.huawei.hwbest.utils.SpeedFormatUtil;
import com.huawei.hwbest.utils.StreamUtil;
import com.huawei.hwbest.utils.RamUtil;
import com.huawei.hwbest.utils.PhoneInfoUtil;
import com.huawei.hwbest.utils.ToastUtil;
import com.huawei.hwbest.utils.ListUtils;
import com.huawei.hwbest.utils.ByteStringConverter;
import com.huawei.hwbest.utils.mos.MosCalculator;

import eu.fenrozo.netguard.Rule;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * Only one instance exists per process, obtained through getInstance. Most fields change without
 * locking, but the web item list is guarded by this instance's monitor through synchronized
 * methods and blocks, because initWebItems fills it on a background thread.
 */
public class TestManager {
    /**
     * 运行状态:正常
     */
    public static final int STATUS_NORMAL = 0;

    /**
     * 运行状态:终止中
     */
    public static final int STATUS_TERMINALING = 1;

    /**
     * 运行状态:测试中
     */
    public static final int STATUS_TESTING = 2;

    /**
     * 运行状态:诊断测试中
     */
    public static final int STATUS_DIAGNOSISING = 4;

    private static final String FAIL = "fail";

    /**
     * Always gives two decimals and at least one integer digit: 37.5 formats as "37.50" and 0.333
     * as "0.33". It is used for the web failure rate.
     */
    private static final NumberFormat NUMBER_FORMAT = new DecimalFormat("#0.00");

    private static final AppLogger LOG = new AppLogger("TestManager");
    /**
     * Group name that clearFirstVideoList filters out. The auto-mode branch of getCurrentVideo
     * compares the same text as a literal to give that group priority.
     */
    private static final String FIRST_VIDEO = "第一视频";
    /**
     * NUM_ONE_ZERO_ZERO_ZERO converts milliseconds to seconds for web timings. NUM_20000 is the 20
     * 000 ms upper bound for a valid web load or first-screen time.
     */
    private static final int NUM_ONE_ZERO_ZERO_ZERO = 1000;
    private static final int NUM100 = 100;
    /**
     * Created on first use inside the synchronized getInstance.
     */
    private static TestManager instance = null;
    private static final int NUM_MINUS_ONE = -1;
  private static final int INT_1 = -1;
    private static final int NUM_0 = 0;
    private static final int NUM_TWO = 2;
    private static final int NUM_10 = 10;
    private static final int NUM_20000 = 20000;
    private static final int NUM_FIVE = 5;
    private static final int NUM_TWTY = 20;
    private static final int NUM_THREE = 3;
    private static final int NUM_40 = 40;
    private static final int NUM_ONEFIVEZERO = 150;
    private static final int NUM_SIXTY = 60;
    private static final int NUM_1 = 1;
  /**
   * Flat list of every video from the last successful server response, including entries with an
   * empty URL. The checked flags mark the videos chosen for the current round.
   */
  private final List<VideoInfoNew> mVideoInfoList = new ArrayList<>();

    /**
     * Filled only by clearFirstVideoList. getCurrentVideo and playNextVideoWhenError draw random
     * picks from this list and the next one.
     */
    private final List<VideoInfoNew> mClearFirstVideoList = new ArrayList<>();
    private final List<VideoInfoNew> mClearFirstHwVideoList = new ArrayList<>();
    /**
     * Web items for the run. Access is guarded by this instance's monitor, and the list is
     * replaced either from the server (queryServerWebItems) or from the bundled raw resource
     * (initWebItems).
     */
    private final List<WebItem> items = new ArrayList<>();
    /**
     * Groups by video source in order of first appearance, with checked flags restored from
     * settings. getNewVideoList only appends, so every caller clears this list before rebuilding
     * it.
     */
    private final List<VideoGroupInfo> videoGroupList = new ArrayList<>();
    private static final int NUM_19 = 19;
    /**
     * Millisecond timestamp from generateTestId. It is the task id on every upload record and the
     * key for the history lookup in prepareUploadData.
     */
    private long testId;
    /**
     * 视频来源列表是否上锁
     */
    private boolean isVideoSourseLock;
    /**
     * Cursor for getCurrentVideo. Depending on the branch it indexes mVideoInfoList or
     * videoGroupList, and it is set back to 0 by reset and by getCurrentVideo(true).
     */
    private int mIndex;
    /**
     * 是否上锁
     */
    private boolean isLock;
    /**
     * When true, upload(Context) prepares upload data even in the first round.
     */
    private boolean singleTest;
    /**
     * 循环轮次
     */
    private int recyleCount;

    /**
     * 测试运行状态
     */
    private int testStatus;

    /**
     * When true, upload(Context) prepares upload data whatever the round.
     */
    private boolean isTerminal;
    private String gameCls;
    // 当前游戏App
    private Rule gameRule;
    /**
     * Last experience-score request built by upload(HistoryListResult).
     */
    private ExpRequest expRequest;
    private WifiPerInfo wifiPerInfo;

    /**
     * Box, network and location data for the run. setCollectorResults ignores updates while the
     * status is STATUS_TESTING, so one run keeps one snapshot.
     */
    private CollectorResults collectorResults;
    private List<SpeedTestServer> stServers;
    /**
     * Created lazily by addGameVpn and emptied by resetCount.
     */
    private List<GameVpn> vpns;
    /**
     * -1 means unset. It changes only through setVideoWebList, which accepts 1 or 2, and the value
     * 1 means a single random video per round in manual mode.
     */
    private static int videoListSize = -1;
    /**
     * -1 means unset, and getItems replaces it with 5 on first use. setVideoWebList accepts 1 to
     * 5.
     */
    private static int webListSize = -1;
    // 诊断测试结果
    private Map<String, Object> diagnosisResult;

    private TestManager() {
    }

    /**
     * Builds two filtered views of mVideoInfoList. The first leaves out the FIRST_VIDEO source,
     * the 4K source and entries with an empty URL. The second also leaves out the source listed in
     * the middle. Every entry must have a non-null video source, or equals throws. Both lists are
     * cleared and rebuilt on each call.
     */
    private void clearFirstVideoList() {
        mClearFirstVideoList.clear();
        mClearFirstHwVideoList.clear();
        for (VideoInfoNew vin : mVideoInfoList) {
            boolean videoSourse = !vin.getVideoSource().equals(FIRST_VIDEO)
                    && !vin.getVideoSource().equals("腾讯4K视频") && !StringUtil.isEmpty(vin.getUrl());
            if (videoSourse) {
                mClearFirstVideoList.add(vin);
            }
        }
        for (VideoInfoNew videoInfo : mVideoInfoList) {
            boolean isSource = !videoInfo.getVideoSource().equals(FIRST_VIDEO)
                    && !videoInfo.getVideoSource().equals("华为视频") && !videoInfo.getVideoSource()
                    .equals("腾讯4K视频") && !StringUtil.isEmpty(videoInfo.getUrl());
            if (isSource) {
                mClearFirstHwVideoList.add(videoInfo);
            }
        }
    }

    /**
     * Synchronized so that two threads making the first call cannot create two instances.
     */
    public static synchronized TestManager getInstance() {
        if (instance == null) {
            instance = new TestManager();
        }
        return instance;
    }

    /**
     * 按视频源分组，并恢复已保存的分组选中状态
     */
    private void getNewVideoList(final List<VideoInfoNew> videoInfoList) {
        // LinkedHashMap keeps groups in the order each source first appears. Sources A, B, A give
        // group A with two videos followed by group B with one.
        Map<String, List<VideoInfoNew>> mMap = new LinkedHashMap<>();
        for (VideoInfoNew videoInfo : videoInfoList) {
            String key = videoInfo.getVideoSource();
            // Entries with an empty URL are skipped, so each group holds only playable videos and
            // a source whose URLs are all empty never becomes a group.
            if (TextUtils.isEmpty(videoInfo.getUrl())) {
                continue;
            }
            if (mMap.containsKey(key)) {
                mMap.get(key).add(videoInfo);
            } else {
                List<VideoInfoNew> tmpList = new LinkedList<>();
                tmpList.add(videoInfo);
                mMap.put(key, tmpList);
            }
        }

        for (Map.Entry<String, List<VideoInfoNew>> entry : mMap.entrySet()) {
            VideoGroupInfo videoGroupInfo = new VideoGroupInfo();
            videoGroupInfo.setGroupName(entry.getKey());
            videoGroupInfo.setVideoItem(entry.getValue());
            videoGroupList.add(videoGroupInfo);
        }
        // Each current group takes the checked flag of the saved group with the same name. Groups
        // not in the saved JSON keep VideoGroupInfo's default flag.
        if (!StringUtil.isEmpty(SettingManager.getInstance().getVideoGroupsJson())
                && !ListUtils.isEmpty(videoGroupList)) {
            List<VideoGroupInfo> videoGroupInfoList = GsonProvider.getGson()
                    .fromJson(SettingManager.getInstance().getVideoGroupsJson(),
                            new TypeToken<List<VideoGroupInfo>>() {}.getType());
            for (int i = 0; i < videoGroupList.size(); i++) {
                for (int j = 0; j < videoGroupInfoList.size(); j++) {
                    if (videoGroupList.get(i).getGroupName()
                            .equals(videoGroupInfoList.get(j).getGroupName())) {
                        videoGroupList.get(i).setChecked(videoGroupInfoList.get(j).isChecked());
                    }
                }
            }
        }
        // Resaving drops saved groups that no longer exist. clearFirstVideoList then rebuilds the
        // filtered lists from mVideoInfoList, not from the argument.
        saveVideoGroups(videoGroupList);
        clearFirstVideoList();
    }

    private String getValue(long value) {
        // Converts milliseconds to seconds while keeping the -1 sentinel: 1500 becomes "1.5", 250
        // becomes "0.25" and -1 stays "-1".
        return value == NUM_MINUS_ONE ? String.valueOf(NUM_MINUS_ONE) : String.valueOf(value / 1000f);
    }

    /**
     * 初始化测试时获取服务器上的视频列表
     */
    private void queryServerVideo(final HttpCallback callBack) {
        HttpClient.get("/mobileInfo/getVideoList", null, VideoResp.class,
                new HttpCallback<VideoResp>() {
                    @Override
                    public void call(VideoResp webItemsResp) {
                        // Only a non-empty list is accepted. Otherwise the callback receives
                        // fail(null) and the current lists stay untouched.
                        if (webItemsResp.getData() != null && webItemsResp.getData().size() > 0) {
                            SettingManager.getInstance().setRefreshTime(
                                    webItemsResp.getRefreshTime());
                            SettingManager.getInstance().setTimeInterval(
                                    webItemsResp.getTimeInterval());
                            for (VideoInfoNew bean : webItemsResp.getData()) {
                                // Entries with this source skip the name and source conversion
                                // below but still go into mVideoInfoList, because all of getData
                                // is added later.
                                if (bean.getVideoSource().equals("华为视频")) {
                                    continue;
                                }
                                if (bean.getName() != null && !StringUtil.isEmpty(bean
                                        .getName())) {
                                    try {
                                        // Converted in place. If conversion fails, the original
                                        // text is kept and only a log line is written.
                                        bean.setName(ByteStringConverter.convert(bean.getName()));
                                    } catch (UnsupportedEncodingException e) {
                                        LOG.error("UnsupportedEncodingException:%s", e.toString());
                                    }
                                }
                                if (bean.getVideoSource() != null && !StringUtil.isEmpty(bean
                                        .getVideoSource())) {
                                    try {
                                        bean.setVideoSource(ByteStringConverter.convert(bean
                                                .getVideoSource()));
                                    } catch (UnsupportedEncodingException e) {
                                        LOG.info("UnsupportedEncodingException %s",
                                                webItemsResp.getData());
                                    }
                                }
                            }

                            // The callback runs before mVideoInfoList is replaced, so code inside
                            // it still sees the previous list.
                            if (callBack != null) {
                                callBack.call(webItemsResp);
                            }
                            LOG.info("VIDEO LIST JSON===%s",
                                    GsonProvider.getGson().toJson(webItemsResp.getData()));
                            // Both lists are cleared before the rebuild because getNewVideoList
                            // appends to videoGroupList. Without this, groups would be duplicated
                            // on every refresh.
                            mVideoInfoList.clear();
                            videoGroupList.clear();
                            mVideoInfoList.addAll(webItemsResp.getData());
                            LOG.info("VIDEO LIST JSON===%s", mVideoInfoList.size());
                            getNewVideoList(mVideoInfoList);
                        } else {
                            if (callBack != null) {
                                callBack.fail(null);
                            }
                            LOG.error("load video list fail:%s", webItemsResp.getMsg());
                        }
                    }

                    @Override
                    public void fail(HttpFail httpFail) {
                        if (callBack != null) {
                            callBack.fail(null);
                        }
                        LOG.error("load video list error:%s", httpFail.getMsg());
                    }
                });
    }

    /**
     * Picks one random video from each checked group and marks it, plus every entry of
     * mVideoInfoList with the same URL. isLock makes this happen once per round, so repeated
     * getCurrentVideo calls keep the same picks until reset or getCurrentVideo(true) clears the
     * lock. Groups are never empty, since getNewVideoList creates a group only when adding a
     * video, so the random bound is positive.
     */
    private void setCheckVideo() {
        if (!isLock) {
            isLock = true;
            for (VideoInfoNew videoInfo : mVideoInfoList) {
                videoInfo.setChecked(false);
            }
            for (int i = 0; i < videoGroupList.size(); i++) {
                if (videoGroupList.get(i).isChecked()) {
                    int index = new Random()
                            .nextInt(videoGroupList.get(i).getVideoItem().size());
                    videoGroupList.get(i).getVideoItem().get(index).setChecked(true);
                    for (int j = 0; j < mVideoInfoList.size(); j++) {
                        if (videoGroupList.get(i).getVideoItem().get(index).getUrl()
                                .equals(mVideoInfoList.get(j).getUrl())) {
                            mVideoInfoList.get(j).setChecked(true);
                        }
                    }
                }
            }
        }
    }

    public static void setVideoWebList(int videoListSize, int webListSize) {
        // Both values are checked before either is stored. A call with (2, 7) shows the second
        // toast and leaves videoListSize unchanged too.
        if (videoListSize < 1 || videoListSize > 2) {
            ToastUtil.show(SpeedProApp.getContext(), "请输入1或者2");
            return;
        }
        if (webListSize < 1 || webListSize > 5) {
            ToastUtil.show(SpeedProApp.getContext(), "请输入1-5之间的数字");
            return;
        }
        TestManager.videoListSize = videoListSize;
        TestManager.webListSize = webListSize;
    }

    /**
     * Reads the history entry for the current test id, converts its speed, video, web and
     * short-video results, and adds experience scores, Wi-Fi data, phone details and box
     * information. The finished record goes to DataManager.setData. upload(Context) calls this
     * after addHistoryResult so that the lookup finds this round.
     */
    private void prepareUploadData(final CollectorResults collectorResults, final Context context) {
        HistoryListResult result = HistoryManager.getInstance()
                .getHisByTestId(getInstance().getTestId());
        MoblileTestResultVo data = new MoblileTestResultVo();
        writeSpeedTestResults(result.getSpeedList(), data);
        writeVideoTestResults(result.getVideoList(), data);
        writeWebTestResults(result.getWebList(), data);
        writeDyVideoTestResults(result.getDyResults(), data);

        data.setTaskId(getInstance().getTestId());
        MoblileTestResultVo.ExpResult exp = new MoblileTestResultVo.ExpResult();
        exp.setExperienceScore(result.getSingleExperLevels());
        // The complex level is appended after the single levels, so it is the last score in the
        // list.
        exp.getExperienceScore().add(result.getComplexExperLevel());

        data.setExpResult(exp);

        data.setWifi(WifiInfoManager.getInstance().getWifiResult());
        MoblileTestResultVo.PhoneInfo phoneInfo = new MoblileTestResultVo.PhoneInfo();
        phoneInfo.setPhoneType(PhoneInfoUtil.getPhoneType());
        phoneInfo.setPhoneFirm(PhoneInfoUtil.getPhoneFirm());
        phoneInfo.setSystemVersion(PhoneInfoUtil.getSystemVersion());
        phoneInfo.setPhoneRom(PhoneInfoUtil.getPhoneRom(context));
        phoneInfo.setPhoneRam(RamUtil.getRam(context));
        phoneInfo.setResolution(PhoneInfoUtil.getResolution(context));
        phoneInfo.setProcessor(PhoneInfoUtil.getProcessor());
        // Collection time in epoch milliseconds, as a string.
        phoneInfo.setCollectTime(String.valueOf(new Date().getTime()));
        data.setPhoneInfo(phoneInfo);
        writeCollectorResults(collectorResults, data.getBoxInfo());
      DataManager.getInstance().setData(data);
    }

    private void writeCollectorResults(CollectorResults collectorResults,
            MoblileTestResultVo.Box boxInfo) {
        // A null collector leaves the box section unset.
        if (collectorResults != null) {
            boxInfo.setBoxId(collectorResults.getBoxids());
            writeCollectorResultsTemp(collectorResults, boxInfo);
            String method = "LTE";
            // Network type 1 maps to WIFI, 2 to ENTHERNET with the BSSIDs blanked, and any other
            // value to LTE.
            if (collectorResults.getNetworktypes() == 1) {
                method = "WIFI";
            } else if (collectorResults.getNetworktypes() == 2) {
                method = "ENTHERNET";
                boxInfo.setBssIds("");
            }
            boxInfo.setAccessMethod(method);
            boxInfo.setOperator(collectorResults.getIsp());
            boxInfo.setImei(SettingManager.getInstance().getImei());
            // Any bandwidth text containing "G" collapses to "1024M", so "1G" and "2G" both report
            // "1024M", while "500M" passes through unchanged.
            boxInfo.setBroadbandPackage(collectorResults.getBandwidths().contains("G") ? "1024M"
                    : collectorResults.getBandwidths());
            boxInfo.setUserName(SettingManager.getInstance().getUserName());
        }
    }

    private void writeCollectorResultsTemp(CollectorResults collectorResults,
            MoblileTestResultVo.Box boxInfo) {
        // The collector must carry a non-null location.
        AbsLocation location = collectorResults.getLocation();
        boxInfo.setProvince(location.getProvince());
        boxInfo.setCity(location.getCity());
        boxInfo.setIsPosition(collectorResults.getIsPosition());
    }

    /**
     * Builds one entry per short-video result. The play time is derived as total time minus
     * initial buffering minus stall time, for example 30000 - 800 - 1200 = 28000, and it is
     * written back into the result object before being copied.
     */
    private void writeDyVideoTestResults(DyVideoTestResults results,
            MoblileTestResultVo data) {
        if (results != null) {
            data.setDyVideo(new MoblileTestResultVo.DyVideoTest());
            List<VideoTestResults> resultses = results.getResults();
            for (VideoTestResults videoTestResults : resultses) {
                MoblileTestResultVo.DyVideo test = new MoblileTestResultVo.DyVideo();
                test.setUrl(videoTestResults.getVideoName());
                // When the type equals the first literal the entry becomes "dy", and any other
                // non-empty type becomes "ks". An empty type leaves the video type unset.
                if (!TextUtils.isEmpty(videoTestResults.getShortVideoType())) {
                    if (videoTestResults.getShortVideoType().equals("抖音")) {
                        test.setVideoType("dy");
                    } else {
                        test.setVideoType("ks");
                    }
                }
                test.setFirstBufferTime(getValue(videoTestResults.getInitialBufferTime()));
                test.setVideoStallingNumber(videoTestResults.getBufferTimes());
                test.setVideoStallingRatio(videoTestResults.getBufferRate());
                test.setTestId(videoTestResults.getTestId());
                test.setTaskId(getInstance().getTestId());
                test.setTimeLong(videoTestResults.getTimeLong());
                test.setTotalStallingDuration(String.valueOf(videoTestResults.getBufferTime()));
                test.setPeakVideoDownloadSpeed(videoTestResults.getDownloadSpeedMax());
                test.setAverageDownloadSpeed(videoTestResults.getDownloadSpeedAvg());
                test.setFirstBufferDownloadSpeed(videoTestResults.getPreparedDownloadSpeed());
                test.setDownloadTaffic(String.valueOf(videoTestResults.getVideoTestRxTraffic()
                ));
                test.setVideoMos(String.valueOf(videoTestResults.getCurrentScore()));
                if (videoTestResults.getMediaInput() != null) {
                    // Written as width, then "xx", then height, for example "1920xx1080".
                    test.setVideoResolution(
                            videoTestResults.getMediaInput().getMediaWidthResolution()
                                    + "xx" + videoTestResults.getMediaInput()
                                    .getMediaHeightResolution());
                }
                videoTestResults.setPlayTime((int) (videoTestResults
                        .getTimeLong() - videoTestResults.getInitialBufferTime()
                        - videoTestResults.getBufferTime()));
                test.setVideoPlayTime(String.valueOf(videoTestResults.getPlayTime()));
                test.setVideoDuration(String.valueOf(videoTestResults.getDuration()));
                test.setIpAddress(videoTestResults.getIp());
                test.setVideoFormat("MP4");
                data.getDyVideo().getList().add(test);
            }
            data.getDyVideo().setSuccessRatio(results.getSuccessRatio());
            data.getDyVideo().setMinimumMos(results.getMinimumMos());
        }
    }

    private void writeSpeedTestResults(List<SpeedTestResults> resultses,
            MoblileTestResultVo data) {
        // A null list leaves speed unset. Within the list, a missing down or up average is
        // replaced by SpeedFormatUtil.formatSpeed(1) instead of a measured value.
        if (resultses != null) {
            data.setSpeed(new ArrayList<MoblileTestResultVo.SpeedTest>());
            for (int i = 0; i < resultses.size(); i++) {
                MoblileTestResultVo.SpeedTest test =
                        new MoblileTestResultVo.SpeedTest();
                test.setTestId(resultses.get(i).getTestId());
                test.setDownloadSpeed(resultses.get(i).getDownAverage() == null ? SpeedFormatUtil
                        .formatSpeed(NUM_1) : String.valueOf(resultses.get(i)
                        .getDownAverage().getSpeed()));
                SpeedTestResult upAverage = resultses.get(i).getUpAverage();
                test.setUpSpeed(upAverage == null ? SpeedFormatUtil.formatSpeed(NUM_1) :
                        String.valueOf(upAverage.getSpeed()));
                test.setTaskId(getInstance().getTestId());
                data.getSpeed().add(test);
            }
        }
    }

    private void writeVideoTestResults(List<VideoTestResults> resultses,
            MoblileTestResultVo data) {
        // Unlike the short-video path, play time and resolution are filled only when media input
        // exists. The format comes from the result's own video type.
        if (resultses != null) {
            data.setOtt(new ArrayList<MoblileTestResultVo.VideoTest>());
            for (VideoTestResults videoTestResults : resultses) {
                MoblileTestResultVo.VideoTest test = new MoblileTestResultVo.VideoTest();
                test.setUrl(videoTestResults.getVideoName());
                test.setFirstBufferTime(getValue(videoTestResults.getInitialBufferTime()));
                test.setVideoStallingNumber(videoTestResults.getBufferTimes());
                test.setVideoStallingRatio(videoTestResults.getBufferRate());
                test.setTestId(videoTestResults.getTestId());
                test.setTaskId(getInstance().getTestId());
                test.setTimeLong(videoTestResults.getTimeLong());
                test.setTotalStallingDuration(String.valueOf(videoTestResults.getBufferTime()));
                test.setPeakVideoDownloadSpeed(videoTestResults.getDownloadSpeedMax());
                test.setAverageDownloadSpeed(videoTestResults.getDownloadSpeedAvg());
                test.setFirstBufferDownloadSpeed(videoTestResults.getPreparedDownloadSpeed());
                test.setDownloadTaffic(String.valueOf(videoTestResults.getVideoTestRxTraffic
                        ()));
                test.setVideoMos(String.valueOf(videoTestResults.getCurrentScore()));
                if (videoTestResults.getMediaInput() != null) {
                    videoTestResults.setPlayTime((int) (videoTestResults
                            .getTimeLong() - videoTestResults.getInitialBufferTime()
                            - videoTestResults.getBufferTime()));
                    test.setVideoPlayTime(String.valueOf(videoTestResults.getPlayTime()));
                    test.setVideoResolution(
                            videoTestResults.getMediaInput().getMediaWidthResolution() + "xx"
                                    + videoTestResults.getMediaInput()
                                    .getMediaHeightResolution());
                }
                test.setVideoDuration(String.valueOf(videoTestResults.getDuration()));
                test.setIpAddress(videoTestResults.getIp());
                test.setVideoFormat(videoTestResults.getVideoType());
                test.setVideoMos(String.valueOf(videoTestResults.getCurrentScore()));
                data.getOtt().add(test);
            }
        }
    }

    /**
     * Flattens every URL result of every web run into one list and converts the times from
     * milliseconds to seconds. A URL counts as a success only when both its loading and
     * first-screen times lie in [0, 20000]; response time is not checked.
     */
    private void writeWebTestResults(List<WebTestResults> resultses, MoblileTestResultVo data) {
        if (resultses != null) {
            data.setWeb(new ArrayList<MoblileTestResultVo.WebTest>());
            float fail = NUM_0;
            float all = NUM_0;
            for (int i = 0; i < resultses.size(); i++) {
                for (int j = 0; j < resultses.get(i).getUrlTestResList().size(); j++) {
                    all++;
                    MoblileTestResultVo.WebTest test = new MoblileTestResultVo.WebTest();
                    test.setSite(resultses.get(i).getUrlTestResList().get(j).getUrl());
                    test.setTestId(resultses.get(i).getUrlTestResList().get(j).getTestId());
                    test.setPageResponseTime(resultses.get(i).getUrlTestResList().get(j)
                            .getResponseTime() / (float) NUM_ONE_ZERO_ZERO_ZERO);
                    test.setFullLoadTime(resultses.get(i).getUrlTestResList().get(j)
                            .getLoadingTime() / (float) NUM_ONE_ZERO_ZERO_ZERO);
                    test.setFirstScreenDisplayTime(resultses.get(i).getUrlTestResList().get(j)
                            .getFirstScreen() / (float) NUM_ONE_ZERO_ZERO_ZERO);
                    test.setTaskId(getInstance().getTestId());
                    if (resultses.get(i).getUrlTestResList().get(j)
                            .getLoadingTime() >= NUM_0
                            && resultses.get(i).getUrlTestResList().get(j)
                            .getFirstScreen() >= NUM_0
                            && resultses.get(i).getUrlTestResList().get(j)
                            .getFirstScreen() <= NUM_20000
                            && resultses.get(i).getUrlTestResList().get(j)
                            .getLoadingTime() <= NUM_20000) {
                        test.setState("Success");
                    } else {
                        test.setState("Failed");
                        fail++;
                    }
                    data.getWeb().add(test);
                }
            }
            // Failure rate as a percentage: 3 failures out of 8 URLs give 37.5, shown as "37.50%".
            // With no URLs the rate is "0.00%".
            data.setWebFailureRate(NUMBER_FORMAT.format(all > NUM_0 ? fail / all * (float) NUM100 : NUM_0) + "%");
        }
    }

    public void addGameVpn(GameVpn vpn) {
        if (vpns == null) {
            vpns = new ArrayList<>();
        }
        vpns.add(vpn);
    }

    /**
     * Starts a load only when the list is empty. Because initWebItems fills the list on a
     * background thread, it can still be empty right after this returns, and another call made
     * before loading ends starts a second load.
     */
    public synchronized void checkWebItems(Context context) {
        if (items.size() == 0) {
            initWebItems(context);
        }
    }

    /**
     * Removes every entry with this URL, using equals on each entry's URL, then rebuilds the
     * groups. The rebuild resaves them and refreshes the filtered lists, and group checked flags
     * come back from settings.
     */
    public void clearErrorVideo(String url) {
        for (Iterator i = mVideoInfoList.iterator(); i.hasNext(); ) {
            VideoInfoNew videoInfo = (VideoInfoNew) i.next();
            if (videoInfo.getUrl().equals(url)) {
                i.remove();
            }
        }
        videoGroupList.clear();
        getNewVideoList(mVideoInfoList);
    }

    public void generateTestId() {
        // Two calls within the same millisecond produce the same id.
        testId = System.currentTimeMillis();
    }

    public int getCheckedVideo() {
        // Counts the checked videos. An empty list gives 0, and a non-empty list with nothing
        // checked reports the default of 2.
        if (mVideoInfoList == null || mVideoInfoList.size() == NUM_0) {
            return NUM_0;
        }
        int checked = NUM_0;
        for (VideoInfoNew videoInfo : mVideoInfoList) {
            checked += videoInfo.isChecked() ? 1 : 0;
        }
        if (checked <= NUM_0) {
            SettingManager.getInstance().isAutoMode();
            checked = NUM_TWO;
        }
        return checked;
    }

    public CollectorResults getCollectorResults() {
        return collectorResults;
    }

    /**
     * Returns the next video for the current round, or null when the round has no more. Passing
     * isFirst starts a new round by resetting the cursor and both locks. Checked videos (manual or
     * from setCheckVideo) take priority; otherwise the choice depends on manual or auto mode and
     * on videoListSize.
     */
    public VideoInfoNew getCurrentVideo(boolean isFirst) {
        if (isFirst) {
            isLock = false;
            isVideoSourseLock = false;
            mIndex = NUM_0;
        }
        // An empty list returns before any selection, so the locks stay as they are.
        if (mVideoInfoList.size() == NUM_0) {
            return null;
        }
        setCheckVideo();   //随机选中视频
        boolean selected = false;
        for (VideoInfoNew v : mVideoInfoList) {
            selected |= v.isChecked();
        }
        //用户手动选择视频 测试
        if (selected) {
            // The post-increment leaves mIndex one past the returned element, so the next call
            // resumes after it. With checked entries at 1 and 4, the calls return index 1 (mIndex
            // 2), then 4 (mIndex 5), then null.
            while (mIndex++ < mVideoInfoList.size()) {
                VideoInfoNew video = mVideoInfoList.get(mIndex - 1);
                if (video.isChecked()) {
                    return video;
                }
            }
        } else {
            // In manual single-video mode, mIndex > 0 means the one pick of this round has already
            // been made.
            if (videoListSize == NUM_1 && !SettingManager.getInstance().isAutoMode() && mIndex > NUM_0) {
                return null;
            } else {
                if (!SettingManager.getInstance().isAutoMode()) {
                    if( videoListSize == NUM_1){
                        mIndex++ ;
                        Random rand = new Random();
                        // mClearFirstVideoList must be non-empty, since Random.nextInt needs a
                        // positive bound. Its entries already have non-empty URLs.
                        int mRandNum = rand.nextInt(mClearFirstVideoList.size());
                        if (!TextUtils.isEmpty(mClearFirstVideoList.get(mRandNum).getUrl())) {
                            return mClearFirstVideoList.get(mRandNum) ;
                        }
                    }
                    else{
                        // Each call skips groups without the two preferred names and returns one
                        // random video from the next preferred group. Groups [X, P1, Y, P2] yield
                        // a pick from P1 (mIndex 2), then from P2 (mIndex 4), then null.
                        while (mIndex++ < videoGroupList.size()) {
                            VideoGroupInfo videoGroupInfo = videoGroupList.get(mIndex - 1);
                            if (videoGroupInfo.getGroupName().equals("华为视频") ||
                                videoGroupInfo.getGroupName().equals("腾讯视频")) {
                                //优先华为和腾讯视频源（随机取一个）
                                Random rand = new Random();
                                int mRandNum = rand.nextInt(videoGroupInfo.getVideoItem().size());
                                VideoInfoNew video = videoGroupInfo.getVideoItem().get(mRandNum);
                                return video;
                            } else {
                                continue;
                            }
                        }
                    }
                } else {
                    //优先第一视频源和华为视频源，否则从其余视频中随机取一个
                    while (mIndex++ < videoGroupList.size()) {
                        // Preferred groups always give a random member. The first other group
                        // reached instead gives one random pick from mClearFirstHwVideoList and
                        // sets isVideoSourseLock, so later non-preferred groups are skipped for
                        // the rest of the round.
                        VideoGroupInfo videoGroupInfo = videoGroupList.get(mIndex - 1);
                        if (videoGroupInfo.getGroupName().equals("华为视频") ||
                            videoGroupInfo.getGroupName().equals("第一视频")) {
                            Random rand = new Random();
                            int mRandNum = rand.nextInt(videoGroupInfo.getVideoItem().size());
                            VideoInfoNew video = videoGroupInfo.getVideoItem().get(mRandNum);
                            return video;
                        } else {
                            if (isVideoSourseLock ||
                                    ListUtils.isEmpty(mClearFirstHwVideoList) ||
                                    mClearFirstHwVideoList.size() <= 0) {
                                continue;
                            }
                            isVideoSourseLock = true;
                            Random rand = new Random();
                            int mRandNum = rand.nextInt(mClearFirstHwVideoList.size());
                            VideoInfoNew video = mClearFirstHwVideoList.get(mRandNum);
                            return video;
                        }
                    }
                }
            }
        }
        return null;
    }

    public Map<String, Object> getDiagnosisResult() {
        return diagnosisResult;
    }

    public ExpRequest getExpRequest() {
        return expRequest;
    }

    public String getGameCls() {
        return gameCls;
    }

    public Intent getGameIntent(Context context) {
        // Returns null when no rule is set, when the package has no launch intent, or when that
        // intent resolves to no activity.
        if (gameRule == null) {
            return null;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(gameRule.packageName);
        if (intent != null) {
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                intent = null;
            }
        }
        return intent;
    }

    public Rule getGameRule() {
        return gameRule;
    }

    public synchronized List<WebItem> getItems() {
        List<WebItem> checkeds = null;
        // Any checked items take priority and are returned in list order. The mode-based selection
        // below applies only when none is checked.
        for (WebItem item : items) {
            if (item.isChecked()) {
                if (checkeds == null) {
                    checkeds = new ArrayList<>();
                }
                checkeds.add(item);
            }
        }
        if (checkeds != null) {
            return checkeds;
        }
        if (!SettingManager.getInstance().isAutoMode()) {
            List<WebItem> webItems = new ArrayList<>();
            // An unset size (-1) becomes 5, and that value is written to the static field, so
            // later calls also use 5. If items holds fewer entries, all of them are used.
            if (webListSize == NUM_MINUS_ONE) {
                webListSize = NUM_FIVE;
            }
            for (int i = NUM_0; i < webListSize && i < items.size(); i++) {
                webItems.add(items.get(i));
            }
            return webItems;
        } else {
            List<WebItem> webItems = new ArrayList<>();
            // Auto mode splits the list by round: round 1 takes the first part and other rounds
            // take the rest, up to index 40. For 30 items, round 1 gets 0-14 and others get 15-29;
            // for 50 items, round 1 gets 0-18 and others get 19-39.
            int start = items.size() > NUM_40 ? NUM_19 : items.size() / NUM_TWO;
            if (recyleCount == NUM_1) {
                for (int i = NUM_0; i < start; i++) {
                    webItems.add(items.get(i));
                }
            } else {
                for (int i = start, end = items.size() > NUM_40 ? NUM_40 : items.size(); i < end;
                        i++) {
                    webItems.add(items.get(i));
                }
            }
            return webItems;
        }
    }

    public GameVpn getLastGameVpn() {
        // Null when no VPN has been added since creation or the last resetCount.
        return vpns == null || vpns.size() == 0 ? null : vpns.get(vpns.size() - 1);
    }

    public Properties getProperties() {
        // Reads the asset on every call. If the asset cannot be read, the failure is logged and
        // the Properties holds whatever was loaded before it, which is nothing if opening failed.
        Properties prop = new Properties();
        try (InputStream is = SpeedProApp.getContext().getAssets().open("prop.properties")) {
            prop.load(is);
        } catch (IOException e) {
            LOG.info("props load fail");
        }
        return prop;
    }

    public int getRecyleCount() {
        return recyleCount;
    }

    public List<SpeedTestServer> getServer() {
        return stServers;
    }

    public long getTestId() {
        return testId;
    }

    public List<GameVpn> getVpns() {
        return vpns;
    }

    public WifiPerInfo getWifiPerInfo() {
        return wifiPerInfo;
    }

    public void initTokenObs() {
        HttpClient.get("/mobileInfo/getStaticVal", null, TokenObsResp.class,
                new HttpCallback<TokenObsResp>() {
                    @Override
                    public void call(TokenObsResp resp) {
                        // A non-null response must also carry non-null data, since the token is
                        // read from it directly.
                        if (resp == null) {
                            LOG.error("get TokenInfo list fail:");
                            return;
                        } else {
                            SettingManager.getInstance().setToken(resp.getData().getToken());
                        }
                    }

                    @Override
                    public void fail(HttpFail fail) {
                        LOG.error("get tokenobs fail");
                    }
                });
    }

    public void initVideoItems(final HttpCallback callBack) {
        // Without a callback the lists are emptied at once, so readers see no videos until the
        // response arrives. With a callback the old list stays until a successful response
        // replaces it.
        if (callBack == null) {
            mVideoInfoList.clear();
            videoGroupList.clear();
        }
        queryServerVideo(callBack);
        // Also refreshes the short-video source list, with a callback that does nothing.
        DyVideoSourceManager.getInstance().queryDyVideoList(new ActionCall() {
            @Override
            public void call() {
            }
        });
    }

    public synchronized void initWebItems(final Context context) {
        // Clearing before the thread starts makes checkWebItems see an empty list until loading
        // ends. The clear inside the lock drops anything another fill added meanwhile, so the
        // merge starts from an empty list.
        items.clear();
        new Thread(() -> {
            InputStream is = null;
            try {
                is = context.getResources().openRawResource(R.raw.weblistinfo);
                final String json = StreamUtil.readStream(is);
                final List<WebItem> webItems = GsonProvider.getGson()
                        .fromJson(json, new TypeToken<List<WebItem>>() {
                        }.getType());
                synchronized (TestManager.this) {
                    items.clear();
                    checkLocalWebs(webItems);
                }
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        LOG.error("load webitems list error:%s", e.toString());
                    }
                }
            }
        }).start();
    }

    public boolean isSingleTest() {
        return singleTest;
    }

    public boolean isTerminaling() {
        return testStatus == STATUS_TERMINALING;
    }

    public boolean isTesting() {
        return testStatus == STATUS_TESTING;
    }

    public VideoInfoNew playNextVideoWhenError(String url) {
        // Makes as many random draws as the list has entries and returns the first entry whose URL
        // differs from the failing one. It returns null for an empty list or when every draw hits
        // that URL, for example a one-entry list holding the same URL.
        for (int i = NUM_0; i < mClearFirstVideoList.size(); i++) {
            Random rand = new Random();
            int mRandNum = rand.nextInt(mClearFirstVideoList.size());
            if (!TextUtils.isEmpty(mClearFirstVideoList.get(mRandNum).getUrl()) && !url.equals(
                    mClearFirstVideoList.get(mRandNum).getUrl())) {
                return mClearFirstVideoList.get(mRandNum);
            }

        }
        return null;
    }

    private boolean checkCollector(CollectorResults collectorResults1) {
        // Because && binds tighter than ||, this rejects a null collector, or a Wi-Fi collector
        // (type 1) whose bandwidth value is zero or less.
        if (collectorResults1 == null || collectorResults1.getNetworktypes() == NUM_1 && collectorResults1.getBandFloatValue() <= NUM_0) {
            LOG.info("collectorResults ===========%s ",
                    GsonProvider.getGson().toJson(collectorResults1));
            return false;
        }
        // A missing box id is filled from settings, generating and storing one first if none is
        // saved, so later tests reuse the same generated id.
        if (StringUtil.isEmpty(collectorResults1.getBoxids())) {
            if (StringUtil.isEmpty(SettingManager.getInstance().getBoxIds())) {
              SettingManager.getInstance().setBoxIds(ListUtils.generateBoxId());
            }
            collectorResults1.setBoxids(SettingManager.getInstance().getBoxIds());
        }
        return true;
    }

    public void queryServerWebItems(final Context context) {
        HttpClient.get("/mobileInfo/getWebList", null, WebItemsResp.class,
                new HttpCallback<WebItemsResp>() {

                    @Override
                    public void call(WebItemsResp webItemsResp) {
                        // Responses arriving while a test runs are ignored, so the item list
                        // cannot change in the middle of a run.
                        if (TestRunner.getInstance().isRunning()) {
                            return;
                        }

                        // An empty server list falls back to the bundled list loaded by
                        // initWebItems.
                        if (webItemsResp.getData() == null || webItemsResp.getData().size() <= NUM_0) {
                            initWebItems(context);
                            LOG.error("load webitems list fail:%s", webItemsResp.getMsg());
                            return;
                        }
                        synchronized (TestManager.this) {
                            items.clear();
                            // A response without a version uses the server list as sent.
                            // With the same version and a cached list, the cache is used. Otherwise
                            // the new version is stored (a missing or non-numeric version is only
                            // logged) and the server names are converted.
                          List<WebItem> localItems;
                            // The stored integer version is compared as text, so a stored 3
                            // matches a response version of "3". In that case the cached list is
                            // deserialized from the settings JSON and the server data is not used.
                            if (String.valueOf(SettingManager.getInstance().getWebVersion()).equals(webItemsResp.getVersion()) && !StringUtil.isEmpty(SettingManager.getInstance().getWebListJson())) {
                                localItems = GsonProvider.getGson()
                                        .fromJson(SettingManager.getInstance().getWebListJson(),
                                                new TypeToken<List<WebItem>>() {}.getType());
                                items.addAll(localItems);
                            } else {
                                try {
                                    SettingManager.getInstance()
                                            .setWebVersion(Integer.parseInt(webItemsResp.getVersion()));
                                } catch (NumberFormatException e) {
                                    LOG.error("web version parse error");
                                }
                                LOG.info("webitems JSON===%s ",
                                        GsonProvider.getGson().toJson(webItemsResp.getData()));
                                // Names are converted in place before the items are added. If
                                // conversion fails, the raw name is kept.
                                for (WebItem webItem : webItemsResp.getData()) {
                                    try {
                                        webItem.setName(
                                                ByteStringConverter.convert(webItem.getName()));
                                    } catch (UnsupportedEncodingException e) {
                                        LOG.error(e.getMessage());
                                    }
                                }
                                items.addAll(webItemsResp.getData());
                            }

                        }
                    }

                    @Override
                    public void fail(HttpFail httpFail) {
                        // A request failure also falls back to the bundled list.
                        initWebItems(context);
                        LOG.error("load webitems list error:%s", httpFail.getMsg());
                    }
                });
    }

    /**
     * Resets per-round selection state and hands the round count to the short-video manager. A
     * status of -1 matches no status constant, so isTesting and isTerminaling both return false
     * afterwards.
     */
    public void reset() {
        isLock = false;
        isVideoSourseLock = false;
        mIndex = NUM_0;
        DyVideoSourceManager.getInstance().reset(recyleCount);
        testStatus = -1;
    }

    /**
     * Prepares a new test run: round 1, the VPN list emptied, status normal.
     */
    public void resetCount() {
        recyleCount = NUM_1;
        if (vpns != null) {
            vpns.clear();
        }
        testStatus = STATUS_NORMAL;
    }

    public void saveVideoGroups(List<VideoGroupInfo> videoGroupList) {
        // getNewVideoList reads the stored JSON to restore group checked flags.
        SettingManager.getInstance().setVideoGroupsJson(GsonProvider.getGson().toJson(videoGroupList));
    }

    public void setCollectorResults(CollectorResults collectorResults) {
        // Updates made while testing are dropped, so the snapshot used by upload stays the one
        // taken before the run.
        if (isTesting()) {
            return;
        }
        this.collectorResults = collectorResults;
    }

    public void setDiagnosisResult(Map<String, Object> diagnosisResult) {
        this.diagnosisResult = diagnosisResult;
    }

    public void setExpRequest(ExpRequest expRequest) {
        this.expRequest = expRequest;
    }

    public void setGameCls(String gameCls) {
        this.gameCls = gameCls;
    }

    public void setGameRule(Rule gameRule) {
        this.gameRule = gameRule;
    }

    public void setIsSingle(boolean isSingle) {
        this.singleTest = isSingle;
    }

    public void setIsTerminal(boolean isTerminal) {
        this.isTerminal = isTerminal;
    }

    public void setRecyleCount(int recyleCount) {
        this.recyleCount = recyleCount;
    }

    public void setServer(List<SpeedTestServer> stServers) {
        this.stServers = stServers;
    }

    public void setTestStatus(int status) {
        // No validation is done; callers pass one of the STATUS_ constants or -1.
        this.testStatus = status;
    }

    public void setWifiPerInfo(WifiPerInfo wifiPerInfo) {
        this.wifiPerInfo = wifiPerInfo;
    }

    private void checkLocalWebs(List<WebItem> webItemse) {

        if (!StringUtil.isEmpty(SettingManager.getInstance().getWebListJson())) {
            List<WebItem> localItems = GsonProvider.getGson()
                    .fromJson(SettingManager.getInstance().getWebListJson(),
                            new TypeToken<List<WebItem>>() {}.getType());
            // Merges the bundled list with the list cached in settings. The trailing run of
            // deletable cached items is added to the bundled list. If the sizes then differ, the
            // bundled list plus those items is used. If they match and every leading entry agrees
            // by URL and name, the cached list is used as it is, together with its state.
            int len = localItems.size() - 1;
            int count = NUM_0;
            // 从末尾起连续的可删除项追加到列表中
            for (int i = len; i >= NUM_0 && localItems.get(i).isDelable(); i--) {
                // Each insert goes before the items added earlier, which keeps the cached order.
                // For cached [a, b, x, y] with x and y deletable, y is appended first and x is
                // then inserted before it, giving [..., x, y].
                webItemse.add(webItemse.size() - count, localItems.get(i));
                count++;
            }
            // Continuing the example, a bundled [a, b] becomes [a, b, x, y]. The sizes match, a
            // and b agree, and so the cached list is used.
            if (webItemse.size() != localItems.size()) {
                items.addAll(webItemse);
            } else {
                for (int i = 0; i < (webItemse.size() - count); i++) {
                    if (!webItemse.get(i).getUrl().equals(localItems.get(i).getUrl()) || !webItemse.get(i).getName()
                            .equals(localItems.get(i).getName())) {
                        items.addAll(webItemse);
                        return;
                    }
                }
                items.addAll(localItems);
            }
        } else {
            items.addAll(webItemse);
        }
    }

    public void updateLocation(LocationBean bean) {
        // Has no effect until collector results have been set.
        if (collectorResults != null) {
            collectorResults.setLocation(bean);
        }
    }

    public void upload(HistoryListResult result) {
        // Nothing is built when there is no result or it has no single experience levels.
        if (result == null) {
            return;
        }
        if (result.getSingleExperLevels().size() == NUM_0) {
            return;
        }
        ExpRequest request = new ExpRequest();
        request.setTaskId(getInstance().getTestId());
        request.setExperienceScore(result.getSingleExperLevels());
        // The complex level is appended after the single levels, as in prepareUploadData.
        request.getExperienceScore().add(result.getComplexExperLevel());
        LOG.info("upload Exp json:%s", GsonProvider.getGson().toJson(request));
        // In local mode the request is only kept in memory, not passed to CommonShare.
        if (!SettingManager.getInstance().isLocalMode()) {
            CommonShare.getInstance().saveExperienceResult(getTestId(), request);
        }
        getInstance().setExpRequest(request);
    }

    public void uploadBoxInfo(Context context) {
        CollectorResults collectorResults1 = getCollectorResults();
        if (!checkCollector(collectorResults1)) {
            return;
        }
        // Builds the same phone and box record as prepareUploadData, without any test results.
        MoblileTestResultVo data = new MoblileTestResultVo();
        data.setTaskId(getInstance().getTestId());
        data.setWifi(WifiInfoManager.getInstance().getWifiResult());
        MoblileTestResultVo.PhoneInfo phoneInfo = new MoblileTestResultVo.PhoneInfo();
        phoneInfo.setPhoneType(PhoneInfoUtil.getPhoneType());
        phoneInfo.setPhoneFirm(PhoneInfoUtil.getPhoneFirm());
        phoneInfo.setSystemVersion(PhoneInfoUtil.getSystemVersion());
        phoneInfo.setPhoneRom(PhoneInfoUtil.getPhoneRom(context));
        phoneInfo.setPhoneRam(RamUtil.getRam(context));
        phoneInfo.setResolution(PhoneInfoUtil.getResolution(context));
        phoneInfo.setProcessor(PhoneInfoUtil.getProcessor());
        phoneInfo.setCollectTime(String.valueOf(new Date().getTime()));
        data.setPhoneInfo(phoneInfo);
        writeCollectorResults(collectorResults1, data.getBoxInfo());
        // Queries the short-video item only when none of the video, web or speed items is enabled.
        boolean isOpenTest = TestRunner.getInstance().isBizOpen("1video")
                || TestRunner.getInstance().isBizOpen("2web")
                || TestRunner.getInstance().isBizOpen("3speed");
        if (!isOpenTest) {
            TestRunner.getInstance().isBizOpen("5svideo");
        }
    }

    public void uploadThreeSpeedResult(Context context, ThreeSpeedResult threeSpeedResult) {
        // Produces one summary entry of type 1 followed by one entry of type 0 per room point,
        // then passes the record to DataManager.uploadData.
        MoblileTestResultVo data = new MoblileTestResultVo();
        MoblileTestResultVo.PhoneInfo phoneInfo = new MoblileTestResultVo.PhoneInfo();
        data.setTaskId(threeSpeedResult.getTaskId());
        data.setWifi(WifiInfoManager.getInstance().getWifiResult());
        phoneInfo.setPhoneType(PhoneInfoUtil.getPhoneType());
        phoneInfo.setPhoneFirm(PhoneInfoUtil.getPhoneFirm());
        phoneInfo.setSystemVersion(PhoneInfoUtil.getSystemVersion());
        phoneInfo.setPhoneRom(PhoneInfoUtil.getPhoneRom(context));
        phoneInfo.setPhoneRam(RamUtil.getRam(context));
        phoneInfo.setResolution(PhoneInfoUtil.getResolution(context));
        phoneInfo.setProcessor(PhoneInfoUtil.getProcessor());
        phoneInfo.setCollectTime(String.valueOf(new Date().getTime()));
        data.setPhoneInfo(phoneInfo);
        writeCollectorResults(threeSpeedResult.getCollectorResults(), data.getBoxInfo());
        data.permeate = new ArrayList<>();
        TsUpload uploadItem1 = new TsUpload();
        // Two-decimal text, so 93.456 becomes "93.46".
        uploadItem1.downloadSpeed = String.format("%.2f", threeSpeedResult.getDownSpeed());
        uploadItem1.upSpeed = String.format("%.2f", threeSpeedResult.getUpSpeed());
        uploadItem1.videoSpeed = String.format("%.2f", threeSpeedResult.getVideoSpeed());
        uploadItem1.permeateSpeed = String.format("%.2f", threeSpeedResult.getPermeateSpeed());
        uploadItem1.score = threeSpeedResult.getScore();
        // The summary entry carries the stability factor, while point entries below carry each
        // point's score in the same field.
        uploadItem1.stab = threeSpeedResult.getStaFactor();
        uploadItem1.taskId = threeSpeedResult.getTaskId();
        uploadItem1.flashTime = threeSpeedResult.getMaxAround();
        uploadItem1.type = 1;
        uploadItem1.name = threeSpeedResult.getName();
        data.permeate.add(uploadItem1);

        for (RoomPoint point : threeSpeedResult.getPoints()) {
            TsUpload uploadItem = new TsUpload();
            uploadItem.downloadSpeed = String.format("%.2f", point.getAvgDownSpeed());
            uploadItem.upSpeed = String.format("%.2f", point.getAvgUpSpeed());
            uploadItem.videoSpeed = String.format("%.2f", point.getVideoSpeed());
            uploadItem.permeateSpeed = String.format("%.2f", point.getPermeateSpeed());
            uploadItem.stab = point.getScore();
            uploadItem.taskId = threeSpeedResult.getTaskId();
            uploadItem.type = 0;
            uploadItem.name = point.getName();
            // Point entries have a flash time only when the point has a Wi-Fi test item. The
            // summary uses the maximum around value instead.
            if (point.getWifiTestItem() != null) {
                uploadItem.flashTime = point.getWifiTestItem().getsDelay();
            }
            data.permeate.add(uploadItem);
        }
        DataManager.getInstance().uploadData(data);
    }

    public void uploadWifiAround(WifiAroundResult wifiAroundResult) {
        CollectorResults collectorResults1 = getCollectorResults();
        if (!checkCollector(collectorResults1)) {
            return;
        }
        // The collector must carry a non-null location. The POST below is fire-and-forget: both
        // callbacks are empty, so success and failure are not reported.
        wifiAroundResult.setImei(SettingManager.getInstance().getImei());
        wifiAroundResult.setPhoneFirm(PhoneInfoUtil.getPhoneFirm());
        wifiAroundResult.setPhoneType(PhoneInfoUtil.getPhoneType());
        wifiAroundResult.setOperator(collectorResults1.getIsp());
        wifiAroundResult.setProvince(collectorResults1.getLocation().getProvince());
        wifiAroundResult.setCity(collectorResults1.getLocation().getCity());
        HttpClient.post("/sdkServer/saveSdkWifiRoam", null, wifiAroundResult, BaseResp.class,
                false, new HttpCallback<BaseResp>() {
                    @Override
                    public void call(BaseResp resp) {
                    }

                    @Override
                    public void fail(HttpFail fail) {
                    }
                });
    }

    public void uploadWifiPerInfo(Context context) {
        CollectorResults collectorResults1 = getCollectorResults();
        if (!checkCollector(collectorResults1)) {
            return;
        }
        // Captures the periodic Wi-Fi list for the current test id. It is shared through
        // CommonShare unless in local mode and is always kept in wifiPerInfo.
        WifiPerInfo wifiPerInfo = new WifiPerInfo();
        wifiPerInfo.setTaskId(getInstance().getTestId());
        writeCollectorResults(collectorResults1, wifiPerInfo.getBoxInfo());
        wifiPerInfo.setWifi(WifiInfoManager.getInstance().getmPlist());
        if (!SettingManager.getInstance().isLocalMode()) {
            CommonShare.getInstance().saveWifiPeriod(getTestId(), wifiPerInfo);
        }
        getInstance().setWifiPerInfo(wifiPerInfo);
    }

    /**
     * Persists one finished round. It returns null when checkCollector rejects the collector;
     * otherwise it returns the new history entry.
     */
    public HistoryListResult upload(Context context) {
        CollectorResults result = getCollectorResults();
        if (!checkCollector(result)) {
            return null;
        }
        uploadWifiPerInfo(context);
        CollectorResultProvider collectorProvider = new CollectorResultProvider(context);
        // Collector data is saved once per test id, so later rounds of the same test do not save
        // it again.
        if (!collectorProvider.exists(getInstance().getTestId())) {
            collectorProvider.save(result);
        }
        List<VideoTestResults> videos = TestResultInstance.getInstance().getVideoResultList();
        if (videos != null) {
            new VideoProvider(context).save(videos);
        }
        DyVideoTestResults dyResults = TestResultInstance.getInstance().getDyVideoResults();
        if (dyResults != null) {
            new DyVideoProvider(context).save(dyResults);
        }
        SpeedTestResults speeds = TestResultInstance.getInstance().getSpeedTestResults();
        if (speeds != null) {
            // MOS is calculated from the collector's bandwidth before saving, so the saved speed
            // results include it.
            MosCalculator.calculate(null, speeds, result.getBandFloatValue());
            new SpeedProvider(context).save(speeds);
        }
        WebTestResults webs = TestResultInstance.getInstance().getWebTestResults();
        if (webs != null) {
            addWebResult(webs, context);
        }
        // The history entry must exist before prepareUploadData, which reads it back by test id.
        HistoryListResult historyResult = HistoryManager.getInstance()
                .addHistoryResult(result, videos, webs, speeds, null, dyResults, context);
        // Upload data is built from round 2 on, when the run is terminated, or for a single test.
        // In the first round of a looping run, history is saved only.
        if (recyleCount >= NUM_TWO || isTerminal) {
            prepareUploadData(result, context);
        } else if (singleTest) {
            prepareUploadData(result, context);
        }
        return historyResult;
    }

    /**
     * Replaces out-of-range timings with -1 before saving: loading or first-screen times below 0
     * or above 20000 ms, and negative response times. For example, a loading time of 25000 becomes
     * -1. A -1 lies outside the [0, 20000] range that writeWebTestResults counts as a success.
     */
    private void addWebResult(WebTestResults webTestResults, Context context) {
        for (WebTestResult webTestResult : webTestResults.getUrlTestResList()) {
            //网页时延上报
            if (webTestResult.getLoadingTime() < 0 || webTestResult
                    .getLoadingTime() > NUM_20000) { //0-20S
                webTestResult.setLoadingTime(NUM_MINUS_ONE);
            }
            if (webTestResult.getResponseTime() < 0) {
                webTestResult.setResponseTime(NUM_MINUS_ONE);
            }
            if (webTestResult.getFirstScreen() < 0 || webTestResult
                    .getFirstScreen() > NUM_20000) { //0-20S
                webTestResult.setFirstScreen(NUM_MINUS_ONE);
            }
        }
        new WebProvider(context).save(webTestResults);
    }
}
