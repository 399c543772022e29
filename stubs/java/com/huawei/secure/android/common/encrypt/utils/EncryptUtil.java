// Stand-in for the secure-coding library's EncryptUtil (com.huawei.secure.android.common.encrypt):
// the random string that the speed-test library asks for, made with SecureRandom.
package com.huawei.secure.android.common.encrypt.utils;

import java.security.SecureRandom;

public class EncryptUtil {
    /**
     * @param length number of random bytes
     * @return the bytes as lower-case hex, two characters each
     */
    public static String generateSecureRandomStr(int length) {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
