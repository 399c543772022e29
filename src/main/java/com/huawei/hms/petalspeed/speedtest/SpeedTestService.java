package com.huawei.hms.petalspeed.speedtest;

import com.huawei.hms.petalspeed.speedtest.listener.PingCallbackListener;
import com.huawei.hms.petalspeed.speedtest.listener.ServerManager;
import com.huawei.hms.petalspeed.speedtest.listener.SpeedTestBaseCallbackListener;
import com.huawei.hms.petalspeed.speedtest.model.SpeedResult;
import com.huawei.hms.petalspeed.speedtest.model.SpeedTestUnit;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * Speed test service: server list, ping, download and upload against a speed test server.
 */
public interface SpeedTestService {
    /**
     * @return the manager of the speed test servers.
     */
    ServerManager getServerManager();

    /**
     * @param executor executor that delivers every listener call.
     */
    void setCallbackExecutor(Executor executor);

    /**
     * @param speedTestUnit unit of the speeds handed to the listeners.
     */
    void setSpeedTestUnit(SpeedTestUnit speedTestUnit);

    /**
     * Starts a test with the default configuration.
     *
     * @param speedTestServer server to test against, null for the best one.
     * @return the running test.
     */
    Future<SpeedResult> startSpeedTest(SpeedTestServer speedTestServer);

    /**
     * Starts a test.
     *
     * @param speedTestServer server to test against, null for the best one.
     * @param speedTestConfig configuration, null for the default one.
     * @return the running test.
     */
    Future<SpeedResult> startSpeedTest(SpeedTestServer speedTestServer, SpeedTestConfig speedTestConfig);

    /**
     * Stops the running test.
     *
     * @return true
     */
    boolean suspendSpeedTest();

    void setPingCallbackListener(PingCallbackListener pingCallbackListener);

    void setDownloadCallbackListener(SpeedTestBaseCallbackListener speedTestCallbackListener);

    void setUploadCallBackListener(SpeedTestBaseCallbackListener generalCallbackListener);
}
