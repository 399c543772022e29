package com.huawei.hms.petalspeed.speedtest.listener;

import com.huawei.hms.petalspeed.speedtest.SpeedTestServer;

import java.io.IOException;
import java.util.List;

/**
 * The speed test servers.
 */
public interface ServerManager {
    /**
     * @return the server with the shortest round trip
     * @throws IOException when the server list or the servers can't be reached
     */
    SpeedTestServer getBestServer() throws IOException;

    /**
     * @param page page number, from 1
     * @param size servers per page
     * @return the servers of that page, empty past the last one
     * @throws IOException when the server list can't be reached
     */
    List<SpeedTestServer> getServer(int page, int size) throws IOException;
}
