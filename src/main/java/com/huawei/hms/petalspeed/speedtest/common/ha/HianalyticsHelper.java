/*
 * Sits in front of the HiAnalytics SDK as a lazily built singleton. The constructor probes whether
 * the SDK classes exist. Each report method first requires an available SDK and needReport to be
 * true. It then sends through the global HiAnalytics entry point if that is initialized, otherwise
 * through the HiAnalyticsManager instance registered under haTag, and otherwise drops the event.
 * The init flag is read on every call, so initializing the SDK later switches the path.
 */
package com.huawei.hms.petalspeed.speedtest.common.ha;

import android.content.Context;

import com.huawei.hianalytics.process.HiAnalyticsManager;
import com.huawei.hianalytics.v2.HiAnalytics;
import com.huawei.hms.petalspeed.speedtest.common.executor.ExecutorsUtils;
import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;
import com.huawei.hms.petalspeed.speedtest.common.utils.ContextHolder;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Hianalytics工具类
 */
public class HianalyticsHelper {
    /**
     * 操作事件类型
     */
    public static final int EVENT_TYPE_OPERATION = 0;
    /**
     * 普通事件
     */
    public static final int EVENT_TYPE_NORMAL = 1;
    public static final String TAG = HianalyticsHelper.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    public static volatile HianalyticsHelper instance;
    /**
     * Single-thread executor: tasks handed to it run one at a time in submission order.
     */
    public final ExecutorService reportExecutor = ExecutorsUtils.newSingleThreadExecutor("report_ha");
    /**
     * Used only on the uninitialized path; setHaTag has to be called before reports can go through
     * HiAnalyticsManager.
     */
    public String haTag;
    /**
     * Set only in the constructor; it also stays false when ContextHolder had no context then, and
     * since the singleton is built once, reporting stays off for the process.
     */
    public boolean sdkAvailable;
    public boolean needReport = true;

    public HianalyticsHelper() {
        if (ContextHolder.getContext() == null) {
            return;
        }
        try {
            // Called only as a probe; catching Throwable covers the class-loading error raised
            // when the SDK is absent.
            HiAnalytics.getInitFlag();
            sdkAvailable = true;
        } catch (Throwable throwable) {
            LogManager.i(TAG, "Hianalytics sdk not found");
            sdkAvailable = false;
        }
    }

    /**
     * 是否可以进行上报
     *
     * @return true可以上报, false无法上报
     */
    private boolean isReportable() {
        return sdkAvailable && needReport;
    }

    /**
     * 获取HianalyticsHelper单例
     *
     * @return HianalyticsHelper
     */
    public static HianalyticsHelper getInstance() {
        // First check avoids locking once built; the second, under the lock, stops two threads
        // from both constructing.
        if (instance == null) {
            synchronized (HianalyticsHelper.class) {
                if (instance == null) {
                    instance = new HianalyticsHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 获取上报数据的线程池
     *
     * @return 单线程执行器
     */
    public ExecutorService getReportExecutor() {
        return reportExecutor;
    }

    /**
     * 是否需要进行上报
     *
     * @return boolean
     */
    public boolean isNeedReport() {
        return needReport;
    }

    /**
     * 指定自定义事件 Event ID 进行事件的上报
     *
     * @param eventId 事件id
     * @param data    事件中的数据
     */
    public void onEvent(String eventId, LinkedHashMap<String, String> data) {
        if (!isReportable()) {
            LogManager.i(TAG, "HianalyticsSDK not found or not need report");
            return;
        }
        // A null or empty id or data map drops the event silently, after the reportability check.
        if (data == null || data.isEmpty() || eventId == null || eventId.isEmpty()) {
            return;
        }
        LogManager.v(TAG, "HianalyticsSDK  onEvent: data: " + data.toString());
        // HiAnalytics已初始化时直接上报
        if (HiAnalytics.getInitFlag()) {
            HiAnalytics.onEvent(EVENT_TYPE_NORMAL, eventId, data);
            return;
        }
        // 否则通过tag对应的HiAnalyticsManager实例上报
        if (HiAnalyticsManager.getInstanceByTag(haTag) != null) {
            HiAnalyticsManager.getInstanceByTag(haTag).onEvent(EVENT_TYPE_NORMAL, eventId, data);
        }
    }

    /**
     * 指定自定义操作事件 Event ID 进行事件的上报
     *
     * @param eventId 事件id
     * @param data    事件中的数据
     */
    public void onEventOperation(String eventId, LinkedHashMap<String, String> data) {
        if (!isReportable()) {
            LogManager.i(TAG, "HianalyticsSDK not found or not need report");
            return;
        }
        if (data == null || data.isEmpty() || eventId == null || eventId.isEmpty()) {
            return;
        }
        LogManager.v(TAG, "HianalyticsSDK  onEvent: data: " + data.toString());
        // HiAnalytics已初始化时直接上报
        if (HiAnalytics.getInitFlag()) {
            // Operation events are sent twice, once as type 0 and once as type 1, on either path.
            HiAnalytics.onEvent(EVENT_TYPE_OPERATION, eventId, data);
            HiAnalytics.onEvent(EVENT_TYPE_NORMAL, eventId, data);
            return;
        }
        // 否则通过tag对应的HiAnalyticsManager实例上报
        if (HiAnalyticsManager.getInstanceByTag(haTag) != null) {
            HiAnalyticsManager.getInstanceByTag(haTag).onEvent(EVENT_TYPE_OPERATION, eventId, data);
            HiAnalyticsManager.getInstanceByTag(haTag).onEvent(EVENT_TYPE_NORMAL, eventId, data);
        }
    }

    /**
     * 统计Pause事件
     *
     * @param mContext context
     * @param data     事件中的数据
     */
    public void onPause(Context mContext, LinkedHashMap<String, String> data) {
        if (!isReportable()) {
            LogManager.i(TAG, "HianalyticsSDK not found or not need report");
            return;
        }
        // data must be non-null here, since it is logged via toString before any check; the same
        // holds in onResume.
        LogManager.v(TAG, "HianalyticsSDK  onPause: data: " + data.toString());
        // HiAnalytics已初始化时直接上报
        if (HiAnalytics.getInitFlag()) {
            HiAnalytics.onPause(mContext, data);
            return;
        }
        // 否则通过tag对应的HiAnalyticsManager实例上报
        if (HiAnalyticsManager.getInstanceByTag(haTag) != null) {
            HiAnalyticsManager.getInstanceByTag(haTag).onPause(mContext, data);
        }
    }

    /**
     * 统计onResume事件
     *
     * @param mContext context
     * @param data     事件中的数据
     */
    public void onResume(Context mContext, LinkedHashMap<String, String> data) {
        if (!isReportable()) {
            LogManager.i(TAG, "HianalyticsSDK not found or not need report");
            return;
        }
        LogManager.v(TAG, "HianalyticsSDK  onResume: data: " + data.toString());
        // HiAnalytics已初始化时直接上报
        if (HiAnalytics.getInitFlag()) {
            HiAnalytics.onResume(mContext, data);
            return;
        }
        // 否则通过tag对应的HiAnalyticsManager实例上报
        if (HiAnalyticsManager.getInstanceByTag(haTag) != null) {
            HiAnalyticsManager.getInstanceByTag(haTag).onResume(mContext, data);
        }
    }

    /**
     * 设置tag进行HiAnalyticsManager的实例获取，标识hianalytics上报标签
     *
     * @param haTag 实例的tag，通过该tag进行HiAnalyticsManager实例获取
     */
    public void setHaTag(String haTag) {
        this.haTag = haTag;
    }

    /**
     * 设置是否需要进行ha上报
     *
     * @param needReport 是否需要上报
     */
    public void setIsNeedReport(boolean needReport) {
        // Turning this off stops all four report methods; sdkAvailable is unaffected.
        this.needReport = needReport;
    }
}
