/*
 * Runs one network speed test through the speed-test SDK and relays its events to a
 * caller-supplied HmSpeedListener. init must run before startTest or stop, because it creates the
 * SDK service, sets results to Mbps with callbacks on the SDK's MainExecutor, builds an optional
 * duration config and sets the progress throttle. startTest registers ping, upload and download
 * listeners that all fill one SpeedResultInfo, starts the test and waits on its future before
 * handing that result to onComplete. stop asks the SDK to suspend and clears isRunning.
 */
package cn.veltanix.netmaster.manager;

import android.content.Context;

import cn.veltanix.netmaster.log.Logger;
import cn.veltanix.netmaster.task.SpeedResultInfo;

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

import java.util.concurrent.ExecutionException;

public class HmTestManager {
    private static final Logger LOG = new Logger("HmTestManager");
    private SpeedTestService speedTestService;
    private static HmTestManager instance;
    private String hm_token;
    private SpeedTestConfig config;
    private volatile boolean isRunning;
    /**
     * Only every freq-th progress sample reaches the listener; init puts 4 back here whenever the
     * value it receives is zero or negative.
     */
    private int freq = 4;

    private HmTestManager() {}

    public static HmTestManager getInstance(){
        if(instance == null){
            instance = new HmTestManager();
        }
        return instance;
    }

    public void init(Context context, int downloadTime){
        // Uses one value for both durations and passes freq -1, which the four-argument init turns
        // into the default 4.
        init(context,downloadTime,downloadTime);
    }

    public void init(Context context, int downloadTime, int uploadTime){
        init(context, downloadTime,uploadTime, -1);
    }

    /**
     * A config is built only for downloadTime 3 to 15 inclusive, and uploadTime is not checked;
     * outside that range config stays null and startSpeedTest receives null. Each call replaces
     * the service and drops any earlier config.
     */
    public void init(Context context, int downloadTime, int uploadTime, int freq){
        config = null;
        this.hm_token = "token_test";
        speedTestService  = SpeedTestInitializer.initialize(context,hm_token);
        speedTestService.setSpeedTestUnit(SpeedTestUnit.MBPS);
        speedTestService.setCallbackExecutor(MainExecutor.getInstance());
        if(downloadTime >= 3 && downloadTime <=15){
            config = new SpeedTestConfig(new SpeedTestConfig.Builder().downloadTime(downloadTime).uploadTime(uploadTime));
        }

        if (freq > 0){
            this.freq = freq;
        } else {
            this.freq = 4;
        }
    }

    public void startTest(final HmSpeedListener listener){
        if(listener == null){
            return;
        }

        isRunning = true;
        //初始化结果
        SpeedResultInfo clientResult = new SpeedResultInfo();

        speedTestService.setPingCallbackListener(new PingCallbackListener() {
            @Override
            public void onComplete(SpeedResult.PingResult pingResult) {
                // Only the ping latency is kept, in the delay field of the result reported at the
                // end.
                clientResult.delay = pingResult.getPingLatency();
            }

            @Override
            public void onError(Exception e) {
                listener.onError();
            }
        });

        speedTestService.setUploadCallBackListener(new SpeedTestCallbackV2Listener() {
            @Override
            public void onStart(SpeedTestServer speedTestServer) { }
            @Override
            public void onProcess(SpeedValueBean speedValueBean) {
                // With freq 4, samples with index 0, 4, 8 and so on go to upProgress and the rest
                // are dropped; download below uses the same rule.
                if(speedValueBean.getIndex() % freq == 0){
                    listener.upProgress(speedValueBean.getSpeedValue());
                }
            }

            @Override
            public void onComplete(SpeedResult.LoadSpeedResult uploadSpeedResult) {
                clientResult.setAvgUpSpeed(uploadSpeedResult.getAvgSpeed());
            }

            @Override
            public void onError(Exception e) {
                listener.onError();
            }
        });

        speedTestService.setDownloadCallbackListener(new SpeedTestCallbackV2Listener() {
            @Override
            public void onStart(SpeedTestServer speedTestServer) {}

            @Override
            public void onProcess(SpeedValueBean speedValueBean) {
                if(speedValueBean.getIndex() % freq == 0){
                    listener.downProgress(speedValueBean.getSpeedValue());
                }
            }
            @Override
            public void onComplete(SpeedResult.LoadSpeedResult downloadSpeedResult) {
                clientResult.setAvgDownSpeed(downloadSpeedResult.getAvgSpeed());
            }
            @Override
            public void onError(Exception e) { listener.onError(); }
        });

        try {
            if(isRunning){
                // get() blocks this thread until the SDK's future completes; onComplete then gets
                // clientResult with whatever the callbacks filled in, and fields never set keep
                // their initial values.
                speedTestService.startSpeedTest(null,config).get();
                listener.onComplete(clientResult);
            }
        } catch ( ExecutionException | InterruptedException e) {
            // A failed or interrupted wait is logged and reported as onError; the ping, upload and
            // download listeners also call onError, so one run can report it more than once.
            LOG.error(e.getMessage());
            listener.onError();
        }

    }

    public interface HmSpeedListener{
        void onError();

        void downProgress(double bandwidth);

        void upProgress(double bandwidth);

        void onComplete(SpeedResultInfo info);

    }

    public boolean stop(){
        isRunning = false;
        // Returns the SDK's answer to the suspend request; isRunning is read only at the start of
        // startTest.
        return speedTestService.suspendSpeedTest();
    }

}
