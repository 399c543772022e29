/*
 * Runs a timed Wi-Fi stability test and turns its samples into a saved, uploaded WifiStability
 * record. startTest builds a fresh record, registers WifiScanReceiver and requests a scan. Each
 * results broadcast bumps count at most once per second and, through ServiceHandler, requests the
 * next scan a second later. Each onChange adds the latest RSSI and speed to WifiStabController,
 * and stopStab writes the stats, shake, score and progress into the record for the listener. Once
 * count passes DURATION, testFinish stops the loop, uploads the record and appends it to saved
 * history. setNetInfo must come before startTest, and startTest before any onChange.
 */
package com.huawei.hwbest.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import cn.veltanix.netmaster.utils.StringUtil;
import cn.veltanix.netmaster.entity.HttpFail;
import cn.veltanix.netmaster.entity.BaseResp;
import com.huawei.hwbest.entity.result.WifiResult;
import com.huawei.hwbest.entity.wifi.WifiStability;
import com.huawei.hwbest.http.HttpCallback;
import com.huawei.hwbest.http.HttpClient;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.setting.SettingManager;
import com.huawei.hwbest.ui.controller.WifiStabController;
import com.huawei.hwbest.utils.TestInfoUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

/**
 * Manager Wifi Stability Test.
 *
 */
public class WifiStabManager implements WifiInfoManager.OnScanResultsChangeListener, WifiStabController.Callback {
    private static final AppLogger LOG = new AppLogger("WifiStabManager");

    public static final int SCAN_WIFI_DELAY = 1000;

    /**
     * Message code that ServiceHandler turns into a new scan request; the receiver posts it
     * delayed and testFinish removes any queued copies.
     */
    public static final int MESSAGE_SCAN_WIFI = 1000;

    /**
     * RATIO_1 to RATIO_3 are the coefficients of the quadratic in RSSI shake, and RATIO_4 to
     * RATIO_6 those of the quadratic in speed shake, which computerScore adds together.
     */
    private static final double RATIO_1 = 0.2953;

    private static final double RATIO_2 = 22.283;

    private static final double RATIO_3 = 103.97;

    private static final double RATIO_4 = 0.0149;

    private static final double RATIO_5 = 2.2216;

    private static final double RATIO_6 = 99.096;

    private static final int UNIT = 60;

    /**
     * NUM_2 - 1 gives the one-decimal scale used when rounding progress down in stopStab.
     */
    private static final int NUM_2 = 2;

    private static final float SCALE = 0.5f;

    /**
     * Number of counted scan broadcasts the test runs for: progress is count over this value,
     * onChange finishes once count exceeds it, and it is also written into the record as the test
     * length.
     */
    private static final int DURATION = 30;

    private static final int NUM_3 = 3;

    /**
     * Minimum gap in milliseconds between counted broadcasts, and also the delay before the next
     * scan request.
     */
    private static final int TIME_1000 = 1000;

    private static final int TIME_3000 = 3000;

    private static final String DM = "dBm";

    private static final String MBPS = "Mbps";


    /**
     * Band and ISP from setNetInfo; they reach a record only when startTest copies them in.
     */
    private String mBand;

    private String mIsp;

    private ServiceHandler handler;

    private WifiStabController controller;

    private Context mCtx;

    /**
     * Latest scan result taken in onChange; stopStab reads its name into the record.
     */
    private WifiResult result;

    private BroadcastReceiver wifiReceiver = null;

    private IntentFilter wifiFilter;

    /**
     * Record of the current test; startTest replaces it, and it is kept after finishing so that
     * stopTest and uploadResult can still read it.
     */
    private WifiStability stabResult;

    private OnWifiStabTestListener mListener;

    private List<WifiStability> mHistoryList;

    /**
     * Time of the last counted broadcast; it starts at 0, so in the first test the first broadcast
     * is counted.
     */
    private long lastTime;

    /**
     * Counted broadcasts since realStart, about one per second; it drives both progress and the
     * stop condition.
     */
    private int count;

    /**
     * Set by realStart and cleared by testFinish, so broadcasts that arrive after a test are
     * ignored.
     */
    private boolean scan = false;

    /**
     * Start time in milliseconds, written into the record as its task id.
     */
    private long startTime;

    /**
     * Constructor.
     * @param ctx
     *            Context
     * @param listener
     *            OnWifiStabTestListener
     */
    public WifiStabManager(Context ctx, OnWifiStabTestListener listener) {
        this.mCtx = ctx;
        this.mListener = listener;
        String imei = SettingManager.getInstance().getImei();
        if (StringUtil.isEmpty(imei)) {
            SettingManager.getInstance().getImei();
        }

        // The handler, receiver and filter are built once and reused by every startTest;
        // registering as scan listener here is what lets WifiInfoManager call onChange.
        handler = new ServiceHandler();
        wifiReceiver = new WifiScanReceiver();
        wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        WifiInfoManager.getInstance().setScanListener(this);

        controller = new WifiStabController();
        controller.setCallback(this);
    }

    /**
     * Rounds to two decimals by formatting and parsing back. Locale.ROOT keeps '.' as the decimal
     * separator, which parseFloat needs; for example 3.4567f becomes "3.46" and then 3.46f.
     */
    private float format(float number) {
        return Float.parseFloat(String.format(Locale.ROOT, "%.2f", number));
    }

    private void realStart() {
        // The counter is reset before registering so progress restarts at 0; the first scan
        // request then starts the broadcast-driven loop.
        count = 0;
        mCtx.registerReceiver(wifiReceiver, wifiFilter);
        scan = true;
        startScanWifi();
    }

    private class WifiScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)
                    && scan) {
                // A broadcast less than a second after the last counted one still queues a scan
                // but does not advance count; broadcasts at 0 ms and 600 ms count once.
                long sep = System.currentTimeMillis() - lastTime;
                if (sep >= TIME_1000) {
                    count++;
                    lastTime = System.currentTimeMillis();
                    WifiInfoManager.getInstance().setScanResult(context);

                }

                // Each accepted broadcast queues the next scan, so the loop runs until testFinish
                // clears scan and removes the queued messages.
                handler.sendEmptyMessageDelayed(MESSAGE_SCAN_WIFI, TIME_1000);
            }
        }
    }

    /**
     * Built in the constructor with the no-argument Handler constructor, so its messages run on
     * the Looper of the thread that created the manager.
     */
    private class ServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_SCAN_WIFI) {
                startScanWifi();
            }
        }
    }

    /**
     * Only detaches from WifiInfoManager; the receiver and queued scans of a running test are
     * released by testFinish.
     */
    public void release() {
        WifiInfoManager.getInstance().setScanListener(null);
    }

    public void onProgress(int progress) {
    }

    /**
     * With isSec true it only marks 100% and finishes the test. Otherwise it refreshes the
     * in-progress record from the controller stats and passes it to the listener. Progress
     * example: duation 7 gives 7/30*100 = 23.33, rounded down at one decimal to 23.3, then
     * intValue 23.
     */
    private void stopStab(int rssi, int speed, boolean isSec, int duation) {
        if (isSec) {
            stabResult.setProgress("100");
            testFinish();
            return;
        }
        stabResult.setProgress(String.valueOf(new BigDecimal(duation / (double) DURATION * (double) 100)
                .setScale(NUM_2 - 1, BigDecimal.ROUND_DOWN).intValue()));

        WifiStabController.Stats rssiInfo = controller.getRssiStats();
        WifiStabController.Stats speedInfo = controller.getSpeedStats();
        stabResult.setSignalStrengthMax(rssiInfo.getMax());
        stabResult.setRssi(rssi);
        stabResult.setSpeed(speed);
        stabResult.setSignalStrengthMin(rssiInfo.getMin());
        stabResult.setSignalStrengthAvg(rssiInfo.getAvg());
        // Shake is the standard deviation from computeVibrate, and the same value is also stored
        // in the variance field.
        double rssiVibrate = computeVibrate(rssiInfo.getSamples(), rssiInfo.getAvg());
        stabResult.setRssiShake(rssiVibrate);
        stabResult.setSignalStrengthVariance(stabResult.getRssiShake());

        stabResult.setNegotiatedRateMax(speedInfo.getMax());
        stabResult.setNegotiatedRateMin(speedInfo.getMin());
        stabResult.setNegotiatedRateAvg(speedInfo.getAvg());
        double speedVibrate = computeVibrate(speedInfo.getSamples(), speedInfo.getAvg());
        stabResult.setSpeedShake(speedVibrate);
        stabResult.setNegotiatedRateVariance(stabResult.getSpeedShake());
        // The score uses both shake values just stored, so it has to follow both computeVibrate
        // calls.
        stabResult.setExpScore(computerScore(stabResult.getRssiShake(), stabResult.getSpeedShake()));

        // Values are joined with a trailing comma, so samples -50 and -52 give "-50,-52,".
        StringBuilder s1 = new StringBuilder();
        for (WifiStabController.Stats.Sample sample : rssiInfo.getSamples()) {
            s1.append(sample.getValue());
            s1.append(",");
        }
        stabResult.setSignalStrengthInfo(s1.toString());
        s1 = new StringBuilder();
        for (WifiStabController.Stats.Sample sample : speedInfo.getSamples()) {
            s1.append(sample.getValue());
            s1.append(",");
        }
        stabResult.setNegotiatedRateInfo(s1.toString());

        stabResult.setTaskId(startTime);
        stabResult.setTesttimelong(String.valueOf(DURATION));
        s1 = new StringBuilder();
        // The times come from the RSSI samples, so they line up position by position with the
        // signal strength list.
        for (WifiStabController.Stats.Sample sample : rssiInfo.getSamples()) {
            s1.append(sample.getTime());
            s1.append(",");
        }
        stabResult.setTestTimes(s1.toString());

        stabResult.setWifiName(result.name);
        stabResult.setSdkKey(SettingManager.getInstance().getSdkKey());

        // Progress records go to the same onSucceed as the final one; only the final record has
        // finish set, by stopTest.
        mListener.onSucceed(stabResult);
    }

    private void uploadResult() {
        // Nothing is sent if no test has been started.
        if (stabResult == null) {
            return;
        }
        // Both callbacks only log, so a failed upload does not prevent the history save that
        // testFinish runs next.
        HttpClient.post("/sdkServer/saveSdkWifiStability", null, stabResult, BaseResp.class, false,
                new HttpCallback<BaseResp>() {
                    @Override
                    public void fail(HttpFail fail) {
                        LOG.info("fail");
                    }

                    @Override
                    public void call(BaseResp baseResp) {
                        LOG.info("success");
                    }
                });
    }

    /**
     * Compute signal strength score.
     * @param rssi
     *            RSSI
     * @param speed
     *            Speed
     * @return Score
     */
    public float computerScore(double rssi, double speed) {

        // Too much shake scores zero.
        if (rssi > 5.0 || speed > 74.0) {
            return (float) 0;
        }

        // Both quadratics fall across the allowed range, so for shake values from 0 up to the
        // limits the score runs from 5.0 down to 0.4. For example, rssi 2 and speed 10 give
        // (60.585 + 78.370) / 2 = 69.48, truncated to 69, then 69 / 20 = 3.45.
        int score = (int) ((RATIO_1 * rssi * rssi - RATIO_2 * rssi + RATIO_3 + (RATIO_4 * speed * speed - RATIO_5
                * speed + RATIO_6)) / 2);

        // With zero shake the halved sum is 101.5 and truncates to 101, so this cap is what yields
        // 100 and a top score of 5.0.
        if (score > 100) {
            score = 100;
        }
        return format(score / 20.0f);
    }

    /**
     * Compute shake.
     * @param listInfo
     *        Real Data List
     * @param avg
     *        avg
     * @return Wifi shake
     */
    public double computeVibrate(List<WifiStabController.Stats.Sample> listInfo, float avg) {
        // Population standard deviation about the given average; an empty list divides 0 by 0 and
        // returns NaN. For example, -50 and -54 with average -52 give (4 + 4) / 2 = 4, whose root
        // is 2.0.
        double result = 0;
        for (int i = 0; i < listInfo.size(); i++) {
            result = result + (listInfo.get(i).getValue() - avg)
                    * (listInfo.get(i).getValue() - avg);
        }
        result = result / listInfo.size();
        return Math.sqrt(result);
    }

    /**
     * Call before startTest, because that is when these values are copied into the new record.
     */
    public void setNetInfo(String band, String isp) {
        this.mBand = band;
        this.mIsp = isp;
    }

    /**
     * Start test.
     */
    public void startTest() {
        // Controller stats and the record are reset before realStart, so the first onChange writes
        // into the new record.
        startTime = System.currentTimeMillis();
        controller.reset();
        stabResult = new WifiStability();
        stabResult.setBroadbandPackage(mBand);
        stabResult.setImei(SettingManager.getInstance().getImei());
        stabResult.setOperator(mIsp);
        // The type is read from WifiInfoManager's current result at start time.
        stabResult.setType(WifiInfoManager.getInstance().getWifiResult().getType() + "");
        realStart();

        TestInfoUtil.fillTestInfo(mCtx, stabResult);
    }

    /**
     * Stop test.
     */
    public void stopTest() {
        // A null record means no test has run.
        if (stabResult == null) {
            return;
        }
        // History is reloaded from SettingManager, appended to and saved whole, so each finished
        // test adds one entry.
        mHistoryList = SettingManager.getInstance().getWifiStabHistory();
        LOG.info(" mHistoryList.add(stabResult)");
        mHistoryList.add(stabResult);
        SettingManager.getInstance().saveWifiStabHistory(mHistoryList);

        stabResult.setFinish(true);
        mListener.onSucceed(stabResult);

    }

    /**
     * Finish test.
     */
    public void testFinish() {
        // Clearing scan and removing queued messages stops the scan loop. unregisterReceiver
        // throws IllegalArgumentException without a matching register, so this must run once per
        // realStart.
        controller.reset();
        scan = false;
        handler.removeMessages(MESSAGE_SCAN_WIFI);
        mCtx.unregisterReceiver(wifiReceiver);
        uploadResult();
        stopTest();
    }

    /**
     * Get stability history results.
     * @return WifiStability List
     */
    public List<WifiStability> getWifiStabHistory() {
        // The loaded list is cached so that clearWifiStabHistory can clear and save it.
        mHistoryList = SettingManager.getInstance().getWifiStabHistory();
        return mHistoryList;
    }

    /**
     * Clear history results.
     */
    public void clearWifiStabHistory() {
        // Works on the list cached by getWifiStabHistory or stopTest, so one of them must have run
        // first.
        mHistoryList.clear();
        SettingManager.getInstance().saveWifiStabHistory(mHistoryList);
    }

    @Override
    public void onChange() {
        // Runs after WifiInfoManager's results change; the receiver asks for that refresh on each
        // counted broadcast.
        result = WifiInfoManager.getInstance().getSecondScanResult();
        if (result != null) {
            // A result arriving once count is past DURATION ends the test without being sampled,
            // so with DURATION 30 the 31st counted scan finishes it.
            if (count > DURATION) {
                stopStab(result.rssi, result.speed, true, count);
            } else {
                stabResult.setChannel(result.getChannel() + "");
                stabResult.setChannelWidth(result.getChannelWidth() + "");
                // The sample is added before stopStab so that the stats include this scan.
                controller.addSample(result.rssi, result.speed);
                stopStab(result.rssi, result.speed, false, count);
            }
        }
    }

    /**
     * Call WifiManager startScan method.
     */
    public void startScanWifi() {
        // Results come back as SCAN_RESULTS_AVAILABLE_ACTION broadcasts to WifiScanReceiver, which
        // closes the loop.
        WifiManager mWifi = (WifiManager) mCtx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifi.startScan();
    }

    /**
     * Callback interface for Wifi Stability Test.
     *
     */
    public interface OnWifiStabTestListener {

        /**
         * Receives both the per-scan progress records and the finished record.
         */
        void onSucceed(WifiStability stab);

        void onFailed(String message);
    }
}
