/*
 * Runs one service diagnosis. startDiagnosis first makes sure WifiInfoManager holds a Wi-Fi
 * result, then reports a WAITTING progress of 0 with a null result list, and then starts a
 * DiagnosisRunner with the params, the history items and this object. changeProgress is the public
 * way to report progress: each call wraps the values in a new ProgressStatus and forwards it with
 * the result list to the AnalysisProgress given at construction.
 */
package com.huawei.hwbest.analyze.diagnosis;

import android.content.Context;

import com.huawei.fping.utils.DiagnosisRunner;
import com.huawei.hwbest.R;
import com.huawei.hwbest.analyze.AnalysisProgress;
import com.huawei.hwbest.analyze.ProgressStatus;
import com.huawei.hwbest.entity.result.HistoryListResult;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.manager.WifiInfoManager;

import java.util.List;

/**
 * 描述：HbbServiceDiagnosis诊断任务处理类
 *
 */
public class HbbServiceDiagnosis {
    private final Context context;
    private final DiagnosisParams params;
    private final AnalysisProgress<List<DiagnosisResult>> progressMgr;
    private static final AppLogger LOG = new AppLogger("HbbServiceDiagnosis");

    /**
     * 构造    HbbServiceDiagnosis实例
     */
    public HbbServiceDiagnosis(Context context, DiagnosisParams params, AnalysisProgress<List<DiagnosisResult>> progressMgr) {
        this.context = context;
        this.params = params;
        this.progressMgr = progressMgr;
    }


    /**
     * Calls configWifi only when no Wi-Fi result is cached. The second check only logs, so the
     * diagnosis goes on even if no result could be obtained.
     */
    private void scanWifi() {
        if (WifiInfoManager.getInstance().getWifiResult() == null) {
            LOG.log("hbb wifi null");
            WifiInfoManager.getInstance().configWifi(context, false);
        }
        if (WifiInfoManager.getInstance().getWifiResult() == null) {
            LOG.log("hbb wifi null also");
        } else {
            LOG.log("hbb wifi not null");
        }

    }


    /**
     * 更改进度信息
     *
     * @param progressCount 进度
     * @param status        任务状态
     * @param msg           需要回显的一些相关信息
     * @param result        回传的结果对象
     */
    public void changeProgress(double progressCount, String status, String msg, List<DiagnosisResult> result) {
        ProgressStatus progress = new ProgressStatus();
        progress.setProgress(progressCount);
        progress.setStatus(status);
        progress.setMsg(msg);
        progressMgr.progress(progress, result);
    }

    /**
     * 正式开始进行诊断任务
     */
    public void startDiagnosis(HistoryListResult itemsRes) {
        // Wi-Fi data is fetched before the first progress report and before the runner starts.
        scanWifi();
        //更改进度为等待开始状态
        changeProgress(0, ProgressStatus.WAITTING, context.getString(R.string.wait_start), null);
        //回调到当前服务，开始进行检测
        new DiagnosisRunner(params, itemsRes, this).start();
    }
}
