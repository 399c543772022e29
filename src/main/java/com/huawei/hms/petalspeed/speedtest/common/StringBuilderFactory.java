package com.huawei.hms.petalspeed.speedtest.common;

/**
 * Makes the string builders of the library.
 */
public class StringBuilderFactory {
    /**
     * @param str first content
     * @return a builder holding str
     */
    public static StringBuilder create(String str) {
        return new StringBuilder(str);
    }
}
