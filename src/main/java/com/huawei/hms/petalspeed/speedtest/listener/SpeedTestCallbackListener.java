package com.huawei.hms.petalspeed.speedtest.listener;

/**
 * Phase listener that receives the index and speed of each progress sample.
 */
public interface SpeedTestCallbackListener extends SpeedTestBaseCallbackListener {
    void onProcess(int index, float speed);
}
