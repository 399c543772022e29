// Stand-in for the HiAnalytics SDK's reporting instance (com.huawei.hianalytics.process): the
// calls that the speed-test library makes on it.
package com.huawei.hianalytics.process;

import android.content.Context;

import java.util.LinkedHashMap;

public interface HiAnalyticsInstance {
    void onEvent(int type, String eventId, LinkedHashMap<String, String> data);

    void onPause(Context context, LinkedHashMap<String, String> data);

    void onResume(Context context, LinkedHashMap<String, String> data);
}
