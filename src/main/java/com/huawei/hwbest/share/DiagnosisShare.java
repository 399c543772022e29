/*
 * Stores diagnosis output as Gson JSON in the default SharedPreferences under keys of the form
 * DIAGNOSIS_<id>_<slot>. Slot 0 holds a test's whole DiagnosisResults, written by saveDiagnosis
 * and read back by getDiagnosis(long). getDiagnosis(long, ExperIndexType) reads a list of
 * DiagnosisResult stored under the index type's id. initShare must run first, because the other
 * instance methods use shp without a null check.
 */
package com.huawei.hwbest.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hwbest.analyze.diagnosis.DiagnosisResult;
import com.huawei.hwbest.analyze.experience.ExperIndexType;
import com.huawei.hwbest.entity.result.DiagnosisResults;
import com.huawei.hwbest.log.AppLogger;

import java.util.List;

public class DiagnosisShare {
    /**
     * AppLogger
     */
    private static final AppLogger LOG = new AppLogger(DiagnosisShare.class.getSimpleName());
    private static volatile DiagnosisShare diagnosisShare = null;
    /**
     * Filled with an id and a slot; testTime 42 with slot 0 gives "DIAGNOSIS_42_0".
     */
    private static final String SAVE_KEY = "DIAGNOSIS_%s_%s";
    /**
     * SharedPreferences
     */
    private SharedPreferences shp = null;
    
    /**
     * getInstance
     *
     * @return DiagnosisShare
     */
    public static DiagnosisShare getInstance() {
        if (diagnosisShare == null) {
            diagnosisShare = new DiagnosisShare();
        }
        return diagnosisShare;
    }
    
    private Gson gson() {
        return new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    }
    
    /**
     * getDiagnosis
     * @param testTime long
     * @return DiagnosisResults
     */
    public DiagnosisResults getDiagnosis(long testTime) {
        // Returns null when nothing is stored for this test time.
        String diagnosis = shp.getString(String.format(SAVE_KEY, testTime, 0), "");
        if (StringUtil.isEmpty(diagnosis)) {
            return null;
        }
        return gson().fromJson(diagnosis, DiagnosisResults.class);
    }
    
    public void initShare(Context context) {
        if (shp == null) {
            shp = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }
    
    /**
     * saveDiagnosis
     * @param testTime long
     * @param diagnosisResult DiagnosisResults
     */
    public void saveDiagnosis(long testTime, DiagnosisResults diagnosisResult) {
        SharedPreferences.Editor editor = shp.edit();
        String diagnosis = gson().toJson(diagnosisResult);
        editor.putString(String.format(SAVE_KEY, testTime, 0), diagnosis);
        if (!editor.commit()) {
            // A failed commit is only logged; the caller is not told.
            LOG.error("DiagnosisResult cache save failure.%s", testTime);
        }
    }
    
    /**
     * 获取诊断结果
     * @param taskId long
     * @param type ExperIndexType
     * @return List
     */
    
    public List<DiagnosisResult> getDiagnosis(long taskId, ExperIndexType type) {
        // Defaults to "[]", so a missing key parses to an empty list rather than null. An empty
        // result is only logged, and the list is still returned.
        String diagnosisResult = shp.getString(String.format(SAVE_KEY, taskId, type.getTypeId()), "[]");
        
        List<DiagnosisResult> list =
                gson().fromJson(diagnosisResult, DiagnosisResult.getTypeToken());
        if (list == null || list.isEmpty()) {
            LOG.error("getDiagnosis is null or empty. -- %s", taskId);
        }
        return list;
    }
}
