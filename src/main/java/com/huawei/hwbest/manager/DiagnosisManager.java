/*
 * Runs a network diagnosis for one stored test result. It waits while a trace route is still
 * active, picks which experience types need diagnosing, and runs them one at a time through
 * HbbServiceDiagnosis. Each finished type's hop measurements are turned into per-segment delay and
 * loss values, graded against fixed limits, added to a DiagnosisResults object and saved under the
 * test id. When the queue is empty, the listener's onFinished receives that object. startDiagnosis
 * must run first, because it sets the test id, the result being diagnosed and the accumulating
 * request that the callbacks and upload rely on.
 */
package com.huawei.hwbest.manager;

import android.content.Context;
import android.os.Handler;

import com.huawei.hwbest.R;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.analyze.diagnosis.DiagnosisParams;
import com.huawei.hwbest.analyze.diagnosis.DiagnosisResult;
import com.huawei.hwbest.analyze.diagnosis.HbbServiceDiagnosis;
import com.huawei.hwbest.analyze.experience.ExperIndexType;
import com.huawei.hwbest.analyze.experience.ExperLevel;
import com.huawei.hwbest.analyze.experience.ExperParams;
import com.huawei.hwbest.entity.AbstractTestResult;
import com.huawei.hwbest.entity.TestResultInstance;
import com.huawei.hwbest.entity.result.CorssNetResult;
import com.huawei.hwbest.entity.result.DiagnosisResults;
import com.huawei.hwbest.entity.result.HistoryListResult;
import com.huawei.hwbest.entity.webtest.WebTestResults;
import com.huawei.hwbest.setting.SettingManager;
import com.huawei.hwbest.share.CommonShare;
import com.huawei.hwbest.share.DiagnosisShare;
import com.netease.LDNetDiagnoService.LDNetTraceRoute;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * diagnosis manager
 */
public class DiagnosisManager {

    private static final AppLogger LOG = new AppLogger(DiagnosisManager.class.getSimpleName());
    /**
     * MOS threshold: a type is flagged and queued only when its MOS is below 4.5.
     */
    private static final float MOS_SCORE = 4.5f;
    /**
     * Delay limit for the bearer segment and both cross-network segments.
     */
    private static final int NUM_50 = 50;
    /**
     * Trace-route polling interval in milliseconds, used by checkStatus.
     */
    private static final int NUM_1000 = 1000;
    /**
     * Delay limit for the home network and BRAS segments.
     */
    private static final int NUM_TEN = 10;
    private static final int NUM_TWO = 2;
    private final Context mContext;
    private final DiagnosisListener mListener;
    /**
     * Set by startDiagnosis and read again by upload to fetch the saved diagnosis.
     */
    private long taskId;
    /**
     * Accumulates results across the queued types. It is null before startDiagnosis and after
     * upload, and while it is null wtf no longer advances the queue.
     */
    private DiagnosisResults request;
    /**
     * Rebuilt on every next() call. Each poll removes one type, and a null poll marks the end.
     */
    private Queue<ExperIndexType> tasks;
    private HistoryListResult mResult;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds this manager, so polling
     * and listener messages run on that thread. Building the manager on a thread without a Looper
     * throws.
     */
    private final Handler handler;

    public DiagnosisManager(Context context, DiagnosisListener listener) {
        this.mContext = context;
        this.mListener = listener;
        handler = new Handler();
    }

    /**
     * Expects values already converted to per-segment figures by calculateResult, with the loss
     * flags already set. A delay is abnormal when home or BRAS exceeds 10, or when bearer or
     * either cross-network segment exceeds 50.
     */
    private void calculateRes(DiagnosisResult result) {
        if (result.getFamilyNetDelay() > NUM_TEN) {
            result.setFamilyDelayAbnormal(true);
        }
        if (result.getBrasDelay() > NUM_TEN) {
            result.setBrasDelayAbnormal(true);
        }
        if (result.getBearerNetDelay() > NUM_50) {
            result.setBearerDelayAbnormal(true);
        }
        if (result.isCorssNet()) {
            if (result.getCorssNetResult().getBeforeCorssNetDelay() > NUM_50) {
                result.setBeforeCrossDelayAbnormal(true);
            }
            if (result.getCorssNetResult().getAfterCorssNetDelay() > NUM_50) {
                result.setAfterCrossDelayAbnormal(true);
            }
        }

        // index counts segments whose status is not 1, and business status is 0 only when all
        // three are 1. Example: home 1, BRAS below its count (1), and a cross network forcing
        // bearer to 0 give index 1 and business status -1. Any cross-network result therefore ends
        // at -1.
        int index = 0;
        int netStatus = getRes(0, result.getFamilyNetDelay(), result.getFamilyNetPacketLossRate(),
                result);
        result.setFamilyNetStatus(netStatus);
        index = netStatus == 1 ? index : index + 1;
        // Without enough BRAS samples the segment is counted as normal (1) rather than graded.
        if (result.isBrasCountOver()) {
            LOG.info("isBrasCountOver = true");
            netStatus = getRes(3, result.getBrasDelay(), result.getBrasPacketLossRate(), result);
        } else {
            netStatus = 1;
        }
        result.setBrasStatus(netStatus);
        index = netStatus == 1 ? index : index + 1;
        if (result.isCorssNet()) {
            netStatus = 0;
            result.setBearerNetStatus(netStatus);
        } else {
            if (result.isBearerCountOver()) {
                netStatus = getRes(1, result.getBearerNetDelay(),
                        result.getBearerNetPacketLossRate(), result);
            } else {
                netStatus = 1;
            }
            result.setBearerNetStatus(netStatus);
        }
        index = netStatus == 1 ? index : index + 1;
        result.setBusiServiceStatus(index != 0 ? -1 : 0);
    }

    private void calculateResult(List<DiagnosisResult> results) {
        if (null == results) {
            return;
        }
        for (DiagnosisResult result : results) {
            LOG.info("DiagnosisResult===", result.toString());
            // The raw values are read before the subtraction because isCrossNet needs the
            // cumulative BRAS figures. Example: home delay 5, raw BRAS 12 and raw bearer 40 with
            // no cross network give BRAS 7 and bearer 40 - 12 = 28.
            double brasdelay = result.getBrasDelay();
            double brasLossRate = result.getBrasPacketLossRate();
            result.setBrasDelay(brasdelay - result.getFamilyNetDelay());
            result.setBrasPacketLossRate(brasLossRate - result.getFamilyNetPacketLossRate());
            isCrossNet(result, brasdelay, brasLossRate);
            // A failed result gets -1 for every status and skips the abnormal flags and grading.
            if (result.isFailed()) {
                result.setFamilyNetStatus(-1);
                result.setBrasStatus(-1);
                result.setBearerNetStatus(-1);
                result.setBusiServiceStatus(-1);
                continue;
            }

            // Any loss above zero counts as abnormal, whereas delays are compared against limits.
            if (result.getFamilyNetPacketLossRate() > 0.0) {
                result.setFamilyLossRateAbnormal(true);
            }
            if (result.getBrasPacketLossRate() > 0.0) {
                result.setBrasLossRateAbnormal(true);
            }
            if (result.getBearerNetPacketLossRate() > 0.0) {
                result.setBearerLossRateAbnormal(true);
            }
            if (result.isCorssNet()) {
                if (result.getCorssNetResult().getBeforeCorssNetPacketLossRate() > 0.0) {
                    result.setBeforeCrossLossRateAbnormal(true);
                }
                if (result.getCorssNetResult().getAfterCorssNetPacketLossRate() > 0.0) {
                    result.setAfterCrossLossRateAbnormal(true);
                }
            }

            calculateRes(result);
        }
    }

    /**
     * Only the first stored level of the same type is touched. A false diagnosis flag takes the
     * new value and a true one stays true, so the history record stays flagged once flagged.
     */
    private void checkDiagnoiseStatus(ExperParams experParams, HistoryListResult historyListResult) {
        List<ExperParams> oldExperLevels = historyListResult.getSingleExperLevels();
        for (ExperParams experLevel : oldExperLevels) {
            if (experLevel.getType() != experParams.getType()) {
                continue;
            }
            if (!experLevel.getLevel().isDiagnosis()) {
                experLevel.getLevel().setDiagnosis(experParams.getLevel().isDiagnosis());
            }
            break;
        }
    }

    /**
     * Only the first entry whose recycle count equals TestManager's current count decides: the
     * result is true when its MOS is below 4.5. A null list, or one with no such entry, gives
     * false.
     */
    private boolean checkResult(List<? extends AbstractTestResult> currentTimes) {
        if (currentTimes == null) {
            return false;
        }
        for (AbstractTestResult webTestResult : currentTimes) {
            if (webTestResult.getRecyleCounts() == TestManager.getInstance().getRecyleCount()) {
                return webTestResult.getMos() < MOS_SCORE ? true : false;
            }
        }
        return false;
    }

    /**
     * Polls once per second while a trace route runs, with no limit on how many times, and calls
     * next() as soon as it has stopped.
     */
    private void checkStatus() {
        if (!LDNetTraceRoute.getInstance().isCtrace()) {
            next();
        } else {
            handler.postDelayed(this::checkStatus, NUM_1000);
        }
    }

    private void doDiagnosis(HistoryListResult result) {
        ExperIndexType experIndexType = tasks.poll();
        start(experIndexType, result);
    }

    /**
     * The delay and loss arguments are only logged; the grade comes from the abnormal flags set
     * earlier. Types 1, 4 and 5 share the bearer check, 0 is home, 3 is BRAS, and any other type
     * returns 0. The result is 1 when the segment has no delay, loss or shake flag, otherwise 0.
     */
    private int getRes(int elem, double d, double m, DiagnosisResult result) {
        LOG.info("StepParam dely = %s ;rat = %s ;type = ", d, m, elem);
        if (elem == 1 || elem == 5 || elem == 4) {
            elem = 1;
        }
        int res = 0;
        switch (elem) {
            case 0: {
                res = !result.isFamilyDelayAbnormal() && !result.isFamilyLossRateAbnormal()
                        && !result.isFamilyShakeAbnormal() ? 1 : 0;
                break;
            }
            case 1: {
                res = !result.isBearerDelayAbnormal() && !result.isBearerLossRateAbnormal()
                        && !result.isBearerShakeAbnormal() ? 1 : 0;
                break;
            }
            case 3: {
                res = !result.isBrasDelayAbnormal() && !result.isBrasLossRateAbnormal()
                        && !result.isBrasShakeAbnormal() ? 1 : 0;
                break;
            }
            default:
        }
        return res;
    }

    /**
     * Measurements are cumulative, so each segment is the difference from the hop before it.
     * Example delays: raw BRAS 12, before-cross 20, after-cross 30 and bearer 45 become 8, 10 and
     * 15. Without a cross network, bearer minus raw BRAS is used. Loss rates follow the same
     * pattern.
     */
    private void isCrossNet(DiagnosisResult result, double brasdelay, double brasLossRate) {
        if (result.isCorssNet()) {
            CorssNetResult corssNetResult = result.getCorssNetResult();
            LOG.info("CorssNetResult===", corssNetResult.toString());
            double delaybeforeCorssNet = corssNetResult.getBeforeCorssNetDelay();
            double delayafterCorssNet = corssNetResult.getAfterCorssNetDelay();
            corssNetResult.setBeforeCorssNetDelay(delaybeforeCorssNet - brasdelay);
            corssNetResult.setAfterCorssNetDelay(delayafterCorssNet - delaybeforeCorssNet);
            result.setBearerNetDelay(result.getBearerNetDelay() - delayafterCorssNet);
            double brasCrossNetLossRatebefore =
                    corssNetResult.getBeforeCorssNetPacketLossRate();
            corssNetResult.setBeforeCorssNetPacketLossRate(
                    brasCrossNetLossRatebefore - brasLossRate);
            double brasCrossNetLossRateafter = corssNetResult.getAfterCorssNetPacketLossRate();
            corssNetResult
                    .setAfterCorssNetPacketLossRate(brasCrossNetLossRateafter - brasCrossNetLossRatebefore);
            result.setBearerNetPacketLossRate(
                    result.getBearerNetPacketLossRate() - brasCrossNetLossRateafter);
        } else {
            result.setBearerNetDelay(result.getBearerNetDelay() - brasdelay);
            result.setBearerNetPacketLossRate(
                    result.getBearerNetPacketLossRate() - brasLossRate);
        }
    }

    private void next() {
        this.tasks = new LinkedList<>();
        HistoryListResult oldResult =
                HistoryManager.getInstance().getHisByTestId(mResult.getTestId());
        // Web, video and short-video types are sorted and flagged when their minimum MOS is below
        // 4.5. The flag is merged into the stored history record, and the type is queued only when
        // the entry for the current recycle count is below 4.5.
        for (ExperParams experLevel : mResult.getSingleExperLevels()) {
            switch (experLevel.getType()) {
                case WEB: {
                    if (experLevel.getLevel() != null) {
                        // Assumes the web list has at least one element and that the first element
                        // is a WebTestResults.
                        Collections.sort(((WebTestResults) mResult.getWebList().get(0)).getUrlTestResList());
                        experLevel.getLevel().setDiagnosis(experLevel.getMinMos() < MOS_SCORE);
                        checkDiagnoiseStatus(experLevel, oldResult);
                        if (checkResult(((WebTestResults) mResult.getWebList().get(0)).getUrlTestResList())) {
                            tasks.add(ExperIndexType.WEB);
                        }
                    }
                    break;
                }
                case VIDEO: {
                    if (experLevel.getLevel() != null) {
                        Collections.sort(mResult.getVideoList());
                        experLevel.getLevel().setDiagnosis(experLevel.getMinMos() < MOS_SCORE);
                        checkDiagnoiseStatus(experLevel, oldResult);
                        if (checkResult(mResult.getVideoList())) {
                            tasks.add(ExperIndexType.VIDEO);
                        }
                    }
                    break;
                }
                case DY_VIDEO: {
                    if (experLevel.getLevel() != null) {
                        Collections.sort(mResult.getDyResults().getResults());
                        experLevel
                                .getLevel()
                                .setDiagnosis(mResult.getDyResults().getMinimumMos() < MOS_SCORE);
                        checkDiagnoiseStatus(experLevel, oldResult);
                        if (checkResult(mResult.getDyResults().getResults())) {
                            tasks.add(ExperIndexType.DY_VIDEO);
                        }
                    }
                    break;
                }
                case MOBILE_GAMES: {
                    // A game is queued only when it is already flagged and not yet diagnosed.
                    // Setting isDiagnosised keeps it from being queued again for the same result
                    // object.
                    if (experLevel.getLevel() != null && experLevel.getLevel().isDiagnosis()
                            && !mResult.getGame().isDiagnosised()) {
                        mResult.getGame().setDiagnosised(true);
                        tasks.add(ExperIndexType.MOBILE_GAMES);
                        checkDiagnoiseStatus(experLevel, oldResult);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // With an empty queue, poll returns null and start reports completion at once.
        doDiagnosis(mResult);
    }

    private void start(ExperIndexType type, HistoryListResult historyListResult) {
        // A null type means the queue is exhausted. onFinished then gets the accumulated request,
        // which may include results loaded from an earlier saved run.
        if (type == null) {
            LOG.info("all type diagnosis done");
            if (mListener != null) {
                mListener.onFinished(request);
            }
            return;
        }
        startDiagnosistemp();
        DiagnosisParams diagnosisParam = new DiagnosisParams();
        diagnosisParam.setIndexType(type);
        diagnosisParam.setTaskId(historyListResult.getTestId());
        new HbbServiceDiagnosis(mContext.getApplicationContext(), diagnosisParam,
                (diagnosisStatusObj, results) -> {
                    // A null status moves straight on to the next queued type. Otherwise the
                    // status message is passed to the listener on the handler thread.
                    if (diagnosisStatusObj != null) {
                        handler.post(() -> mListener.onMessage(diagnosisStatusObj.getMsg()));
                    } else {
                        doDiagnosis(historyListResult);
                        return;
                    }
                    switch (diagnosisStatusObj.getStatus()) {
                        // There is no break here, so a failed type falls through and is graded,
                        // saved and advanced exactly like a success.
                        case "SINGLE_TYPE_FAILED": {
                            LOG.info("single type failed,continue");
                        }
                        case "SINGLE_TYPE_SUCCESS": {
                            wtf(results, historyListResult);
                            break;
                        }
                        // This branch does not call doDiagnosis, so the callback starts no further
                        // queued type and does not reach onFinished.
                        case "SINGLE_TASK_FAILURE": {
                            LOG.info("single task failed,continue");
                            break;
                        }
                        default:
                            break;
                    }
                }).startDiagnosis(historyListResult);
    }

    private void startDiagnosistemp() {
        if (WifiInfoManager.getInstance().getWifiResult() == null) {
            LOG.info("manager wifi null");
            // Tries once to fill in missing Wi-Fi info; the second check only logs the outcome.
            WifiInfoManager.getInstance().configWifi(mContext, false);
        }
        if (WifiInfoManager.getInstance().getWifiResult() == null) {
            LOG.info("manager wifi null also");
        } else {
            LOG.info("manager wifi not null");
        }
    }

    private void wtf(List<DiagnosisResult> results, HistoryListResult historyListResult) {
        calculateResult(results);
        // After upload has set request to null, late results are still graded but are neither
        // saved nor followed by the next type.
        if (request != null) {
            request.addResult(results);
            DiagnosisShare.getInstance().saveDiagnosis(historyListResult.getTestId(), request);
            doDiagnosis(historyListResult);
        }
    }

    /**
     * start diagnosis
     * @param result history result to diagnose
     */
    public void startDiagnosis(HistoryListResult result) {
        // Only network types 1 and 2 are diagnosed, the same values upload labels WIFI and
        // ETHERNET. Any other type, or a null result, ends at once with onFinished(null).
        if (result == null || !(result.getCollectorResults().getNetworktypes() == 1
                || result.getCollectorResults().getNetworktypes() == NUM_TWO)) {
            LOG.info("do not start Diagnosis");
            mListener.onFinished(null);
            return;
        }

        taskId = result.getTestId();
        this.mResult = result;
        // A diagnosis already saved for this test id is reused, so new results are added to it.
        // Only a newly created object gets the IMEI, Wi-Fi info and timestamp.
        request = DiagnosisShare.getInstance().getDiagnosis(taskId);
        if (request == null) {
            request = new DiagnosisResults();
            request.setTaskId(taskId);
            request.setImei(SettingManager.getInstance().getImei());
            request.setWifiInfo(WifiInfoManager.getInstance().getWifiResult());
            request.setDiagnosisTime(System.currentTimeMillis());
        }

        // Tells the listener a trace route is still running; checkStatus then waits for it to end.
        if (LDNetTraceRoute.getInstance().isCtrace()) {
            handler.post(() -> mListener.onMessage(mContext.getString(R.string.kpi_running)));
        }
        checkStatus();
    }

    /**
     * upload
     */
    public void upload() {
        // Clears the trace-route flag and the request first, so pending callbacks stop advancing.
        // The rest works from the copy saved in DiagnosisShare.
        LDNetTraceRoute.getInstance().setCtrace(false);
        request = null;
        DiagnosisResults results = DiagnosisShare.getInstance().getDiagnosis(taskId);
        if (results == null) {
            LOG.info("do not upload diagnosis is null");
            return;
        }
        Map<String, Object> diagnosisTemp = new HashMap<>();
        diagnosisTemp.put("wifiInfo", results.getWifiInfo());
        diagnosisTemp.put("imei", results.getImei());
        diagnosisTemp.put("taskId", results.getTaskId());
        diagnosisTemp.put("diagnosisResult", results.getDiagnosisResult());
        diagnosisTemp.put("diagnosisTime", results.getDiagnosisTime());
        diagnosisTemp.put("detail", HistoryManager.getInstance().getPingList());
        // diagnosisType is left out for any network type other than 1 or 2.
        if (TestResultInstance.getInstance().getNetworkType() == 1) {
            diagnosisTemp.put("diagnosisType", "WIFI");
        } else if (TestResultInstance.getInstance().getNetworkType() == NUM_TWO) {
            diagnosisTemp.put("diagnosisType", "ETHERNET");
        }
        // The map always goes to TestManager; only the CommonShare save depends on the upload
        // setting.
        if (!SettingManager.getInstance().isUploadDisabled()) {
            CommonShare.getInstance().saveDiagnoiseResult(results.getTaskId(), diagnosisTemp);
        }
        TestManager.getInstance().setDiagnosisResult(diagnosisTemp);
    }

    /**
     * diagnosis listener
     *
     */
    public interface DiagnosisListener {
        /**
         * message
         *
         * @param msg
         */
        void onMessage(String msg);

        /**
         * finished
         *
         * @param result
         */
        void onFinished(DiagnosisResults result);
    }

}
