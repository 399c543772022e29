/*
 * A SpeedTestServer that holds its descriptive fields and its ping, download and upload addresses
 * as plain strings. Only getters are declared, so nothing in this class sets a field.
 */
package com.huawei.hms.petalspeed.speedtest.model;

import com.huawei.hms.petalspeed.speedtest.SpeedTestServer;

/**
 * A speed test server with the addresses of its ping, download and upload services, as the
 * server list gives it.
 */
public class EditableSpeedTestServer implements SpeedTestServer {
    private String id;

    private String name;

    private String city;

    private String operator;

    private String pingUrl;

    private String downloadUrl;

    private String uploadUrl;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public String getOperator() {
        return operator;
    }

    public String getPingUrl() {
        return pingUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    /**
     * Leaves out the three addresses, so logging a server shows only its identity; null fields
     * print as "null".
     */
    @Override
    public String toString() {
        return "SpeedTestServer{id=" + id + ", name=" + name + ", city=" + city + ", operator=" + operator + "}";
    }
}
