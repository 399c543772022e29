/*
 * Runs a room-by-room network test and collects the per-room numbers into one result. The caller
 * picks a room with startTest, which builds the shared ThreeSpeedResult on first use, starts a
 * SpeedTestTask and starts listening for Wi-Fi scans, whose results onChange adds to the current
 * room. After the speed test reports success, the caller runs startVideo; when the video test
 * ends, the room's video speed is recorded and a WifiAroundTask starts. Progress, results and
 * failures from all three tasks are passed on to one OnRoomTestListener. testDone averages the
 * rooms recorded so far, saves the result and uploads it.
 */
package com.huawei.hwbest.manager;

import android.content.Context;

import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.http.GsonProvider;
import com.huawei.hwbest.task.SpeedTestTask;
import com.huawei.hwbest.task.WifiAroundTask;
import com.huawei.hwbest.entity.CollectorResults;
import com.huawei.hwbest.entity.TestResultInstance;
import com.huawei.hwbest.entity.enumeration.EnumCompletions;
import com.huawei.hwbest.entity.result.WifiResult;
import com.huawei.hwbest.entity.speedtest.SpeedTestResult;
import com.huawei.hwbest.entity.threespeed.RoomPoint;
import com.huawei.hwbest.entity.threespeed.ThreeSpeedResult;
import com.huawei.hwbest.entity.threespeed.ThreeSpeedWifiResult;
import com.huawei.hwbest.entity.videotest.VideoTestResults;
import com.huawei.hwbest.entity.wifi.UdpInfo;
import com.huawei.hwbest.entity.wifi.WifiAroundBean;
import com.huawei.hwbest.setting.SettingManager;
import com.huawei.hwbest.share.ThreeSpeedShare;
import com.huawei.hwbest.ui.view.VideoTestView;
import com.huawei.hwbest.utils.SpeedFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class ThreeSpeedManager implements SpeedTestTask.SpeedListener, WifiAroundTask.AroundListener, TsVideoTestManager.VideoTestListener, WifiInfoManager.OnScanResultsChangeListener {
    /**
     * Codes passed to onFailed: the band code when the bandwidth setting reads -1, the speed code
     * when the speed task fails, and the video code when the video test fails.
     */
    public static final String ERR_MSG_BAND = "banderr";
    public static final String ERR_MSG_SPEED = "speederr";
    public static final String ERR_MSG_VIDEO = "videoerr";
    private static final AppLogger LOG = new AppLogger("ThreeSpeedManager");
    private Context mContext;
    private ThreeSpeedResult mResult;
    private OnRoomTestListener mListener;
    private List<RoomPoint> mPoints;
    /**
     * Room now being tested; the callbacks that write measurements return early while it is null,
     * and stopCurrent clears it.
     */
    private RoomPoint curRoom;
    private SpeedTestTask speedTask;
    private WifiAroundTask aroundTask;
    private TsVideoTestManager videoTestManager;
    private WifiScanManager wifiScanManager;
    /**
     * True only while this class holds the scan receiver registration, so onSpeedFailed and
     * stopCurrent unregister at most once between registrations.
     */
    private boolean isReg;
    /**
     * Set by startVideo and cleared by the first videoTestFinish, so a repeated or late finish
     * notification does not overwrite the room or start a second around task.
     */
    private boolean isVideoTesting;

    public ThreeSpeedManager(Context context, OnRoomTestListener listener) {
        this.mContext = context;
        this.mListener = listener;
        mPoints = new ArrayList<>();
        this.wifiScanManager = new WifiScanManager(mContext);
        HmTestManager.getInstance().init(mContext, 15);
    }

    /**
     * Builds the shared result on the first room of a run. Returns false without any callback when
     * no Wi-Fi result exists, but reports the band error code when the bandwidth is invalid.
     */
    private boolean initResult() {
        ThreeSpeedResult result = new ThreeSpeedResult();
        // The millisecond timestamp also serves as the key under which testDone saves the result.
        result.setTaskId(System.currentTimeMillis());
        result.setIsp(SettingManager.getInstance().getIsp());
        WifiResult bestWifiResult = WifiInfoManager.getInstance().getWifiResult();
        if (bestWifiResult == null) {
            return false;
        }
        result.setWifiResult(bestWifiResult);
        result.setWifiName(bestWifiResult.getName());
        result.setBandWidth(SettingManager.getInstance().getBandWidth());
        if (result.getBandFloatValue() == -1) {
            mListener.onFailed(ERR_MSG_BAND);
            return false;
        }
        CollectorResults collectorResult = TestResultInstance.getInstance().getCollectorResults().copy();
        // The second bandwidth argument is always 0 here.
        collectorResult.setBandwidths(result.getBandWidth(), 0);
        collectorResult.setIsp(result.getIsp());
        result.setCollectorResults(collectorResult);
        mResult = result;
        return true;
    }

    /**
     * Returns null after release, because release clears the context. Wi-Fi type and name stay
     * unset when no Wi-Fi result is available.
     */
    public RoomPoint createRoomPoint(String name) {
        if (mContext == null) {
            return null;
        }
        RoomPoint room = new RoomPoint();
        room.setName(name);
        WifiInfoManager.getInstance().configWifi(mContext, false);
        WifiResult highestWifiScore = WifiInfoManager.getInstance().getWifiResult();
        if (null != highestWifiScore) {
            room.setWifiType(highestWifiScore.getWifiStandardValue());
            room.setWifiName(highestWifiScore.getName());
        }
        return room;
    }

    @Override
    public void onChange() {
        // Scan results that arrive between rooms are dropped. Each one received during a room is
        // appended to that room, and its name, band and width overwrite the earlier values.
        if (null == curRoom) {
            return;
        }
        ThreeSpeedWifiResult threeSpeedResult = WifiInfoManager.getInstance().getThreeSpeedResult();
        if (null == threeSpeedResult) {
            return;
        }
        curRoom.setWifiName(threeSpeedResult.name);
        curRoom.setFreqType(threeSpeedResult.freqType);
        curRoom.setChannelWidth(threeSpeedResult.channelWidth);
        curRoom.addWifiPerResult(threeSpeedResult);
    }

    @Override
    public void onDownSpeed(int per, SpeedTestResult result) {
        mListener.onRoomDownProgress(per, result);
    }

    @Override
    public void onSpeedFailed() {
        if (isReg) {
            isReg = false;
            wifiScanManager.unRegReceiver();
        }
        mListener.onFailed(ERR_MSG_SPEED);
    }

    @Override
    public void onSpeedSucceed() {
        // After release the success is ignored, so the listener is not told and speedTask is kept.
        if (mContext == null || curRoom == null) {
            return;
        }
        mListener.onSpeedDone(curRoom);
        speedTask = null;
    }

    @Override
    public void onUpSpeed(int per, SpeedTestResult result) {
        mListener.onRoomUpProgress(per, result);
    }

    @Override
    public void onWifiArround(WifiAroundBean bean) {
        mListener.onWifiArround(bean);
    }

    @Override
    public void onWifiArroundProgress(List<UdpInfo> list) {
        mListener.onArroundProgress(list);
    }

    /**
     * Clearing the context makes later startTest and createRoomPoint calls fail, and makes late
     * speed successes get ignored.
     */
    public void release() {
        stopCurrent();
        mContext = null;
    }

    /**
     * Drops every recorded room and the shared result, so the next startTest builds a new result
     * with a new task id.
     */
    public void reset() {
        stopCurrent();
        mPoints = new ArrayList<>();
        mResult = null;
    }

    /**
     * Finishes the video step from outside, as videoTestFinish does, but without storing a video
     * speed on the room.
     */
    public void startAroundTask(VideoTestResults videoTestResults) {
        if (curRoom == null) {
            return;
        }
        wifiScanManager.unRegReceiver();
        mListener.videoTestDone(videoTestResults);
        LOG.debug("videoTestFinish:%s", GsonProvider.getGson().toJson(curRoom));
        LOG.debug("videoTestFinish:%d", curRoom.getWifiResults().size());
        aroundTask = new WifiAroundTask(mContext, curRoom, this);
        aroundTask.start();
    }

    /**
     * Selecting the room that is already current does nothing and returns false. A room is added
     * to the list only after the result has been built, so a failed setup leaves the list
     * unchanged.
     */
    public boolean startTest(RoomPoint room) {
        // 切换房间
        if (room == curRoom) {
            return false;
        }
        if (mResult == null) {
            //初始化结果
            if (!initResult()) {
                return false;
            }
        }
        // The previous room's around test is stopped before the new room starts, so only one runs
        // at a time.
        if (aroundTask != null) {
            aroundTask.stop();
            aroundTask = null;
        }

        if (curRoom != null) {
            // Chains the rooms in the order they were tested, for example A then B gives A.next =
            // "B".
            curRoom.setNext(room.getName());
        }
        // 更改为新房间
        curRoom = room;
        mPoints.add(room); // 记录到结果列表
        return startTest();// 开始测试
    }

    /**
     * The video manager is created once and reused for later rooms.
     */
    public void startVideo(VideoTestView videoTestView) {
        if (videoTestManager == null) {
            videoTestManager = new TsVideoTestManager(mContext, videoTestView, this);
        }
        isVideoTesting = true;
        videoTestManager.startVideoTest();
        videoTestManager.onResume();
    }

    /**
     * 停止当前房间：移除当前房间，停止测速、周边测试、视频测试和wifi扫描监听
     */
    public void stopCurrent() {
        //当前房间存在，则移除
        if (null != curRoom) {
            // A room that is stopped part-way is taken out of the list, so testDone never averages
            // its partial numbers.
            mPoints.remove(curRoom);
            curRoom = null;
        }
        if (speedTask != null) {
            speedTask.cancel();
            speedTask = null;
        }
        if (aroundTask != null) {
            aroundTask.stop();
            aroundTask = null;
        }
        if (videoTestManager != null) {
            videoTestManager.onStop();
        }
        if (isReg) {
            isReg = false;
            wifiScanManager.unRegReceiver();
        }
    }

    /**
     * 汇总、保存并上传三速结果，返回三速结果
     */
    public ThreeSpeedResult testDone() {
        // Requires a successful startTest first, so that the shared result exists. Each average is
        // the plain mean over the listed rooms, including any that was stopped by its around task.
        if (aroundTask != null) {
            aroundTask.stop();
            aroundTask = null;
        }
        double totalDown = 0, totalUp = 0, totalVideo = 0, totalPermeate = 0;
        mResult.setPoints(mPoints);
        for (RoomPoint p : mPoints) {
            totalDown += p.getAvgDownSpeed();
            totalUp += p.getAvgUpSpeed();
            totalVideo += p.getVideoSpeed();
            totalPermeate += p.getPermeateSpeed();
            // The min and max setters receive every room's value in turn; how the extreme is kept
            // is decided inside ThreeSpeedResult.
            mResult.setMinDownSpeed(p.getAvgDownSpeed());
            mResult.setMinPermeateSpeed(p.getPermeateSpeed());
            mResult.setMinVideoSpeed(p.getVideoSpeed());
            if (p.getWifiTestItem() != null) {
                mResult.setMaxAround(p.getWifiTestItem().getsDelay());
            }
            mResult.setStaFactor(p.getScore());
        }
        // Example: rooms with down speeds 100 and 50 give 150 / 2 = 75.
        mResult.setDownSpeed(totalDown / mPoints.size());
        mResult.setVideoSpeed(totalVideo / mPoints.size());
        mResult.setUpSpeed(totalUp / mPoints.size());
        mResult.setPermeateSpeed(SpeedFormatUtil.format(totalPermeate / mPoints.size()));
        // Saved under the task id before the upload starts, so a local copy exists whatever the
        // upload outcome.
        ThreeSpeedShare.getInstance().saveThreeSpeed(mResult.getTaskId(), mResult);
        LOG.debug("ThreeSpeedResult%s", GsonProvider.getGson().toJson(mResult));
        TestManager.getInstance().uploadThreeSpeedResult(mContext, mResult);
        return mResult;
    }

    @Override
    public void updateProgress(int percent) {
        mListener.onVideoProgress(percent);
    }

    @Override
    public void videoAvgDownspeed(String avgDownSpeed) {
        mListener.videoAvgDownspeed(avgDownSpeed);
    }

    @Override
    public void videoBufferTime(String bufferTime) {
        mListener.videoBufferTime(bufferTime);
    }

    @Override
    public void videoFailed(String msg) {
        wifiScanManager.unRegReceiver();
        mListener.onFailed(ERR_MSG_VIDEO);
    }

    @Override
    public void videoLagCount(String cnt) {
    }

    @Override
    public void videoMos(String mos) {
    }

    @Override
    public void videoResolution(String resolution) {
        mListener.videoResolution(resolution);
    }

    @Override
    public void videoSoucre(String source) {
        mListener.videoSourse(source);
    }

    @Override
    public void videoTestFinish(VideoTestResults results) {
        if (curRoom == null || !isVideoTesting) {
            return;
        }
        isVideoTesting = false;
        // Any outcome other than success, including a null result, records a video speed of 0 for
        // the room, so the averages still count it.
        if (results != null && results.getCompletions() == EnumCompletions.SUCCESS) {
            curRoom.setVideoSpeed(results.getDownloadSpeedAvg());
        } else {
            curRoom.setVideoSpeed(0);
        }
        // 关闭wifi扫描监听器
        wifiScanManager.unRegReceiver();
        mListener.videoTestDone(results);

        LOG.debug("videoTestFinish:%s", GsonProvider.getGson().toJson(curRoom));
        LOG.debug("videoTestFinish:%d", curRoom.getWifiResults().size());
        // The around test is the last step for a room; its progress and result reach the listener
        // through onWifiArroundProgress and onWifiArround.
        aroundTask = new WifiAroundTask(mContext, curRoom, this);
        aroundTask.start();
    }

    private boolean startTest() {
        if (mContext == null || curRoom == null) {
            return false;
        }
        // The speed task starts before scanning begins. Scan results then come back through
        // onChange, because this object is set as the scan listener.
        speedTask = new SpeedTestTask(mContext, curRoom, this);
        speedTask.start();
        wifiScanManager.regReceiver();
        isReg = true;
        WifiInfoManager.getInstance().setScanListener(this);
        wifiScanManager.startScanWifi();
        return true;
    }

    /**
     * Callbacks for the screen. All of them are called on whatever thread the underlying task or
     * manager reports from.
     */
    public interface OnRoomTestListener {

        void onArroundProgress(List<UdpInfo> results);

        void onFailed(String msg);

        void onRoomDownProgress(int per, SpeedTestResult result);

        void onRoomUpProgress(int per, SpeedTestResult result);

        void onSpeedDone(RoomPoint room);

        void onVideoProgress(int per);

        void onWifiArround(WifiAroundBean bean);

        void videoAvgDownspeed(String avgDownSpeed);

        void videoBufferTime(String bufferTime);

        void videoResolution(String resolution);

        void videoSourse(String source);

        void videoTestDone(VideoTestResults results);
    }
}
