/*
 * Transfer protocols a speed test can use: FTP, SFTP or HTTP.
 */
package com.huawei.hwbest.speedtest.enumeration;

public enum SpeedTestProtocol {
    FTP,
    SFTP,
    HTTP,
}
