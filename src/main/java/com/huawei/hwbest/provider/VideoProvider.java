/*
 * Writes video test results into video_result, one JSON row per list element, each under the
 * current test id.
 */
package com.huawei.hwbest.provider;

import android.content.Context;

import com.huawei.hwbest.entity.videotest.VideoTestResults;

import java.util.List;

/**
 * The video_result table of SpeedProProvider: one row per video.
 */
public class VideoProvider extends ResultProvider {
    public VideoProvider(Context context) {
        super(context, "video_result");
    }

    /**
     * An empty list inserts no rows at all.
     */
    public void save(List<VideoTestResults> results) {
        for (VideoTestResults result : results) {
            insertResult(result);
        }
    }
}
