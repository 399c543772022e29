/*
 * Stand-in for the old UMeng social share SDK (a share service, not served here): hands out one
 * share service per descriptor.
 */
package com.umeng.socialize.controller;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UMServiceFactory {

    private static final Map<String, UMSocialService> SERVICES = new ConcurrentHashMap<>();

    private UMServiceFactory() {
    }

    public static UMSocialService getUMSocialService(String descriptor) {
        return SERVICES.computeIfAbsent(descriptor, UMSocialService::new);
    }
}
