/*
 * Builds the video test's controller: every call returns a new DefaultVideoController for the
 * given context, handler and video info.
 */
package com.huawei.hwbest.ui.controller;

import android.content.Context;
import android.os.Handler;

import com.huawei.hwbest.entity.videotest.VideoInfoNew;

public class VideoControllerFactory {
    private VideoControllerFactory() {
    }

    public static VideoController create(Context context, Handler handler, VideoInfoNew info) {
        return new DefaultVideoController(context, handler, info);
    }
}
