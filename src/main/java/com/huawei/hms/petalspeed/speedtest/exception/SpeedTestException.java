package com.huawei.hms.petalspeed.speedtest.exception;

import java.io.IOException;

/**
 * A speed test that can't go on: no server, cancelled, or a failed phase.
 */
public class SpeedTestException extends IOException {
    public SpeedTestException(String message) {
        super(message);
    }
}
