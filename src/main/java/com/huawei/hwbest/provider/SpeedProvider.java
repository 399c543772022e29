/*
 * Each speed test result passed to save becomes one JSON row in speed_result, stored under the id
 * of the current test.
 */
package com.huawei.hwbest.provider;

import android.content.Context;

import com.huawei.hwbest.entity.speedtest.SpeedTestResults;

/**
 * The speed_result table of SpeedProProvider.
 */
public class SpeedProvider extends ResultProvider {
    public SpeedProvider(Context context) {
        super(context, "speed_result");
    }

    public void save(SpeedTestResults result) {
        insertResult(result);
    }
}
