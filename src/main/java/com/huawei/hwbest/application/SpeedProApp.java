/*
 * Entry point that sets up the speed-test SDK for a host app. getInstance(Context) creates the
 * singleton and stores the context in a static field, which getContext and the no-argument
 * getInstance return. init checks the SDK key, stores settings and starts the shared stores and
 * managers, then asks the server to check the package. Only a reply with code 1 reaches initData,
 * which loads the scoring config, marks the instance initialised and reports success to the
 * listener. getInstance(Context) must come before init, which reads the stored context.
 */
package com.huawei.hwbest.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hwbest.analyze.experience.ExperScoreCalc;
import com.huawei.hwbest.entity.CollectorResults;
import cn.veltanix.netmaster.entity.HttpFail;
import com.huawei.hwbest.entity.QuerySdkKeyStatus;
import com.huawei.hwbest.entity.TestResultInstance;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.manager.HistoryManager;
import com.huawei.hwbest.manager.TestManager;
import com.huawei.hwbest.http.HttpCallback;
import com.huawei.hwbest.http.HttpClient;
import com.huawei.hwbest.setting.SettingManager;
import com.huawei.hwbest.share.CommonShare;
import com.huawei.hwbest.share.DiagnosisShare;
import com.huawei.hwbest.share.FttrShare;
import com.huawei.hwbest.share.ThreeSpeedShare;
import com.huawei.hwbest.utils.CommonUtil;
import com.huawei.hwbest.utils.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class SpeedProApp {
    /**
     * Null until getInstance(Context) runs; the two static getters return it as is.
     */
    private static Context mContext;
    private static SpeedProApp speedProApp = null;
    private static final AppLogger LOG =
            new AppLogger("SpeedProApp");
    /**
     * Set only in initData after the server accepts the package, so a failed or rejected check
     * lets init run its full setup again.
     */
    private boolean isInited;
    private SpeedTestListener speedListener;

    private SpeedProApp(Context context) {
        mContext = context;
        AppLogger.init(mContext);
    }

    public static SpeedProApp getInstance(Context context){
        // Every call replaces the shared context, even when the instance already exists. The
        // constructor, and so AppLogger.init, runs once.
        mContext = context;
        if (speedProApp == null) {
            speedProApp = new SpeedProApp(context);
        }
        return speedProApp;
    }

    public static Context getInstance(){
        return mContext;
    }

    public static Context getContext(){
        return mContext;
    }

    public void init(boolean isChinese, String sdkkey, String callbackUrl, SpeedTestListener mListener){
        // The newest listener replaces the old one even on the early return, so callbacks from a
        // check still in flight go to it.
        speedListener = mListener;
        if (isInited){
            mListener.success();
            return;
        }
        if (StringUtil.isEmpty(sdkkey)){
            // An empty key reports failure and skips all setup; isInited stays false.
            mListener.fail("Sdkkey is null");
        }else {
            SettingManager.getInstance().init(mContext);
            // Clears test items from any earlier session; only the server's reply fills them
            // again.
            SettingManager.getInstance().setTestItems("");
            SettingManager.getInstance().setChinese(isChinese);
            // A unique id is created only when none is stored yet, so later inits keep the same
            // one.
            if (StringUtil.isEmpty(SettingManager.getInstance().getUniqueId())) {
                SettingManager.getInstance().setUniqueId(CommonUtil.createUniqueId());
            }
            SettingManager.getInstance().setSdkKey(sdkkey);
            SettingManager.getInstance().setCallbackUrl(callbackUrl);
            if (!StringUtil.isEmpty(DeviceUtil.getDeviceInfo(mContext))) {
                SettingManager.getInstance().setDeviceInfo(DeviceUtil.getDeviceInfo(mContext));
            }

            ThreeSpeedShare.getInstance().initShare(mContext);
            CollectorResults mResults = new CollectorResults();
            TestResultInstance.getInstance().setCollectorResults(mResults);

            TestManager.getInstance().queryServerWebItems(mContext);
            TestManager.getInstance().initVideoItems(null);

            CommonShare.getInstance().initShare(mContext);

            HistoryManager.getInstance().init(mContext);

            FttrShare.getInstance().initShare(mContext);

            // The setup above runs before the server check, so it stays done even if the key is
            // later rejected.
            checkPermission(isChinese);
        }

    }

    private void checkPermission(boolean isChinese) {
        if (mContext.getPackageName() == null){
            speedListener.fail("getPackageName is null");
        }else{
            Map<String, String> params = new HashMap<>();
            params.put("packageName", mContext.getPackageName());
            HttpClient.request("/moblieAppVersion/checkApkKey", params, QuerySdkKeyStatus.class, false, new HttpCallback<QuerySdkKeyStatus>() {
                @Override
                public void fail(HttpFail httpFail) {
                    if (speedListener != null){
                        speedListener.fail(httpFail.getMsg());
                    }
                }

                @Override
                public void call(QuerySdkKeyStatus status) {
                    // Any code other than 1 is only logged: the listener gets neither success nor
                    // fail.
                    if (status.getCode() == 1){
                        // initData reports success before the next line stores the server's test
                        // items, so a listener that reads them inside success sees the empty value
                        // init set.
                        initData();
                        SettingManager.getInstance().setTestItems(status.getData().getTestItems());
                    }else{
                        LOG.info("key is lose efficacy");
                    }
                }
            });
        }

    }

    private void initData() {
        TestManager.getInstance().initTokenObs();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Each flag is written with its own edit and an asynchronous apply.
        sharedPref.edit().putBoolean("enabled", true).apply();
        sharedPref.edit().putBoolean("pcap", true).apply();
        sharedPref.edit().putBoolean("log", true).apply();
        sharedPref.edit().putBoolean("whitelist_wifi", true).apply();
        sharedPref.edit().putBoolean("filter_udp", true).apply();
        sharedPref.edit().putBoolean("filter", true).apply();

        DiagnosisShare.getInstance().initShare(mContext);
        TestResultInstance.getInstance();

        // The scoring config loads only here, so ExperScoreCalc has no weights or bands until the
        // server check succeeds.
        ExperScoreCalc.init(mContext);

        isInited = true;
        if (speedListener != null){
            speedListener.success();
        }
    }

    public interface SpeedTestListener{
        void success();
        void fail(String errorMsg);
    }
}
