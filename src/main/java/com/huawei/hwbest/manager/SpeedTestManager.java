/*
 * Turns a speed test's messages into progress, delay, speed and result callbacks on a
 * SpeedTestListener. SpeedTestController posts messages to the inner handler, which asks for a
 * server, starts the transfer with a timeout, smooths each sample into a displayed speed and
 * finally hands a finished SpeedTestResults to the listener and the shared TestResultInstance. A
 * finished run is enriched with Wi-Fi link speeds read from WifiInfoManager and with a band value
 * read from TestManager. The progress counter, last sample, ping delay and location are instance
 * fields that several handler cases share between calls.
 */
package com.huawei.hwbest.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hwbest.R;
import com.huawei.hwbest.entity.TestResultInstance;
import com.huawei.hwbest.entity.map.LocationBean;
import com.huawei.hwbest.entity.result.WifiPerResult;
import com.huawei.hwbest.entity.result.WifiResult;
import com.huawei.hwbest.entity.speedtest.SpeedTestResult;
import com.huawei.hwbest.entity.speedtest.SpeedTestResults;
import com.huawei.hwbest.service.SpeedTestService;
import com.huawei.hwbest.setting.SettingManager;
import com.huawei.hwbest.speedtest.SpeedTestListener;
import com.huawei.hwbest.speedtest.enumeration.SpeedTestOption;
import com.huawei.hwbest.speedtest.enumeration.SpeedTestResultType;
import com.huawei.hwbest.ui.controller.SpeedTestController;
import com.huawei.hwbest.utils.FrequencyUtil;
import com.huawei.hwbest.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * 专门处理测速数据
 */
public class SpeedTestManager {
    private static final int ARROW_ONE = -1;

    private static final int ENLARGE_MULTIPLE_2 = 2;

    private static final int HUNDREND = 100;

    /**
     * Fraction of the band value the download average must reach to count as meeting the standard,
     * e.g. 90 of 100 passes.
     */
    private static final double POINT_NINE = 0.9;

    /**
     * Speeds at or below this are treated as zero, both to pick the smoothing branch and to clamp
     * the displayed value.
     */
    private static final double SPEED_DEMARCATION_POINT = 0.0001;

    private static final int SPEED_FLOAT_BASE = 10;

    private static final double SPEED_FLOAT_OFFSET = 0.1;

    /**
     * Multiple of the band value a 5 GHz negotiated average must reach before the diagnostic
     * blames the cable or network instead of the link.
     */
    private static final double WIFI_PRE = 1.5;

    /**
     * Two decimals with at least one integer digit, so 5 becomes "5.00" and 0.5 becomes "0.50".
     */
    private static final NumberFormat NUMBER_FORMAT = new DecimalFormat("#0.00");

    /**
     * Only read and cleared in startSpeedTest, where a true value also zeroes the progress
     * counter.
     */
    private boolean isPaused;
    private LocationBean location = new LocationBean();

    private SpeedTestController speedTestController = null;
    /**
     * Previous raw sample, averaged with the next one while the display is in the zero-speed
     * branch of doRefreshSample.
     */
    private float lastSpeed = 0F;
    private float currentSpeed = 0F;
    private SecureRandom speedRandom = new SecureRandom();

    /**
     * Raw ping delay string from message 110, parsed into the results by doFinish when it is not
     * empty.
     */
    private String delay = null;
    /**
     * Progress shown to the listener, raised by one per update message and capped at 100.
     */
    private int currentProgress = 0;
    private SpeedTestHandler handler = null;

    private Context context;

    private SpeedTestListener speedTestListener;

    /**
     * Fields are assigned before the null checks, so a null argument still throws
     * IllegalArgumentException before the handler or controller exist; the handler is built first
     * because the controller is given it to post messages back.
     */
    public SpeedTestManager(Context context, SpeedTestListener speedTestListener) {
        this.context = context;
        this.speedTestListener = speedTestListener;
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (speedTestListener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        handler = new SpeedTestHandler(this);
        HmTestManager.getInstance().init(context, 10);
        speedTestController = new SpeedTestController(context, handler);
    }

    /**
     * 平均协商率
     */
    private int averageSpeed() {
        List<WifiPerResult> mWifiPlist = WifiInfoManager.getInstance().getmPlist();
        int averageSpeed = 0;
        if (mWifiPlist != null && mWifiPlist.size() != 0) {
            int speed = 0;
            for(WifiPerResult wifiPerResult : mWifiPlist) {
                speed = wifiPerResult.getSpeed();
                averageSpeed += speed;
            }
            averageSpeed = averageSpeed / mWifiPlist.size();
        }
        return averageSpeed;
    }

    /**
     * Handles message 104, whether it came from the controller or from the timeout case, which
     * sets the finish state to OVERTIME.
     */
    private void doFinish(Bundle bundle) {
        // 取消超时消息
        handler.removeMessages(114);

        // The default of -1 never equals an enum ordinal, so a bundle without the state takes the
        // failure branch.
        final int resultType = bundle.getInt("com.huawei.hwbest.ftptest.KEY_STATE_FINISH", -1);
        if (resultType == SpeedTestResultType.SUCCESS.ordinal()) {
            SpeedTestResults results = (SpeedTestResults) bundle.getSerializable("com.huawei.hwbest.ftptest.KEY_RESULTS");
            if (!TextUtils.isEmpty(delay)) results.setDelay(Float.valueOf(delay));
            if (location != null) results.setLocation(location);
            if (null != speedTestController) {
                results.setSpeedTestRxTraffic(speedTestController.getRxTraffic());
                results.setSpeedTestTxTraffic(speedTestController.getTxTraffic());
            }

            // The current time in milliseconds serves as the test id.
            results.setTestId(System.currentTimeMillis());
            results.setUpStandard(isUpStandard(results.getDownAverage().getSpeed()));
            results.setAverageConsultSpeed(averageSpeed());
            results.setMinConsultSpeed(minSpeed());
            // The Wi-Fi diagnostic text is only computed for a run that falls short of the
            // standard.
            if (!results.isUpStandard()) {
                results.setWifiIngResult(wifiResult(results.getAverageConsultSpeed()));
            }
            TestResultInstance.getInstance().setSpeedTestResults(results);

            speedTestListener.speedTestFinish(results);
            // The service is stopped only on success; failure and timeout leave that to release or
            // other callers.
            context.stopService(new Intent(context, SpeedTestService.class));
        } else {
            // On failure the listener still receives an object: a fresh empty one, or the stored
            // one after resetResult.
            if (TestResultInstance.getInstance().getSpeedTestResults() == null) {
                TestResultInstance.getInstance().setSpeedTestResults(new SpeedTestResults());
            } else {
                TestResultInstance.getInstance().getSpeedTestResults().resetResult();
            }
            speedTestListener.speedTestFinish(TestResultInstance.getInstance().getSpeedTestResults());
        }
    }

    /**
     * Converts one raw sample into the displayed speed and bumps progress by one through the
     * handler.
     */
    private void doRefreshSample(Bundle bundle) {
        SpeedTestResult result = (SpeedTestResult) bundle.getSerializable("com.huawei.hwbest.ftptest.KEY_SPEED");
        if (result == null) {
            Log.e("doRefreshSample", "result == null");
            return;
        }
        // Jitter around currentSpeed: nextFloat in [0, 1) divided by 10, doubled and shifted by
        // 0.1 gives an offset in [-0.1, 0.1), e.g. 0.5 gives exactly currentSpeed.
        float speed = (float) (currentSpeed + speedRandom.nextFloat() / SPEED_FLOAT_BASE * ENLARGE_MULTIPLE_2 - SPEED_FLOAT_OFFSET);
        Log.i("doRefreshSample", "OP_SAMPLE:speed == " + speed + ", currentSpeed = " + currentSpeed + "TimeStamp:"
            + result.getSampleTime());
        // With no current speed the display is the mean of this and the previous sample, e.g.
        // samples 4.0 then 6.0 after lastSpeed 0 show 2.0 and then 5.0.
        if (currentSpeed <= SPEED_DEMARCATION_POINT) {
            speed = (result.getSpeed() + lastSpeed) / ENLARGE_MULTIPLE_2;
            lastSpeed = result.getSpeed();
        } else {
            lastSpeed = 0;
        }
        speed = (speed < SPEED_DEMARCATION_POINT) ? 0 : speed;
        handler.sendEmptyMessage(SpeedTestHandler.WHAT_UPDATE_PROGRESS);
        // The sample's upload flag is compared with the UP ordinal to choose the listener
        // callback.
        if (result.getIsUpload() == SpeedTestOption.UP.ordinal()) {
            speedTestListener.uploadSpeed(NUMBER_FORMAT.format(speed));
        } else {
            speedTestListener.downloadSpeed(NUMBER_FORMAT.format(speed));
            Log.i("downloadSpeed", "" + speed);
        }
    }

    /**
     * 判断是否达标文本显示
     *
     * @param average 下行平均速率
     */
    private boolean isUpStandard(float average) {
        // Divides the download average by the band value, e.g. 95 / 100 = 0.95 passes while 85 /
        // 100 fails; a band value of 0 returns false instead of dividing.
        float value = TestManager.getInstance().getCollectorResults().getBandFloatValue();
        return (value == 0 ? false : average / value >= (float) POINT_NINE);
    }

    /**
     * Smallest negotiated speed in the Wi-Fi list, starting from Integer.MAX_VALUE so any entry
     * replaces it; a null or empty list gives 0.
     */
    private int minSpeed() {
        List<WifiPerResult> mWifiPlist = WifiInfoManager.getInstance().getmPlist();
        int minSpeed = 0;
        if (mWifiPlist != null && mWifiPlist.size() != 0) {
            int speed = Integer.MAX_VALUE;
            for(WifiPerResult wifiPerResult : mWifiPlist) {
                if (speed > wifiPerResult.getSpeed()) {
                    speed = wifiPerResult.getSpeed();
                }
            }
            minSpeed = speed;
        }
        return minSpeed;
    }

    /**
     * Picks one of three diagnostic texts: 2.4 GHz band first, then a 5 GHz average under 1.5
     * times the band value, e.g. 120 against a band of 100, otherwise the cable and network text;
     * no Wi-Fi result gives an empty string.
     */
    private String wifiResult(int average) {
        WifiResult wifiResult = WifiInfoManager.getInstance().getWifiResult();
        if (wifiResult == null) return "";
        if ("2.4GHz".equals(FrequencyUtil.getBandName(context, wifiResult.getFreq()))) {
            return "WIFI排查结果：2.4G不符合要求，建议切换到5G";
        } else if (average < TestManager.getInstance().getCollectorResults().getBandFloatValue() * WIFI_PRE) {
            return "WIFI排查结果：5G协商速率低，建议优化";
        } else {
            return "WIFI排查结果：5G符合要求，建议排查网线及网络";
        }
    }

    /**
     * Does nothing when the speed test is disabled in settings; otherwise clears every pending
     * handler message, including the timeout, and stops the service.
     */
    public void release() {
        if (!SettingManager.getInstance().isBizEnabled(TestRunner.TYPE_SPEED)) {
            return;
        }
        currentProgress = 0;
        handler.removeCallbacksAndMessages(null);
        context.stopService(new Intent(context, SpeedTestService.class));
    }

    /**
     * A disabled test reports failure to the listener, while a TestManager that is not testing
     * returns without any callback.
     */
    public void startSpeedTest() {
        currentProgress = 0;
        if (!SettingManager.getInstance().isBizEnabled(TestRunner.TYPE_SPEED)) {
            speedTestListener.failed("invalid biz");
            return;
        }
        if (!TestManager.getInstance().isTesting()) return;
        if (isPaused == true) {
            currentProgress = 0;
            isPaused = false;
        }
        speedTestController.start();
    }

    /**
     * 测速独立段启动测速
     */
    public void testRunnerStartSpeed() {
        TestRunner.getInstance().start(context, false, new TestRunner.RunnerListener() {

            @Override
            public void next(String bizType) {
                switch (bizType) {
                    case TestRunner.TYPE_SPEED:
                        SpeedTestManager.this.startSpeedTest();
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void roundOver() {
            }

            @Override
            public void testOver() {
            }
        });
    }

    private void forwardNextTestFragment() {

    }

    /**
     * Inner class, so its cases read the outer manager's fields directly; the weak reference is
     * only checked before the server request and the transfer start.
     */
    public class SpeedTestHandler extends Handler {
        public static final int WHAT_UPDATE_PROGRESS = 500;

        public static final int WHAT_SERVER_CARRIER = 112;

        private WeakReference<SpeedTestManager> reference;

        public SpeedTestHandler(SpeedTestManager manager) {
            reference = new WeakReference<SpeedTestManager>(manager);

        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    doRefreshSample(msg.getData());
                    break;
                case 104:
                    doFinish(msg.getData());
                    break;
                case 102:
                    ToastUtil.showToast(context, msg.getData().getString("com.huawei.hwbest.ftptest.KEY_TOAST"));
                    break;
                case 108:
                    if (reference.get() == null) return;
                    // Asks the controller for a server; its reply arrives as message 109 with the
                    // addresses in the bundle.
                    speedTestController.requestServer();
                    break;
                case 109: {
                    if (reference.get() == null) return;
                    // Builds the upload and download addresses for both servers from the bundle
                    // and starts the transfer with them.
                    Bundle bundle = msg.getData();
                    String speed_upload_server = bundle.getString("upload_url");
                    String speed_upload_server_second = bundle.getString("upload_url_second");
                    String speed_download_server = bundle.getString("download_suffix");
                    String speed_download_server_second = bundle.getString("download_suffix2");
                    String download = speed_download_server + "?size=" + 5000000;
                    String download_second = speed_download_server_second + "?size=" + 5000000;
                    // With server type 2 both addresses are rebuilt from the server_url prefixes:
                    // the first pair uses the download suffix if present, else the upload address,
                    // and the same string is passed for upload and download.
                    if (bundle.getInt("server_type") == 2) {
                    String hwSpeedurl = bundle.getString("server_url","");
                    String hwSpeedurl2 = bundle.getString("server_url2","");
                        if (StringUtil.isEmpty(speed_download_server)) {
                            speed_upload_server = hwSpeedurl + speed_upload_server;
                        } else {
                            speed_upload_server = hwSpeedurl + speed_download_server;
                        }
                        if (StringUtil.isEmpty(speed_download_server_second)) {
                            speed_upload_server_second = hwSpeedurl + speed_upload_server_second;
                        } else {
                            speed_upload_server_second = hwSpeedurl2 + speed_download_server_second;
                        }
                        download = speed_upload_server;
                        download_second = speed_upload_server_second;
                    }

                    speedTestController.startTransfer(speed_upload_server, download, speed_upload_server_second, download_second);
                    // 测速超时
                    sendEmptyMessageDelayed(114, 40000);
                }
                break;
                case 110: {
                    Bundle bundle = msg.getData();
                    String string = bundle.getString("ping_delay_result");
                    // Stored even when empty, so doFinish can skip parsing it.
                    delay = string;
                    if (TextUtils.isEmpty(string)) {
                        speedTestListener.speedDelay(context.getResources().getString(R.string.status_timeout));
                    } else {
                        speedTestListener.speedDelay(string);
                    }
                }
                break;
                case 114: {
                    // Converts the timeout into a finish message carrying the OVERTIME state, so
                    // doFinish takes its failure branch.
                    Message m = Message.obtain();
                    m.what = 104;
                    Bundle data = new Bundle();
                    data.putInt("com.huawei.hwbest.ftptest.KEY_STATE_FINISH", SpeedTestResultType.OVERTIME.ordinal());
                    m.setData(data);
                    sendMessage(m);
                }
                break;
                case 115:
                    speedTestController.cancelTest();
                    break;
                case WHAT_UPDATE_PROGRESS: {
                    // Caps progress at 100 but still reports it, so later samples keep sending
                    // 100.
                    if (currentProgress < HUNDREND) {
                        currentProgress++;
                    }
                    speedTestListener.updateProgress(currentProgress);
                }
                break;
                case WHAT_SERVER_CARRIER: {
                    String isp = msg.getData().getString("isp_msg_bundle");
                    String city = msg.getData().getString("city_msg_bundle");
                    speedTestListener.serverLoaction(city);
                    speedTestListener.serverCarrier(isp);
                    break;
                }
                default:
                    Log.i("invalid msg.what=", String.valueOf(msg.what));
                    break;
            }
        }

        /**
         * Clears pending messages and the manager reference; afterwards the server and transfer
         * cases return early.
         */
        public void release() {
            removeCallbacksAndMessages(null);
            reference.clear();
        }
    }
}
