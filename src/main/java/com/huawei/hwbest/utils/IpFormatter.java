package com.huawei.hwbest.utils;

/**
 * IPv4 addresses as Android keeps them in an int (first octet in the low byte).
 */
public class IpFormatter {
    private IpFormatter() {
    }

    public static String format(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                + ((ip >> 24) & 0xFF);
    }
}
