// Stand-in for the secure-coding library's SafeString (com.huawei.secure.android.common.util):
// String methods that answer "" (substring) or the string itself (replace) instead of throwing on
// bad input. The work is String's own.
package com.huawei.secure.android.common.util;

public class SafeString {
    public static String substring(String str, int beginIndex) {
        try {
            return str.substring(beginIndex);
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String substring(String str, int beginIndex, int endIndex) {
        try {
            return str.substring(beginIndex, endIndex);
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String replace(String str, CharSequence target, CharSequence replacement) {
        try {
            return str.replace(target, replacement);
        } catch (RuntimeException e) {
            return str;
        }
    }
}
