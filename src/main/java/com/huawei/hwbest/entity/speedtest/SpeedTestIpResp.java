package com.huawei.hwbest.entity.speedtest;

import cn.veltanix.netmaster.entity.BaseResp;

/**
 * Reply of /server/speedtest: the address of the chosen speed-test server.
 */
public class SpeedTestIpResp extends BaseResp {
    private String data;

    public String getData() {
        return data;
    }
}
