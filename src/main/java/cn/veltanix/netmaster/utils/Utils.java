/*
 * Helpers that accept null: an emptiness check for collections, and a reader of a network
 * interface's hardware address through java.net.NetworkInterface.
 */
package cn.veltanix.netmaster.utils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;

public class Utils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * The hardware address of the named interface as "xx:xx:xx:xx:xx:xx", or "" when it cannot be
     * read.
     */
    public static String getMacAddress(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            // Only six-byte addresses are formatted. An unknown interface, a missing address or an
            // address of another length gives "".
            if (mac == null || mac.length != 6) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // %02x prints each byte as two lower-case hex digits, and a negative byte is taken
                // as unsigned, so -1 prints as ff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            return "";
        }
    }
}
