/*
 * Holds collection emptiness checks, random box ids and interface MAC lookups; a MAC lookup
 * returns "" on every failure instead of throwing.
 */
package com.huawei.hwbest.utils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

public class ListUtils {
    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * A new box id: 16 hex digits.
     */
    public static String generateBoxId() {
        // The UUID's 32 hex digits lose their dashes and only the first 16 are kept.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    /**
     * The hardware address of the named interface as "aa:bb:cc:dd:ee:ff", or "" when it has none.
     */
    public static String getMacAddress(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            // A missing interface and one without a hardware address both lead to the empty result
            // below.
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Masking with 0xFF keeps bytes above 0x7F from printing as negative: byte -1
                // gives "ff".
                sb.append(String.format(Locale.US, "%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (SocketException e) {
            return "";
        }
    }
}
