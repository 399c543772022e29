/*
 * Two transfer directions a speed test can take, UP and DOWN.
 */
package com.huawei.hwbest.speedtest.enumeration;

public enum SpeedTestOption {
    UP,
    DOWN,
}
