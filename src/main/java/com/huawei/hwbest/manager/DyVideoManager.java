/*
 * Runs a short-video playback test on one view and reports progress and results to a listener.
 * startVideoTest binds a controller to the first video from DyVideoSourceManager, and every later
 * step runs as a numbered message on DouVideoTestHandler. A video ends on message 1011 (timeout),
 * 1015 (error, reached directly or through 1002 or 1017) or 1020. Each of these stops the
 * controller, records the result with showTestResult and calls testNextVideo. testNextVideo starts
 * the next video, or posts 1009 when the source has none left, and 1009 passes the collected
 * results to the listener. The activity must forward onPause, onResume and onStop so a paused
 * video can be replayed and pending messages dropped.
 */
package com.huawei.hwbest.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.huawei.hwbest.R;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.entity.TestResultInstance;
import com.huawei.hwbest.entity.enumeration.EnumCompletions;
import com.huawei.hwbest.entity.videotest.DyVideoTestResults;
import com.huawei.hwbest.entity.videotest.VideoInfoNew;
import com.huawei.hwbest.entity.videotest.VideoTestResults;
import com.huawei.hwbest.setting.SettingManager;
import com.huawei.hwbest.ui.controller.DefaultVideoController;
import com.huawei.hwbest.ui.controller.VideoController;
import com.huawei.hwbest.ui.controller.VideoControllerFactory;
import com.huawei.hwbest.ui.view.DyVideoTestView;
import com.huawei.hwbest.utils.ToastUtil;

import java.lang.ref.WeakReference;

public class DyVideoManager {
    /**
     * Delay in milliseconds between the 1008 polls that run while the player is still in initial
     * buffering.
     */
    private static final int DELAY_TIME_200 = 200;
    protected static final AppLogger LOG = new AppLogger("DyVideoManager");
    private static final int   NUM_10 = 10;
    private static final int   NUM_1000 = 1000;
    private static final int   NUM_100 = 100;
    /**
     * Used both as the analysis timeout that 1001 arms and as the upper bound for the recorded
     * time length; an initial buffer time of this value counts as failure.
     */
    private static final int   TIME_LONG = 3000;
    private Context mContext;
    private DouVideoTestHandler handler;
    private VideoController videoController = null;
    /**
     * Overall progress, equal to the reported percentage times progressAverageCount; rewritten by
     * testNextVideo on each advance or replay.
     */
    private int allProgress = 0;
    /**
     * Result object returned by the current controller's bindView; replaced for each video and
     * filled in by the handler cases before showTestResult records it.
     */
    private VideoTestResults videoTestResults = null;
    private DyVideoTestView dyvideoTestView;
    private DyVideoTestListener mVideoTestListener;
    /**
     * Cleared in onPause while the test is terminating, so onResume does not re-post 1001.
     */
    private boolean isVideoTesting = true;
    /**
     * Video captured in onPause so that onResume can replay it from the start on a fresh
     * controller.
     */
    private VideoInfoNew mInfo;
    private double progressAverageCount = 0;
    /**
     * One-based index of the video whose result comes next; testNextVideo(null) advances it after
     * reporting progress, and a replay leaves it unchanged.
     */
    private int videoNum = 1;
    /**
     * Percentage of progress per video, set to 100 / 10 * 2 = 20 in startVideoTest, so five
     * finished videos report 100.
     */
    private int videoAverageCount;

    /**
     * 短视频测速界面
     *
     * @param context test activity
     * @param display 测试视频界面
     * @param listener 视频测速结果回调
     */
    public DyVideoManager(Context context, DyVideoTestView display, DyVideoTestListener listener) {
        mContext = context;
        mVideoTestListener = listener;
        dyvideoTestView = display;
        // A null view, listener or context throws IllegalArgumentException; the fields are
        // assigned first, but no instance is returned when a check fails.
        if (dyvideoTestView == null) {
            throw new IllegalArgumentException("videoTestView is null");
        }
        if (mVideoTestListener == null) {
            throw new IllegalArgumentException("VideoTestListener is null");
        }
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }
        // The no-argument Handler constructor binds to the calling thread's Looper, so the manager
        // must be built on a thread that has one; every message case then runs serially on that
        // thread.
        handler =new DouVideoTestHandler(this);

    }

    /**
     * 短视频测速结果回调
     */
    public interface DyVideoTestListener {
        /**
         * 测试中
         * @param progress 进度
         */
        void updateProgress(int progress);

        /**
         * 测试完成
         * @param dyVideoResults 结果
         */
        void videoTestFininsh(DyVideoTestResults dyVideoResults);

        /**
         * 设置错误
         * @param errorReason 错误原因
         */
        void failed(String errorReason);
    }

    /**
     * 继续下一个测试
     */
    private void forwardNextTestFragment() {
        // Hands over the results that showTestResult accumulated in TestResultInstance; reached
        // only from message 1009.
        mVideoTestListener.videoTestFininsh(TestResultInstance.getInstance().getDyVideoResults());
    }

    /**
     * 获取下一个视频数据
     */
    private VideoInfoNew getNextVideo() {
        // Advances the source's shared index and returns null once its list or recycle limit is
        // used up.
        return DyVideoSourceManager.getInstance().getNextDyVideo();
    }
/**
     * on pause 事件处理
     */
    public void onPause() {
        // The lifecycle hooks do nothing unless the "5svideo" feature is enabled, the same check
        // that makes startVideoTest refuse to start.
        if (!SettingManager.getInstance().isFeatureEnabled("5svideo")) {
            return;
        }
        LOG.debug("dyvideo test pause");
        // While terminating, the test is abandoned, so no replay is prepared. Otherwise the
        // current video is kept for onResume; the cast requires the factory to have returned a
        // DefaultVideoController.
        if (TestManager.getInstance().isTerminaling()) {
            isVideoTesting = false;
        } else {
            if (videoController != null) {
                mInfo = ((DefaultVideoController) videoController).getCurrentVideo();
            }
        }
    }

    /**
     * 恢复
     */
    public void onResume() {
        if (!SettingManager.getInstance().isFeatureEnabled("5svideo")) {
            return;
        }
        LOG.debug("dyvideo test resume");
        // Nothing is restarted unless TestManager reports a test in progress.
        if (!TestManager.getInstance().isTesting()) {
            return;
        }
        // Without a saved video, playback restarts on the existing controller by re-posting 1001,
        // which also arms a new 1011 timeout. With one, the old controller is stopped and its
        // pending timeout and indicator polling are dropped, so they cannot act on the new
        // controller; the video is then replayed without advancing videoNum.
        if (mInfo == null) {
            if (isVideoTesting && videoController != null) {
                handler.sendEmptyMessage(1001);
            }
        } else {
            if (videoController != null) {
                videoController.stop();
            }
            handler.removeMessages(1011);
            handler.removeMessages(1008);
            resetViews();
            testNextVideo(mInfo);
        }
    }

    /**
     * on stop 中的视频处理事件
     */
    public void onStop() {
        if (!SettingManager.getInstance().isFeatureEnabled("5svideo")) {
            return;
        }
        if (videoController != null) {
            // The controller is stopped and TestManager reset first; then every pending message
            // and callback is dropped, so no timeout or polling step runs after the screen stops.
            videoController.stop();
        }
        LOG.info("dyvideo onStop == called");
        TestManager.getInstance().isTerminaling();
        TestManager.getInstance().reset();
        handler.removeCallbacksAndMessages(null);
    }

    private void resetViews() {
        // Zeroes the bar whose maximum startVideoTest set to 10, so each video starts counting
        // indicator steps again.
        dyvideoTestView.getProgressBar().setProgress(0);
    }

    /**
     * 视频测速结果
     * @param isSuccess 是否记录结果
     */
    private void showTestResult(boolean isSuccess) {
        if (videoController != null) {
            // Traffic is written before the isSuccess check, so it is stored on every call.
            double rxTraffic = videoController.getRxTraffic();
            videoTestResults.setVideoTestRxTraffic(rxTraffic);
        }
        if (isSuccess) {
            int initialBufferTime ;
            if (videoTestResults == null) {
                Log.i("video play failed!", "failed");
            } else {
                initialBufferTime = videoTestResults.getInitialBufferTime();
                // Example: duration 1200, buffer time 800 and initial buffer time 1500 sum to
                // 3500, which is capped at 3000; 900 + 0 + 600 = 1500 is kept as is.
                int mTime = videoTestResults.getDuration() + videoTestResults.getBufferTime()
                        + initialBufferTime;
                if (mTime > TIME_LONG) {
                    videoTestResults.setTimeLong(TIME_LONG);
                } else {
                    videoTestResults.setTimeLong(mTime);
                }
                videoTestResults.setBufferTime(videoTestResults.getInitialBufferTime());
                videoTestResults.setBufferTimes(videoTestResults.getBufferTimes());
                videoTestResults.setDownloadSpeedAvg(videoTestResults.getDownloadSpeedAvg());
                videoTestResults.setDownloadSpeedMax(videoTestResults.getDownloadSpeedMax());
                // An initial buffer time of zero or less, or one at the 3000 ms cap as the 1011
                // timeout sets it, marks the video failed, but the result is still added below.
                if ((initialBufferTime >= TIME_LONG) || (initialBufferTime <= 0)) {
                    videoTestResults.setCompletions(EnumCompletions.FAILURE);
                }
                // Results pile up in TestResultInstance in the order videos end; 1009 later hands
                // them all to the listener.
                TestResultInstance.getInstance().addDyVideoResult(videoTestResults);
            }
        }
    }

    /**
     * 测试下一个测试视频
     * @param vin 视频
     */
    private void testNextVideo(final VideoInfoNew vin) {
        // A non-null vin is a replay from onResume and reports the progress reached before the
        // current video, e.g. videoNum 3 gives (3 - 1) * 20 = 40. Null means the current video
        // ended, so videoNum * 20 is reported and videoNum advances, e.g. 3 reports 60 and becomes
        // 4.
        VideoInfoNew in = vin;
        if (null != in) {
            if (mVideoTestListener != null) {
                mVideoTestListener.updateProgress((videoNum - 1) * videoAverageCount);
                allProgress = (int)((videoNum - 1) * videoAverageCount * progressAverageCount);
            }
        } else {
            in = getNextVideo();
            if (mVideoTestListener != null) {
                int video = videoNum * videoAverageCount;

                // Values above 100 are not reported, so after the fifth video only videoNum keeps
                // growing.
                if (video <= NUM_100) {
                    mVideoTestListener.updateProgress(video);
                    allProgress = (int)(videoNum * videoAverageCount * progressAverageCount);
                }
            }
            videoNum++;
        }
        if (in != null) {
            // Each video gets a new controller, built with the application context, and a new
            // result object bound to the same view and handler.
            videoController = VideoControllerFactory.create(mContext.getApplicationContext(),
                    handler, in);
            videoTestResults = videoController.bindView(dyvideoTestView);
            ((DefaultVideoController) videoController).setDownloadLimit(
                    SettingManager.getInstance().getDownloadLimit());
            // After the controller starts, 1001 is posted to begin playback, stamp the test id and
            // arm the 1011 timeout.
            videoController.start();
            resetViews();
            handler.sendEmptyMessage(1001);
        } else {
            // When no video is left, 1009 reports 100 percent and forwards the results.
            handler.sendEmptyMessage(1009);
        }
    }

    /**
     * 开始视频测速
     */
    public void startVideoTest() {
        if (!SettingManager.getInstance().isFeatureEnabled("5svideo")) {
            // Without the feature, the listener's failed callback receives "invalid biz"; with an
            // empty source list only a toast is shown and no listener callback fires.
            mVideoTestListener.failed("invalid biz");
            return;
        }
        VideoInfoNew in = DyVideoSourceManager.getInstance().getNextDyVideo();
        if (in == null) {
            ToastUtil.show(mContext, "短视频列表为空");
            return;
        }
        isVideoTesting = true;
        videoController = VideoControllerFactory.create(mContext, handler, in);
        ((DefaultVideoController) videoController).setDownloadLimit(
                SettingManager.getInstance().getDownloadLimit());
        dyvideoTestView.getProgressBar().setVisibility(View.VISIBLE);
        // Ten steps: case 1008 adds one each time refreshIndicators returns true, and 1020 sets
        // the bar to the download limit.
        dyvideoTestView.getProgressBar().setMax(NUM_10);
        videoTestResults = videoController.bindView(dyvideoTestView);
        // 100 / 10 * 2 = 20 percent per video.
        videoAverageCount = NUM_100 / NUM_10 * 2;
        videoController.start();
    }

    /**
     * Holds the manager only through a WeakReference, so queued messages do not keep it, its
     * context or its view alive; once it has been collected, messages return early.
     */
    private static class DouVideoTestHandler extends Handler {
        private final WeakReference<DyVideoManager> reference;

        DouVideoTestHandler(DyVideoManager manager) {
            reference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            DyVideoManager manager = reference.get();
            if (manager == null) {
                return;
            }
            switch (msg.what) {
                // Starts playback and shows the analysing tip. The 1011 timeout set here is
                // cancelled by 1010 once playback begins, by 1015 and 1020, and by onResume before
                // a replay.
                case 1001:
                    // A new test id is stamped every time playback starts, including a restart
                    // posted by onResume.
                    manager.videoTestResults.setTestId(System.currentTimeMillis());
                    manager.videoController.startPlayback();
                    manager.dyvideoTestView.getProgressBar().setVisibility(View.VISIBLE);
                    manager.dyvideoTestView.getMediaPlayerProgreesBar().setVisibility(View.VISIBLE);
                    manager.dyvideoTestView.getMediaPlayerTips()
                            .setText(manager.mContext.getResources().getString(R.string.status_analyse));
                    manager.dyvideoTestView.getMediaPlayerTips().setVisibility(View.VISIBLE);
                    // 分析超时后结束当前视频
                    sendEmptyMessageDelayed(1011, TIME_LONG);
                    break;

                case 1010:
                    // arg1 carries the play status and arg2 the timestamp, both passed on to
                    // onPlayingEvent.
                    int playStatus = msg.arg1;
                    int ts = msg.arg2;
                    LOG.debug("MSG_ON_PLAYING_KEY_EVENT playStatus = %s,"
                            + "timestamp = %s", playStatus, ts);
                    manager.videoController.onPlayingEvent(playStatus, ts);
                    Log.i("play begin time = %s", String.valueOf(System.currentTimeMillis()));
                    // Once playback begins, any pending 1008 is replaced by a single immediate
                    // refresh with arg1 0, and the loading spinner and tip are hidden.
                    removeMessages(1011);
                    removeMessages(1008);
                    Message message = obtainMessage(1008);
                    message.arg1 = 0;
                    sendMessage(message);
                    manager.dyvideoTestView.getMediaPlayerProgreesBar().setVisibility(View.GONE);
                    manager.dyvideoTestView.getMediaPlayerTips().setVisibility(View.GONE);
                    break;

                case 1008:
                    int indicator = msg.arg1;
                    // arg1 为 1 表示仍在初始缓冲中
                    if (1 == indicator) {
                        Log.e("MSG_ON_REFRESH_INDICATORS STATUS_INIT_BUFFERING downloadSpeed = %s",
                                ToastUtil.formatSpeed(manager.videoController.getDownloadSpeed()));
                        // Re-posts itself every 200 ms, logging the download speed, until a 1010,
                        // 1011, 1002 or 1017 case, onResume or onStop removes it.
                        message = obtainMessage(1008);
                        message.arg1 = 1;
                        sendMessageDelayed(message, DELAY_TIME_200);
                        Log.i("at initial buffering duration", "");
                    } else {
                        // Stamps the start time, then lets the controller refresh its indicators,
                        // with the controller itself as listener; the cast requires it to
                        // implement IndicatorListener. A true return moves the bar one step out of
                        // 10.
                        manager.videoTestResults.setCurrentTestStartTime(System.currentTimeMillis());
                        boolean isNeedNextVideo = manager.videoController.refreshIndicators(
                                (VideoController.IndicatorListener) manager.videoController);
                        Log.e("MSG_ON_REFRESH_INDICATORS downloadSpeed = %s",
                                ToastUtil.formatSpeed(manager.videoController.getDownloadSpeed()));
                        if (isNeedNextVideo) {
                            int p = manager.dyvideoTestView.getProgressBar().getProgress();
                            manager.dyvideoTestView.getProgressBar().setProgress(++p);
                        }
                    }
                    break;

                case 1009:
                    if (manager.mVideoTestListener != null) {
                        // Full progress is reported before forwarding, even when fewer than five
                        // videos ran.
                        manager.mVideoTestListener.updateProgress(NUM_100);
                    }
                    manager.forwardNextTestFragment();
                    break;

                case 1003:
                    // Cases 1003, 1012, 1013 and 1019 forward directly to the controller; 1007 and
                    // 1004 show loading; 1005 and 1006 hide the spinner and tip.
                    manager.videoController.pause();
                    break;

                case 1007:
                    manager.dyvideoTestView.getMediaPlayerProgreesBar().setVisibility(View.VISIBLE);
                    manager.dyvideoTestView.getMediaPlayerTips()
                            .setText(manager.mContext.getResources().getString(R.string.status_loading));
                    manager.dyvideoTestView.getMediaPlayerTips().setVisibility(View.VISIBLE);
                    break;

                case 1004:
                    manager.dyvideoTestView.getMediaPlayerTips()
                            .setText(manager.mContext.getResources().getString(R.string.status_loading));
                    manager.videoController.showBuffering();
                    break;

                case 1005:
                case 1006:
                    manager.dyvideoTestView.getMediaPlayerProgreesBar().setVisibility(View.GONE);
                    manager.dyvideoTestView.getMediaPlayerTips().setVisibility(View.GONE);
                    break;

                case 1011:
                    // Timeout path: polling and any pending 1005 are cancelled, and the initial
                    // buffer time is set to 3000 so that showTestResult marks the video failed
                    // before the test moves on.
                    removeMessages(1008);
                    removeMessages(1005);
                    manager.dyvideoTestView.getMediaPlayerTips().setVisibility(View.GONE);
                    manager.videoTestResults.setInitialBufferTime(TIME_LONG);
                    manager.videoController.stop();
                    manager.showTestResult(true);
                    manager.testNextVideo(null);
                    break;

                case 1012:
                    manager.videoController.setPaused(true);
                    break;

                case 1013:
                    manager.videoController.resume();
                    break;

                case 1019:
                    manager.videoController.stopPlayback();
                    break;

                case 1015:
                    removeMessages(1011);
                    // The result is cleared before the error code is stored, so measurements from
                    // this video are dropped. The code is 1002 or 1017 when the message came from
                    // those cases, and the result is still recorded even though it is marked as a
                    // failure.
                    manager.videoTestResults.reset();
                    manager.videoTestResults.setErrorCode(msg.arg1);
                    manager.videoController.releaseResources();
                    manager.videoController.stop();
                    manager.videoTestResults.setCompletions(EnumCompletions.FAILURE);
                    manager.showTestResult(true);
                    manager.testNextVideo(null);
                    break;

                case 1002:
                    // 1002 and 1017 differ only in the code they pass: each hides the spinner and
                    // tip, stops polling and posts 1015 with arg1 set to its own number.
                    removeMessages(1008);
                    removeMessages(1005);
                    manager.dyvideoTestView.getMediaPlayerProgreesBar().setVisibility(View.GONE);
                    manager.dyvideoTestView.getMediaPlayerTips().setVisibility(View.GONE);
                    Message message1 = obtainMessage(1015);
                    message1.arg1 = 1002;
                    sendMessage(message1);
                    break;

                case 1017 :
                    removeMessages(1008);
                    removeMessages(1005);
                    manager.dyvideoTestView.getMediaPlayerProgreesBar().setVisibility(View.GONE);
                    manager.dyvideoTestView.getMediaPlayerTips().setVisibility(View.GONE);
                    message1 = obtainMessage(1015);
                    message1.arg1 = 1017;
                    sendMessage(message1);
                    break;

                case 1020 :
                    // Cancels the timeout, sets the bar to the download limit, then stops and
                    // records the video without marking it failed here; showTestResult still
                    // applies its initial-buffer rule.
                    removeMessages(1011);
                    manager.dyvideoTestView.getProgressBar()
                            .setProgress(SettingManager.getInstance().getDownloadLimit());
                    manager.videoController.stop();
                    manager.showTestResult(true);
                    manager.testNextVideo(null);
                    break;
                default:
                    break;
            }
        }

        public void release() {
            // Drops all queued work and clears the reference, so any message that arrives later
            // returns early.
            this.removeCallbacksAndMessages(null);
            this.reference.clear();
        }
    }
}
