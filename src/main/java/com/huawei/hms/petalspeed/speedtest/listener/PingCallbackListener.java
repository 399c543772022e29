/*
 * Gets the ping phase's latency result through onComplete, or through onError the exception that
 * stopped it.
 */
package com.huawei.hms.petalspeed.speedtest.listener;

import com.huawei.hms.petalspeed.speedtest.model.SpeedResult;

/**
 * Listener of the ping phase.
 */
public interface PingCallbackListener {
    void onComplete(SpeedResult.PingResult pingResult);

    void onError(Exception exception);
}
