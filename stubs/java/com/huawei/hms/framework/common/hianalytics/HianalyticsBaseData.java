// Stand-in for the HMS framework's analytics record (com.huawei.hms.framework.common.hianalytics):
// the key-value data of one report, with the put that its subclasses call.
package com.huawei.hms.framework.common.hianalytics;

import java.util.LinkedHashMap;

public class HianalyticsBaseData {
    private final LinkedHashMap<String, String> data = new LinkedHashMap<>();

    public HianalyticsBaseData put(String key, String value) {
        data.put(key, value);
        return this;
    }
}
