/*
 * Each DyVideoTestResults passed to save becomes one JSON row in dy_video_result, stored under the
 * current test id.
 */
package com.huawei.hwbest.provider;

import android.content.Context;

import com.huawei.hwbest.entity.videotest.DyVideoTestResults;

/**
 * The dy_video_result table of SpeedProProvider.
 */
public class DyVideoProvider extends ResultProvider {
    public DyVideoProvider(Context context) {
        super(context, "dy_video_result");
    }

    public void save(DyVideoTestResults result) {
        insertResult(result);
    }
}
