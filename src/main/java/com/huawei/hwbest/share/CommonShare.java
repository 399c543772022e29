/*
 * Caches per-task test artifacts as JSON strings in the app's default SharedPreferences and drives
 * the re-upload of stored test results. The diagnose, experience, header and wifi saves serialize
 * with Gson under a key built from a prefix and the task id or time, commit synchronously, then
 * call the matching getter so the stored JSON is logged. saveTestResult also records its time in
 * the "local_tasks" JSON set. uploadLocal reads that set and hands the ids to UploadWorker
 * instances, and removeLocal prunes it. initShare must be called first, because every method that
 * touches preferences, apart from saveExperienceResult, uses shp without a null check.
 */
package com.huawei.hwbest.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hwbest.entity.request.ExpRequest;
import com.huawei.hwbest.entity.result.HeaderInfo;
import com.huawei.hwbest.entity.result.MoblileTestResultVo;
import com.huawei.hwbest.entity.result.WifiPerInfo;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.setting.SettingManager;
import com.huawei.hwbest.upload.UploadWorker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class CommonShare {
    private static final AppLogger LOG = new AppLogger(CommonShare.class.getSimpleName());
    /**
     * Key templates filled in by String.format; %s on a long gives its decimal digits, so task 42
     * maps to "HEADER_42" and its test result to "TESTRESULT_42".
     */
    private static final String SAVE_HEADER = "HEADER_%s";
    private static final String SAVE_TESTRESULT = "TESTRESULT_%s";
    private static final String SAVE_SCORE = "SCORE_%s";
    private static final String SAVE_DIAGNOISERESULT = "DIAGNOISE_%s";
    private static final String SAVE_WIFI = "WIFI_%s";
    private static final String LOCAL_TASKS = "local_tasks";
    /**
     * Upper bound on how many UploadWorker instances uploadLocal starts for one batch.
     */
    private static final int TASK_SIZE = 2;
    /**
     * 实例
     */
    private static CommonShare commonShare;
    
    /**
     * SharedPreferences
     */
    private SharedPreferences shp = null;
    /**
     * Lock guarding the read-modify-write of "local_tasks" in addTaskId and removeLocal.
     */
    private final Object remove = new Object();
    /**
     * Used for the local_tasks set; the getters and the save methods build a fresh instance with
     * the same settings through gson().
     */
    private Gson gson;
    
    /**
     * CommonShare
     */
    private CommonShare() {
        gson = gson();
    }
    
    /**
     * getInstance
     *
     * @return CommonShare
     */
    public static CommonShare getInstance() {
        // Created lazily on the first call; later calls reuse it, so the shp set by initShare
        // persists.
        if (commonShare == null) {
            commonShare = new CommonShare();
        }
        return commonShare;
    }
    
    /**
     * Returns null, not an empty list, when no set is stored. The JSON is parsed as a Set<Long>,
     * so each id appears once in the returned list.
     */
    private List<Long> getLocalTasks() {
        String localTask = shp.getString(LOCAL_TASKS, "");
        List<Long> tasks = new ArrayList<Long>();
        if (StringUtil.isEmpty(localTask)) {
            return null;
        }
        Set<Long> list = gson.fromJson(localTask, new TypeToken<Set<Long>>() {
        }.getType());
        tasks.addAll(list);
        return tasks;
    }
    
    /**
     * HTML escaping is off, so characters such as < and = are written literally. Null fields are
     * written as explicit nulls, so the saved JSON keeps every field.
     */
    private Gson gson() {
        return new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    }
    
    /**
     * The read-modify-write runs under the remove lock, so a concurrent removeLocal cannot
     * overwrite the change. Because the ids form a set, adding 42 to [42] leaves [42].
     */
    public void addTaskId(long taskId) {
        synchronized (remove) {
            Set<Long> localTask = null;
            String str = shp.getString(LOCAL_TASKS, "");
            if (StringUtil.isEmpty(str)) {
                localTask = new HashSet<Long>();
            } else {
                localTask = gson.fromJson(str, new TypeToken<Set<Long>>() {}.getType());
            }
            localTask.add(taskId);
            SharedPreferences.Editor editor = shp.edit();
            editor.putString(LOCAL_TASKS, gson.toJson(localTask));
            // commit writes synchronously; a failure is only logged, and the caller is not told.
            if (!editor.commit()) {
                LOG.error("local_tasks cache save failure.%d", taskId);
            }
        }
    }
    
    /**
     * 获取诊断结果
     * @param time 诊断时间
     * @return 诊断结果JSON
     */
    public String getDiagnoiseResult(long time) {
        // Returns "" rather than null when nothing was saved for this time.
        String result = shp.getString(String.format(SAVE_DIAGNOISERESULT, time), "");
        LOG.info("getDiagnoiseResult====%s", result);
        return result;
    }
    
    /**
     * getExperienceResult
     * @param taskId long
     * @return ExpRequest
     */
    public ExpRequest getExperienceResult(long taskId) {
        String experience = shp.getString(String.format(SAVE_SCORE, taskId), "");
        // A missing key yields the default "", so the caller gets null instead of a parse of empty
        // text.
        if (StringUtil.isEmpty(experience)) {
            return null;
        }
        LOG.info("getExperienceResult====%s", experience);
        return gson().fromJson(experience, ExpRequest.class);
    }
    
    /**
     * getHeader
     * @param taskId long
     * @return HeaderInfo
     */
    public HeaderInfo getHeader(long taskId) {
        String headerInfo = shp.getString(String.format(SAVE_HEADER, taskId), "");
        if (StringUtil.isEmpty(headerInfo)) {
            return null;
        }
        LOG.info("getHeader====%s", headerInfo);
        return gson().fromJson(headerInfo, HeaderInfo.class);
    }
    
    /**
     * getTestResult
     * @param taskId long
     * @return MoblileTestResultVo
     */
    public MoblileTestResultVo getTestResult(long taskId) {
        String testResultInfo = shp.getString(String.format(SAVE_TESTRESULT, taskId), "");
        if (StringUtil.isEmpty(testResultInfo)) {
            return null;
        }
        LOG.info("getTestResult====%s", testResultInfo);
        return gson().fromJson(testResultInfo, MoblileTestResultVo.class);
    }
    
    /**
     * getWifiPeriod
     * @param time long
     * @return WifiPerInfo
     */
    public WifiPerInfo getWifiPeriod(long time) {
        String initWifiPeriod = shp.getString(String.format(SAVE_WIFI, time), "");
        if (StringUtil.isEmpty(initWifiPeriod)) {
            return null;
        }
        LOG.info("getWifiPeriod====%s", initWifiPeriod);
        return gson().fromJson(initWifiPeriod, WifiPerInfo.class);
    }
    
    /**
     * 初始化
     *
     * @param context Context
     */
    public void initShare(Context context) {
        // Only the first context is used; later calls keep the existing preferences.
        if (shp == null) {
            shp = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }
    
    /**
     * Drops an id from the stored set under the same lock as addTaskId. It does nothing when no
     * set is stored, and it rewrites the set even when the id was absent.
     */
    public void removeLocal(long taskId) {
        synchronized (remove) {
            String localTask = shp.getString(LOCAL_TASKS, "");
            if (!StringUtil.isEmpty(localTask)) {
                Set<Long> list = gson.fromJson(localTask, new TypeToken<Set<Long>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    // The long argument is boxed to Long, matching the Long elements Gson builds
                    // from the TypeToken.
                    list.remove(taskId);
                }
                SharedPreferences.Editor editor = shp.edit();
                editor.putString(LOCAL_TASKS, gson.toJson(list));
                if (!editor.commit()) {
                    LOG.error("local_tasks cache save failure.%d", taskId);
                }
            }
        }
        
    }
    
    public void saveDiagnoiseResult(long time, Object result) {
        SharedPreferences.Editor editor = shp.edit();
        
        String json = gson().toJson(result);
        editor.putString(String.format(SAVE_DIAGNOISERESULT, time), json);
        if (!editor.commit()) {
            LOG.error("DiagnoiseResult cache save failure.%d", time);
        }
        // Read back only so the stored JSON is logged; the returned string is discarded.
        getDiagnoiseResult(time);
    }
    
    /**
     * 保存业务感知计算结果
     */
    public void saveExperienceResult(long taskId, ExpRequest exController) {
        // Unlike the other saves, this one silently does nothing if initShare has not run.
        if (shp == null) {
            return;
        }
        SharedPreferences.Editor editor = shp.edit();
        
        String json = gson().toJson(exController);
        editor.putString(String.format(SAVE_SCORE, taskId), json);
        if (!editor.commit()) {
            LOG.error("ExperienceScoreResult cache save failure.%d", taskId);
        }
        getExperienceResult(taskId);
    }
    
    /**
     * 保存报告头部信息
     */
    public void saveHeader(long taskId, HeaderInfo header) {
        SharedPreferences.Editor editor = shp.edit();
        
        String json = gson().toJson(header);
        editor.putString(String.format(SAVE_HEADER, taskId), json);
        if (!editor.commit()) {
            LOG.error("Header cache save failure.%d", taskId);
        }
        getHeader(taskId);
    }
    
    /**
     * 保存真实上传的对象
     * MobileTestResultVo
     * @param mobileTestResultVo MoblileTestResultVo
     */
    public void saveTestResult(long time, MoblileTestResultVo mobileTestResultVo) {
        SharedPreferences.Editor editor = shp.edit();
        
        String json = gson().toJson(mobileTestResultVo);
        editor.putString(String.format(SAVE_TESTRESULT, time), json);
        if (!editor.commit()) {
            LOG.error("MoblileTestResultVo cache save failure.%d", time);
        }
        // The time becomes a pending upload id, so a later uploadLocal queues it.
        addTaskId(time);
    }
    
    /**
     * saveWifiPeriod
     * @param taskId long
     * @param wifiPeriod WifiPerInfo
     */
    public void saveWifiPeriod(long taskId, WifiPerInfo wifiPeriod) {
        SharedPreferences.Editor editor = shp.edit();
        String json = gson().toJson(wifiPeriod);
        editor.putString(String.format(SAVE_WIFI, taskId), json);
        if (!editor.commit()) {
            LOG.error("WifiPeriodResult cache save failure.%d", taskId);
        }
        getWifiPeriod(taskId);
    }
    
    /**
     * 开启上传线程
     */
    public void uploadLocal() {
        // An absent or empty set ends the call before any worker starts.
        List<Long> localTask = getLocalTasks();
        if (localTask == null || localTask.size() == 0) {
            return;
        }
        LOG.info("uploadLocal size=%d",localTask.size());
        // Checked after the ids are read; when upload is disabled they stay stored for a later
        // call.
        if (!SettingManager.getInstance().isUploadEnabled()) {
            return;
        }
    
        // Capacity equals the id count, so addAll fits every id without an IllegalStateException.
        BlockingQueue<Long> queue = new ArrayBlockingQueue<Long>(localTask.size());
        queue.addAll(localTask);
        // With 5 pending ids, two workers start; with 1 id, only one starts. All of them draw from
        // the same queue.
        int size = Math.min(TASK_SIZE, localTask.size());
        for (int i = 0; i < size; i++) {
            new UploadWorker(queue).start();
        }
    }
    
}
