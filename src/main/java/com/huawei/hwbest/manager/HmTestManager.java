/*
 * Runs a network speed test through the speed-test service and collects everything it reports into
 * one SpeedTestResults object. init reads a token from settings, creates the service and builds an
 * optional duration config. startTest then registers ping, upload and download listeners that fill
 * the shared results and forward selected values to an HmSpeedListener, looks up the best server,
 * and blocks until the run finishes. getIp adds the server's address to the same results through a
 * separate HTTP request. init must be called before startTest or stop, because both use the
 * service it creates.
 */
package com.huawei.hwbest.manager;

import android.content.Context;

import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hms.petalspeed.speedtest.SpeedTestConfig;
import com.huawei.hms.petalspeed.speedtest.SpeedTestInitializer;
import com.huawei.hms.petalspeed.speedtest.SpeedTestServer;
import com.huawei.hms.petalspeed.speedtest.SpeedTestService;
import com.huawei.hms.petalspeed.speedtest.common.executor.MainExecutor;
import com.huawei.hms.petalspeed.speedtest.listener.PingCallbackListener;
import com.huawei.hms.petalspeed.speedtest.listener.SpeedTestCallbackV2Listener;
import com.huawei.hms.petalspeed.speedtest.model.SpeedResult;
import com.huawei.hms.petalspeed.speedtest.model.SpeedTestUnit;
import com.huawei.hms.petalspeed.speedtest.model.SpeedValueBean;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.http.HttpCallback;
import com.huawei.hwbest.http.HttpClient;
import cn.veltanix.netmaster.entity.HttpFail;
import com.huawei.hwbest.entity.enumeration.EnumCompletions;
import com.huawei.hwbest.entity.speedtest.SpeedTestIpResp;
import com.huawei.hwbest.entity.speedtest.SpeedTestResult;
import com.huawei.hwbest.entity.speedtest.SpeedTestResults;
import com.huawei.hwbest.setting.SettingManager;
import com.huawei.hwbest.speedtest.enumeration.SpeedTestOption;
import com.huawei.hwbest.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class HmTestManager {

    private static final AppLogger LOG = new AppLogger("HmTestManager");

    /**
     * Single shared manager, created on the first getInstance call, so the service and config
     * below carry over between tests until init runs again.
     */
    private static HmTestManager instance;
    private SpeedTestService speedTestService;
    /**
     * Token read from settings in init and passed to the service initializer.
     */
    private String hm_token;
    /**
     * Duration settings for the next run: null when init got a time outside 3..15, and passed to
     * startSpeedTest as it is.
     */
    private SpeedTestConfig config;

    /**
     * Receives the results of one startTest call: info once the best server is found, ping after
     * the ping phase, upProgress and downProgress for every fourth sample, onComplete once the run
     * returns, and onError whenever a phase or the run itself fails.
     */
    public interface HmSpeedListener {
        void onComplete(SpeedTestResults speedTestResults);

        void info(String city, String carrier);

        void ping(float speedPing);

        void upProgress(SpeedTestResult progress);

        void downProgress(SpeedTestResult progress);

        void onError();
    }

    private HmTestManager() {

    }

    public static HmTestManager getInstance() {
        if (instance == null) {
            instance = new HmTestManager();
        }
        return instance;
    }

    /**
     * Asks the backend for the address of the server with this id and stores it, converted by
     * ToastUtil.toIp, as the ping IP in the given results; an empty answer leaves that field
     * untouched and a failed request is only logged.
     */
    private void getIp(String serverId, SpeedTestResults speedTestResults) {
        Map<String, String> map = new HashMap<>();
        map.put("id", serverId);
        HttpClient.get("/server/speedtest", map, SpeedTestIpResp.class, new HttpCallback<SpeedTestIpResp>() {
            @Override
            public void call(SpeedTestIpResp resp) {
                if (!StringUtil.isEmpty(resp.getData())) {

                    speedTestResults.setSpeedPingIp(ToastUtil.toIp(resp.getData()));
                }
            }

            @Override
            public void fail(HttpFail httpFail) {
                LOG.error("GET_SPEED_TEST :" + httpFail.getMsg());
            }
        });
    }


    /**
     * Must run before startTest: it creates the service with the stored token, reports speeds in
     * Mbps and delivers callbacks through MainExecutor.
     */
    public void init(Context context, int time) {
        hm_token = SettingManager.getInstance().getToken();
        speedTestService = SpeedTestInitializer.initialize(context, hm_token);
        speedTestService.setSpeedTestUnit(SpeedTestUnit.MBPS);
        speedTestService.setCallbackExecutor(MainExecutor.getInstance());
        // test duration is only applied when it lies within 3..15
        if (time >= 3 && time <= 15) {
            // Both directions get the same duration, e.g. time 10 gives 10 for download and
            // upload, while time 2 or 20 leaves config null.
            config = new SpeedTestConfig(new SpeedTestConfig.Builder()
                    .downloadTime(time)
                    .uploadTime(time));
        } else {
            config = null;
        }

    }

    /**
     * Blocks the calling thread until the speed test finishes, then hands the filled results to
     * the listener; a null listener makes it return before touching the service.
     */
    public void startTest(HmSpeedListener speedListener) {
        if (speedListener == null) {
            return;
        }
        // One results object per run, shared by all the callbacks below and finally passed to
        // onComplete.
        SpeedTestResults speedTestResults = new SpeedTestResults();

        speedTestService.setPingCallbackListener(new PingCallbackListener() {
            @Override
            public void onComplete(SpeedResult.PingResult bean) {
                // The ping latency is stored as plr and is also the value forwarded to the
                // listener.
                speedTestResults.setPlr(bean.getPingLatency());
                speedTestResults.setJitterResult(bean.getJitterLatency());
                speedTestResults.setPckLossResult(bean.getPckLossPercent());
                speedListener.ping(bean.getPingLatency());
            }

            @Override
            public void onError(Exception e) {
                speedListener.onError();
            }
        });
        speedTestService.setUploadCallBackListener(new SpeedTestCallbackV2Listener() {
            @Override
            public void onStart(SpeedTestServer speedTestServer) {
                // Marks the upload as failed when it starts, so it stays FAILURE unless onComplete
                // later sets SUCCESS.
                speedTestResults.setUpCompletions(EnumCompletions.FAILURE);
            }

            @Override
            public void onProcess(SpeedValueBean speedValueBean) {
                SpeedTestResult speedTestResult = new SpeedTestResult();
                speedTestResult.setSampleTime(System.currentTimeMillis());
                speedTestResult.setOriSpeed(speedValueBean.getOriSpeedValue());
                speedTestResult.setSpeed(speedValueBean.getSpeedValue());
                speedTestResult.setIsUpload(SpeedTestOption.UP.ordinal());
                speedTestResults.getUpSample().add(speedTestResult);
                // Every sample is kept, but only indices divisible by 4 reach the listener: 0, 4
                // and 8 are forwarded, while 5 is only stored.
                if (speedValueBean.getIndex() % 4 == 0) {
                    speedListener.upProgress(speedTestResult);
                }
            }

            @Override
            public void onComplete(SpeedResult.LoadSpeedResult bean) {
                speedTestResults.setUpCompletions(EnumCompletions.SUCCESS);
                SpeedTestResult upNow = new SpeedTestResult();
                upNow.setSampleTime(System.currentTimeMillis());
                // The final average comes from the service's avgSpeed cast to float, and the total
                // sent bytes become the tx traffic.
                upNow.setSpeed((float) bean.getAvgSpeed());
                upNow.setIsUpload(SpeedTestOption.UP.ordinal());
                speedTestResults.setSpeedTestTxTraffic(ToastUtil.toTraffic(bean.getAllByte()));
                speedTestResults.setUpAverage(upNow);
            }

            @Override
            public void onError(Exception e) {
                speedListener.onError();
            }
        });
        speedTestService.setDownloadCallbackListener(new SpeedTestCallbackV2Listener() {
            @Override
            public void onStart(SpeedTestServer speedTestServer) {
                // Uses the same start-as-failure marking as the upload phase, which only
                // onComplete clears.
                speedTestResults.setDownCompletions(EnumCompletions.FAILURE);
            }


            @Override
            public void onProcess(SpeedValueBean speedValueBean) {

                SpeedTestResult speedTestResult = new SpeedTestResult();
                speedTestResult.setSampleTime(System.currentTimeMillis());
                speedTestResult.setOriSpeed(speedValueBean.getOriSpeedValue());
                speedTestResult.setSpeed(speedValueBean.getSpeedValue());
                speedTestResult.setIsUpload(SpeedTestOption.DOWN.ordinal());
                speedTestResults.getDownSample().add(speedTestResult);

                // Throttled like uploads, so only every fourth download sample is forwarded.
                if (speedValueBean.getIndex() % 4 == 0) {
                    speedListener.downProgress(speedTestResult);
                }
            }

            @Override
            public void onComplete(SpeedResult.LoadSpeedResult bean) {
                speedTestResults.setDownCompletions(EnumCompletions.SUCCESS);
                SpeedTestResult speedTestResult = new SpeedTestResult();
                speedTestResult.setSampleTime(System.currentTimeMillis());
                speedTestResult.setSpeed((float) bean.getAvgSpeed());
                speedTestResult.setIsUpload(SpeedTestOption.DOWN.ordinal());
                // The received byte total becomes the rx traffic, matching the tx value set by the
                // upload listener.
                speedTestResults.setSpeedTestRxTraffic(ToastUtil.toTraffic(bean.getAllByte()));
                speedTestResults.setDownAverage(speedTestResult);

            }

            @Override
            public void onError(Exception e) {
                speedListener.onError();
            }
        });
        try {
            try {
                // A failed server lookup is only logged: the test still starts, but city, carrier
                // and id stay unset and info is not called.
                SpeedTestServer server = speedTestService.getServerManager().getBestServer();
                String city = server.getCity();
                String carrier = server.getOperator();
                String id = server.getId();
                speedTestResults.setCity(city);
                speedTestResults.setCarrier(carrier);
                speedTestResults.setSpeedId(id);
                // The address lookup writes into the same results object that the test callbacks
                // fill.
                getIp(id, speedTestResults);
                speedListener.info(city, carrier);
            } catch (IOException e) {
                LOG.error(e.getMessage());
            }
            // get() waits for the whole run, and onComplete below is reached only if it returns
            // normally.
            speedTestService.startSpeedTest(null, config).get();
            speedListener.onComplete(speedTestResults);
        } catch (ExecutionException | InterruptedException e) {
            LOG.error(e.getMessage());
            speedListener.onError();
        }

    }

    /**
     * Asks the service to suspend the running test and returns its answer; init must have run
     * first.
     */
    public boolean stop() {
        return speedTestService.suspendSpeedTest();
    }


}
