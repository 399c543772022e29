package com.huawei.hms.petalspeed.speedtest;

/**
 * A speed test server as the server list describes it.
 */
public interface SpeedTestServer {
    String getId();

    String getName();

    String getCity();

    String getOperator();
}
