package com.huawei.hms.petalspeed.speedtest.listener;

import com.huawei.hms.petalspeed.speedtest.SpeedTestServer;
import com.huawei.hms.petalspeed.speedtest.model.SpeedResult;

/**
 * Listener of a download or upload phase. Progress comes through its sub-interfaces.
 */
public interface SpeedTestBaseCallbackListener {
    void onStart(SpeedTestServer speedTestServer);

    void onComplete(SpeedResult.LoadSpeedResult loadSpeedResult);

    void onError(Exception exception);
}
