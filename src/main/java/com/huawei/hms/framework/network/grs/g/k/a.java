package com.huawei.hms.framework.network.grs.g.k;

import com.huawei.hms.framework.common.hianalytics.HianalyticsBaseData;

/**
 * Analytics data that carries the SDK version.
 */
public class a extends HianalyticsBaseData {
    /**
     * Every instance starts with sdk_version already set, so each report built from it carries the
     * version.
     */
    public a() {
        put("sdk_version", "6.0.0.300");
    }
}
