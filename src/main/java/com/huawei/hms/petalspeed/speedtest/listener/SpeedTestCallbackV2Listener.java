package com.huawei.hms.petalspeed.speedtest.listener;

import com.huawei.hms.petalspeed.speedtest.model.SpeedValueBean;

/**
 * Phase listener that receives each progress sample whole.
 */
public interface SpeedTestCallbackV2Listener extends SpeedTestBaseCallbackListener {
    void onProcess(SpeedValueBean speedValueBean);
}
