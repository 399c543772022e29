package com.huawei.hms.petalspeed.speedtest.common;

/**
 * Argument checks of the public API.
 */
public class CheckParamUtils {
    /**
     * @param object argument
     * @param message message of the exception
     * @throws NullPointerException when the argument is null
     */
    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }
}
