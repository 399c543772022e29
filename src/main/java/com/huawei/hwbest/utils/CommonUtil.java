/*
 * Small helpers for random ids and for emptiness checks that treat null as empty.
 */
package com.huawei.hwbest.utils;

import java.util.Collection;
import java.util.UUID;

public class CommonUtil {
    private CommonUtil() {
    }

    public static String createUniqueId() {
        return UUID.randomUUID().toString();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmptyString(String s) {
        // Whitespace-only text counts as empty because it is trimmed first.
        return s == null || s.trim().isEmpty();
    }
}
