package com.huawei.hwbest.utils;

import android.content.Context;

import com.huawei.hwbest.entity.AbsLocation;
import com.huawei.hwbest.entity.CollectorResults;
import com.huawei.hwbest.entity.TestResultInstance;
import com.huawei.hwbest.entity.map.LocationBean;

/**
 * Fills a result's location from the engine's current location, the one kept in the collector
 * results (BaiduLocationService writes it there). Nothing is filled while none is known.
 */
public class LocationLoader {
    private LocationLoader() {
    }

    public static void load(Context context, AbsLocation target) {
        CollectorResults collector = TestResultInstance.getInstance().getCollectorResults();
        LocationBean current = collector == null ? null : collector.getLocation();
        if (current == null || target == null || current == target) {
            return;
        }
        target.setProvince(current.getProvince());
        target.setCity(current.getCity());
        if (target instanceof LocationBean) {
            ((LocationBean) target).setLat(current.getLat());
            ((LocationBean) target).setLon(current.getLon());
        }
    }

    public static void loadLocation(Context context, LocationBean target) {
        load(context, target);
    }

    public static void requestLocation(Context context, LocationBean target) {
        load(context, target);
    }
}
