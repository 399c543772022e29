/*
 * Application that holds a static instance of itself. On every launch it sets up the context
 * utilities and starts loading the speed-test host list. All other SDK setup waits until the
 * privacy_asked preference is true. initWithPermission does that setup at most once per process,
 * and later calls return immediately. The class also stores the current IspInfo, normalized
 * whenever it is set, and a testing flag read through its getter and setter.
 */
package cn.veltanix.netmaster.activity;

import android.app.Application;
import android.content.Context;

import cn.veltanix.netmaster.application.SpeedProApp;
import cn.veltanix.netmaster.data.IspInfo;
import cn.veltanix.netmaster.db.DBManager;
import cn.veltanix.netmaster.job.speedtest.GetSpeedTestHostsHandler;
import cn.veltanix.netmaster.utils.ALog;
import cn.veltanix.netmaster.utils.ContextUtils;
import cn.veltanix.netmaster.utils.SettingUtils;

import com.baidu.location.LocationClient;
import com.huawei.hms.petalspeed.speedtest.SpeedTestInitializer;
import com.huawei.hms.petalspeed.speedtest.SpeedTestService;
import com.tencent.bugly.Bugly;

public class GlobalApp extends Application {
    private static final String LOG_TAG = "GlobalApp";

    /**
     * Assigned in onCreate, so getInstance returns null if it is called before then.
     */
    private static GlobalApp instance;
    private IspInfo mIspInfo;
    private SpeedTestService huaweiSpeedTestService;
    private boolean testing = false;

    public static synchronized GlobalApp getInstance() {
        return instance;
    }

    /**
     * Stays null until initWithPermission has got past the privacy check.
     */
    public SpeedTestService getHuaweiSpeedTestService() {
        return huaweiSpeedTestService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initialize();
    }

    private void initialize() {
        ContextUtils.initApplicationContext(this);
        // This runs unconditionally, before the privacy check, so the host list starts loading
        // even when no consent has been recorded.
        GetSpeedTestHostsHandler.startLoad(this);
        initWithPermission();
    }

    /**
     * The flag is set before any SDK call. If one of those calls throws, later invocations still
     * return early and the setup is not retried.
     */
    private boolean initAfterPermission = false;

    /**
     * Does nothing while privacy_asked is false, so it has to be called again once that flag
     * becomes true for the SDKs to start.
     */
    public void initWithPermission() {
        if (!isPrivacyAsked()) {
            return;
        }
        if (initAfterPermission) {
            return;
        }
        initAfterPermission = true;
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        LocationClient.setAgreePrivacy(true);
        DBManager.getInstance().init(this);
        SettingUtils.getInstance().initSharedPref(this);
        huaweiSpeedTestService = SpeedTestInitializer.initialize(this, "YOUR_SPEEDTEST_API_KEY");
        SpeedProApp.getInstance().init(this);
        // the hwbest engine, which the hwbest screens and managers use
        com.huawei.hwbest.application.SpeedProApp.getInstance(this).init(true, "YOUR_HWBEST_SDK_KEY", "",
                new com.huawei.hwbest.application.SpeedProApp.SpeedTestListener() {
                    @Override
                    public void success() {
                        ALog.i(LOG_TAG, "hwbest engine ready");
                    }

                    @Override
                    public void fail(String errorMsg) {
                        ALog.w(LOG_TAG, "hwbest engine: " + errorMsg);
                    }
                });
    }

    private boolean isPrivacyAsked() {
        // A missing key reads as false, so a fresh install skips the gated setup.
        return getSharedPreferences("SP_AppInfo", Context.MODE_PRIVATE).getBoolean("privacy_asked", false);
    }

    public IspInfo getIspInfo() {
        return mIspInfo;
    }

    public void setIspInfo(IspInfo ispInfo) {
        // A null argument is replaced by a new IspInfo, so after any call to setIspInfo,
        // getIspInfo never returns null. checkValue runs in both cases.
        if (null == ispInfo) {
            mIspInfo = new IspInfo();
        } else {
            mIspInfo = ispInfo;
        }
        mIspInfo.checkValue();
    }

    public boolean isTesting() {
        return testing;
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }
}
