// Stand-in for the secure-coding library's SafeBase64 (com.huawei.secure.android.common.util):
// android.util.Base64 that answers an empty result instead of throwing on bad input.
package com.huawei.secure.android.common.util;

import android.util.Base64;

public class SafeBase64 {
    public static byte[] decode(String str, int flags) {
        try {
            return Base64.decode(str, flags);
        } catch (RuntimeException e) {
            return new byte[0];
        }
    }

    public static String encodeToString(byte[] input, int flags) {
        try {
            return Base64.encodeToString(input, flags);
        } catch (RuntimeException e) {
            return "";
        }
    }
}
