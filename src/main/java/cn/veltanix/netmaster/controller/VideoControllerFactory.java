/*
 * Creates a WiseVideoController on every call, whatever the video, and hands it the video info
 * that initView later reads.
 */
package cn.veltanix.netmaster.controller;

import android.content.Context;
import android.os.Handler;

import com.huawei.hwbest.entity.videotest.VideoInfoNew;

public class VideoControllerFactory {

	public static VideoController createVideoController(Context context,
			Handler handler, VideoInfoNew vin) {
		AbstractController controller;
		controller = new WiseVideoController(context, handler);
		controller.setVideoInfo(vin);
	return controller;
	}


}
