// Stand-in for the HiAnalytics SDK's instance registry (com.huawei.hianalytics.process): analytics
// reporting is a service that is not here, so no instance is registered under any tag.
package com.huawei.hianalytics.process;

public class HiAnalyticsManager {
    public static HiAnalyticsInstance getInstanceByTag(String tag) {
        return null;
    }
}
