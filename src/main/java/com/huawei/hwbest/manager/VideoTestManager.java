/*
 * Runs a sequence of video playback tests. For each video it reports the score, lag count, buffer
 * time, resolution, source and download speed to a VideoTestListener, and it collects per-video
 * results in TestResultInstance. startVideoTest picks the first video from TestManager, builds a
 * controller through VideoControllerFactory with this manager's VideoHandler, and loads it;
 * testRunnerStartVideo reaches startVideoTest through TestRunner. After that, messages processed
 * by VideoHandler drive the run: failures and timeouts become MSG_ON_PLAY_ERROR and retry through
 * nextvideo, WHAT_ON_CIRCLE saves the current video and advances through testNextVideo, and
 * MSG_ON_FORWARD ends the run. The controller, videoTestResults and the progress counters are
 * shared state that is replaced each time a new video starts, and cancel sets a flag that makes
 * the handler drop every later message.
 */
package com.huawei.hwbest.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;

import com.huawei.hwbest.R;
import com.huawei.hwbest.entity.TestResultInstance;
import com.huawei.hwbest.entity.enumeration.EnumCompletions;
import com.huawei.hwbest.entity.videotest.VideoInfoNew;
import com.huawei.hwbest.entity.videotest.VideoTestResults;
import com.huawei.hwbest.http.GsonProvider;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.setting.SettingManager;
import com.huawei.hwbest.ui.controller.DefaultVideoController;
import com.huawei.hwbest.ui.controller.VideoController;
import com.huawei.hwbest.ui.controller.VideoControllerFactory;
import com.huawei.hwbest.ui.view.SpeedProDialog;
import com.huawei.hwbest.ui.view.VideoTestView;
import com.huawei.hwbest.utils.FormatUtils;
import com.huawei.hwbest.utils.ToastUtil;
import com.huawei.uvmos.api.MediaInputInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoTestManager {
    protected static final AppLogger LOG = new AppLogger("VideoTestManager");
    /**
     * Size of the overall progress scale; it is split evenly among the checked videos and sent as
     * the final value when the run ends.
     */
    private static final int COUNT_100 = 100;
    /**
     * Multiplier applied to the configured video duration when a measured total exceeds TIME_LONG.
     */
    private static final int COUNT_1000 = 1000;
    private static final int NUM_2 = 2;
    private static final int DELAY_TIME_200 = 200;
    private static final int NUM_5 = 5;
    /**
     * Delay in milliseconds, used with sendEmptyMessageDelayed, after which a video that has not
     * produced a playing key event is treated as a load timeout.
     */
    private static final int TEST_TIME_OUT = 10000;
    /**
     * Threshold for duration plus buffer time plus initial buffer time; above it, the stored
     * length is replaced by the configured duration times COUNT_1000.
     */
    private static final int TIME_LONG = 8000;

    /**
     * Business keys checked with SettingManager.isEnabled and matched in TestRunner's next
     * callback; when video is disabled, the public entry points return early.
     */
    private static final String BIZ_VIDEO = "1video";
    private static final String BIZ_WEBPAGE = "2web";

    // Message codes exchanged between the video controller and VideoHandler
    private static final int MSG_ON_LOADING = 1001;
    private static final int MSG_ON_LOAD_FAIL = 1002;
    private static final int MSG_ON_BUFFERING_END = 1003;
    private static final int MSG_ON_BUFFERING = 1004;
    private static final int MSG_ON_PRESHOOK = 1005;
    private static final int MSG_ON_HIDELOADING = 1006;
    private static final int MSG_ON_SHOW_PROGRESSBAR = 1007;
    private static final int MSG_ON_REFRESH_DURATION = 1008;
    private static final int MSG_ON_FORWARD = 1009;
    private static final int MSG_ON_PLAYING_KEY_EVENT = 1010;
    private static final int MSG_ON_LOAD_TIMEOUT = 1011;
    private static final int MSG_ON_BUFFER_MUTED = 1012;
    private static final int MSG_ON_BUFFERED = 1013;
    /**
     * Every failure path ends here; arg1 carries the error code that is written into the results.
     */
    private static final int MSG_ON_PLAY_ERROR = 1015;
    private static final int MSG_ON_BUFFERED_TIMEOUT = 1017;
    private static final int MSG_ON_RELEASE = 1019;
    /**
     * Sent by the error dialog in circle-test mode to close out the current video and move on.
     */
    private static final int WHAT_ON_CIRCLE = 1020;

    private SurfaceHolder mSurfaceHolder;

    /**
     * Video saved by onPause so that onResume can restart it; testNextVideo clears it when it
     * advances to a new video.
     */
    private VideoInfoNew mInfo;

    /**
     * Result object returned by the current controller's bindView; it is replaced for each new
     * video and written by the handler.
     */
    protected VideoTestResults videoTestResults = null;
    private Context mContext;
    private VideoController videoController = null;
    private VideoHandler handler;
    private VideoTestView videoTestView;
    /**
     * Divisor between allProgress and the progress reported in refreshUi; startVideoTest sets it
     * to 1, so the reported progress equals allProgress.
     */
    private double progressAverageCount = 0.0D;
    private VideoTestListener mVideoTestListener;
    private boolean isSupportCircleVplay = false;
    /**
     * One-based index of the video being tested; only testNextVideo(null) increments it, so
     * retries after errors stay on the same progress slice.
     */
    private int videoNum = 1;
    /**
     * Share of the 100-point scale given to each video, computed with integer division in
     * startVideoTest.
     */
    private int videoAverageCount = COUNT_100;
    /**
     * Set once the run has finished, so that the error dialog is not shown afterwards.
     */
    private boolean isVideoFinish = false;
    /**
     * Accumulated overall progress; it is set to the start of the current video's slice and grows
     * by 2 on each refreshUi call.
     */
    private int allProgress = 0;
    private SpeedProDialog videoErrorDialog;
    /**
     * Cleared by onPause when TestManager is terminating, which stops onResume from re-sending the
     * loading message.
     */
    private boolean isVideoTesting = true;
    /**
     * While true, VideoHandler discards every message; cancel sets it and startVideoTest clears
     * it.
     */
    private boolean canceled;
    /**
     * Click counter for the voice icon: even values resume playback and odd values pause it. It is
     * not reset between runs.
     */
    private int num = 1;
    /**
     * Scores collected on the refresh ticks for which refreshIndicator reported that a calculation
     * is needed.
     */
    private ArrayList<Double> uvMosDataSet = new ArrayList<Double>();

    public VideoTestManager(Context context, VideoTestView videoTestView, VideoTestListener listener) {
        this.mContext = context;
        this.videoTestView = videoTestView;
        this.mVideoTestListener = listener;
        // Created once per manager and passed to every controller the factory builds.
        handler = new VideoHandler(this);
    }

    /**
     * Rejects a null context, view or listener with IllegalArgumentException before constructing
     * the manager.
     */
    public static VideoTestManager create(Context context, VideoTestView videoTestView, VideoTestListener listener) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (videoTestView == null) {
            throw new IllegalArgumentException("videoTestView is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        return new VideoTestManager(context, videoTestView, listener);
    }

    /**
     * Asks TestManager for the current video with false, unlike startVideoTest, which passes true
     * for the first video.
     */
    private VideoInfoNew getNextVideo() {
        return TestManager.getInstance().getCurrentVideo(false);
    }

    /**
     * Retry path after a play error or the dialog's continue button: TestManager picks a
     * replacement based on the failed video's URL. Progress is rewound to the start of the current
     * slice without advancing videoNum. With 4 videos (slice 25) on video 2, it reports 25 and
     * sets allProgress to 25. A null replacement ends the run through MSG_ON_FORWARD.
     */
    private void nextvideo() {
        VideoInfoNew vif = TestManager.getInstance().playNextVideoWhenError(videoTestResults.getVideoUrl());
        LOG.debug("nextvideo code %s", GsonProvider.getGson().toJson(vif));
        if (null != vif) {
            if (null != mVideoTestListener) {
                mVideoTestListener.updateProgress((videoNum - 1) * videoAverageCount);
                allProgress = (int) ((videoNum - 1) * videoAverageCount * progressAverageCount);
            }
            // A fresh controller and results object replace the previous ones; MSG_ON_LOADING then
            // starts playback and arms the load timeout.
            videoController = VideoControllerFactory.create(mContext, handler, vif);
            videoTestResults = videoController.bindView(videoTestView);
            videoController.load();
            resetViews();
            handler.sendEmptyMessage(MSG_ON_LOADING);
        } else {
            handler.sendEmptyMessage(MSG_ON_FORWARD);
        }
    }

    /**
     * Pushes live indicators to the listener on each playing refresh tick and each key event.
     */
    private void refreshUi(double score, float speed) {
        // Each call adds 2 points. Starting at a slice start of 25, three calls report 27, 29 and
        // 31, because progressAverageCount is 1.
        allProgress = allProgress + 2;
        LOG.info("allProgress = %s; videoProgess =%s", allProgress, progressAverageCount);
        mVideoTestListener.updateProgress((int) (allProgress / progressAverageCount));
        int bufferTimes = videoTestResults.getBufferTimes();
        mVideoTestListener.videoLagCount(String.valueOf(bufferTimes));
        mVideoTestListener.videoMos(FormatUtils.DECIMAL_FORMAT.format(score));
        MediaInputInfo mediaInfo = videoTestResults.getMediaInput();
        mVideoTestListener.videoBufferTime(FormatUtils.TIME_FORMAT.format(videoTestResults.getInitialBufferTime()));
        String resolution = mediaInfo.getMediaWidthResolution() + "x" + mediaInfo.getMediaHeightResolution();
        mVideoTestListener.videoResolution(resolution);
        // Falls back to the video type when the results carry no source.
        if (null == videoTestResults.getVideoSource()) {
            mVideoTestListener.videoSoucre(videoTestResults.getVideoType());
        } else {
            mVideoTestListener.videoSoucre(videoTestResults.getVideoSource());
        }
        String bitRate = FormatUtils.DECIMAL_FORMAT.format(mediaInfo.getPeriodAvgVideoBitrate()) + " Kbps";

        mVideoTestListener.videoAveDownspeed(ToastUtil.formatSpeed(speed));
    }

    /**
     * Records received traffic whenever a controller exists. Only when isNeedSave is true are
     * values reported to the listener. Only a result that is not a failure and has non-negative
     * buffer time and buffer count is added to TestResultInstance; otherwise every field is shown
     * as failed.
     */
    private void showTestResult(boolean isNeedSave) {
        LOG.info("video test result");
        if (null != videoController) {
            double rxByte = videoController.getTrafficBytes();
            videoTestResults.setVideoTestRxTraffic(rxByte);
        }

        if (isNeedSave) {
            if (null != videoTestResults && videoTestResults.getCompletions() != EnumCompletions.FAILURE && videoTestResults.getBufferTime() >= 0 && videoTestResults.getBufferTimes() >= 0) {
                double score = videoTestResults.getCurrentScore();
                videoTestResults.getMediaInput().getMediaAvgVideoBitrate();
                double downloadSpeedAvg = videoTestResults.getDownloadSpeedAvg();
                int lagCnt = videoTestResults.getBufferTimes();
                int initBufTime = videoTestResults.getInitialBufferTime();
                String resolution = videoTestResults.getMediaInput().getMediaWidthResolution() + "x" + videoTestResults.getMediaInput().getMediaHeightResolution();
                mVideoTestListener.videoMos(FormatUtils.DECIMAL_FORMAT.format(score));
                mVideoTestListener.videoBufferTime(String.valueOf(initBufTime));
                mVideoTestListener.videoLagCount(String.valueOf(lagCnt));
                mVideoTestListener.videoResolution(resolution);
                mVideoTestListener.videoAveDownspeed(mContext.getResources().getString(R.string.status_failed));
                // Example: a duration of 5000, buffer time of 1000 and initial buffer of 3000 give
                // 9000, which exceeds TIME_LONG, so the stored length becomes the configured
                // duration times 1000; a total of 6000 would be stored as is.
                int time = videoTestResults.getDuration() + videoTestResults.getBufferTime() + videoTestResults.getInitialBufferTime();

                if (time > TIME_LONG) {
                    videoTestResults.setTimeLong(SettingManager.getInstance().getVideoDuration() * COUNT_1000);
                } else {
                    videoTestResults.setTimeLong(time);
                }
                mVideoTestListener.videoAveDownspeed(ToastUtil.formatSpeed(downloadSpeedAvg));
                TestResultInstance.getInstance().addVideoResult(videoTestResults);
            } else {
                mVideoTestListener.videoMos(mContext.getResources().getString(R.string.status_failed));
                mVideoTestListener.videoBufferTime(mContext.getResources().getString(R.string.status_failed));
                mVideoTestListener.videoLagCount(mContext.getResources().getString(R.string.status_failed));
                mVideoTestListener.videoResolution(mContext.getResources().getString(R.string.status_failed));
                mVideoTestListener.videoAveDownspeed(mContext.getResources().getString(R.string.status_failed));
            }
        }
    }

    /**
     * Does nothing when video is disabled. Setting canceled first makes the handler ignore
     * anything already queued; the refresh and buffered messages are also removed from the queue.
     */
    public void cancel() {
        if (!SettingManager.getInstance().isEnabled(BIZ_VIDEO)) {
            return;
        }
        canceled = true;
        if (videoController != null) {
            videoController.stop();
        }

        videoTestView.resetViews();

        LOG.debug("onStop == called");
        handler.removeMessages(MSG_ON_REFRESH_DURATION);
        handler.removeMessages(MSG_ON_BUFFERED);
    }

    /**
     * Needs a controller, so it must come after startVideoTest.
     */
    public void closeVoice() {
        LOG.info("video test pause");
        videoController.pausePlayback();
    }

    /**
     * Marks the run finished and hands the accumulated result list to the listener.
     */
    protected void forwardNextTestFragment() {
        isVideoFinish = true;
        videoTestView.resetViews();
        LOG.warn("forwardNextTestFragment");
        mVideoTestListener.videoTestFinish(TestResultInstance.getInstance().getVideoResultList());
    }

    /**
     * When TestManager is terminating, the test is flagged as stopped; otherwise the current video
     * info is saved in mInfo for onResume. The cast requires the controller to be a
     * DefaultVideoController.
     */
    public void onPause() {
        if (!SettingManager.getInstance().isEnabled(BIZ_VIDEO)) {
            return;
        }

        LOG.info("video test pause");
        if (TestManager.getInstance().isTerminaling()) {
            isVideoTesting = false;
        } else {
            if (null != videoController) {
                mInfo = ((DefaultVideoController) videoController).getCurrentVideoInfo();
            }
        }
    }

    /**
     * Does nothing when video is disabled, no test is running or the run was cancelled. Without
     * saved video info, it re-sends MSG_ON_LOADING, which starts the existing controller. With
     * saved info, it stops the controller, drops the pending load timeout and restarts that video
     * through testNextVideo, whose non-null path leaves videoNum unchanged.
     */
    public void onResume() {
        LOG.info("video test resume");
        if (!SettingManager.getInstance().isEnabled(BIZ_VIDEO)) {
            return;
        }

        if (!TestManager.getInstance().isTesting() || canceled) {
            return;
        }

        if (null == mInfo) {
            if (isVideoTesting && null != videoController) {
                handler.sendEmptyMessage(MSG_ON_LOADING);
            }
        } else {
            if (null != videoController) {
                videoController.stop();
            }
            handler.removeMessages(MSG_ON_LOAD_TIMEOUT);
            resetViews();
            testNextVideo(mInfo);
        }
    }

    /**
     * Unlike cancel, leaves canceled unset and removes only the refresh message, so other queued
     * messages still run.
     */
    public void onStop() {
        if (!SettingManager.getInstance().isEnabled(BIZ_VIDEO)) {
            return;
        }
        if (videoController != null) {
            videoController.stop();
        }

        LOG.debug("onStop == called");
        handler.removeMessages(MSG_ON_REFRESH_DURATION);
    }

    /**
     * Needs a controller, so it must come after startVideoTest.
     */
    public void openVoice() {
        LOG.info("video test pause");
        videoController.resumePlayback();
    }

    /**
     * Sets the displayed indicators back to their starting values for a new video.
     */
    protected void resetViews() {
        LOG.info("video test reset");
        videoTestView.getProgressBar().setProgress(0);
        mVideoTestListener.videoMos("0.00");
        mVideoTestListener.videoAveDownspeed(mContext.getResources().getString(R.string.status_computing));
        mVideoTestListener.videoResolution(mContext.getString(R.string.status_computing));
        mVideoTestListener.videoBufferTime("0");
        mVideoTestListener.videoLagCount("0");
    }

    /**
     * Built once and reused afterwards. Continue either retries through nextvideo or, in
     * circle-test mode, sends WHAT_ON_CIRCLE; cancel reports videoTestCancel to the listener.
     */
    public void showVideoErrorDialog(int code) {
        if (null == videoErrorDialog) {
            videoErrorDialog = new SpeedProDialog(mContext, mContext.getString(R.string.video_play_error_title), mContext.getString(R.string.video_play_error),
                    R.drawable.ic_dialog_question)
                    .setOnConfirmButton(mContext.getString(R.string.button_continue_test), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (!SettingManager.getInstance().isCircleTest()) {
                                nextvideo();
                            } else {
                                handler.obtainMessage(WHAT_ON_CIRCLE).sendToTarget();
                            }
                        }
                    }).setOnCancleButton(mContext.getString(R.string.button_cancel_test), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (null != mVideoTestListener) {

                                mVideoTestListener.videoTestCancel();
                            }
                        }
                    }).createDialog();
        }
        videoErrorDialog.setMessage(mContext.getString(R.string.video_play_error));
        // Stays hidden once the run has finished and is never shown twice at the same time.
        if (!isVideoFinish && !videoErrorDialog.isShowing()) {
            videoErrorDialog.show();
        }
    }

    /**
     * Resets state and the result list, then loads the first video; the handler drives the rest.
     * An empty video list finishes at once with null results and a toast.
     */
    public void startVideoTest() {
        if (!SettingManager.getInstance().isEnabled(BIZ_VIDEO)) {
            mVideoTestListener.failed("invalid biz");

            return;
        }

        LOG.info("start video test");
        canceled = false;
        isSupportCircleVplay = mContext.getResources().getBoolean(R.bool.support_circle_vplay);
        isVideoTesting = true;
        allProgress = 0;
        videoNum = 1;
        TestResultInstance.getInstance().resetVideoResults();
        VideoInfoNew vif = TestManager.getInstance().getCurrentVideo(true);
        if (vif == null) {
            mVideoTestListener.videoTestFinish(null);
            ToastUtil.show(mContext, "视频列表为空");
            return;
        }
        videoController = VideoControllerFactory.create(mContext, handler, vif);
        videoTestResults = videoController.bindView(videoTestView);
        // With 3 checked videos, each slice is 33 points; a count of 0 would throw
        // ArithmeticException.
        videoAverageCount = COUNT_100 / TestManager.getInstance().getCheckedVideo();
        // The bar counts counted refresh ticks up to the configured video duration; WHAT_ON_CIRCLE
        // later fills it to that maximum.
        videoTestView.getProgressBar().setMax(SettingManager.getInstance().getVideoDuration());
        videoTestView.getVoiceIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num++;
                // Starting from 1, the first click makes num 2, which shows the open icon and
                // resumes playback; the next click pauses it again.
                if (num % 2 == 0) {
                    videoTestView.getVoiceIv().setImageResource(R.drawable.open_voice);
                    videoController.resumePlayback();
                } else {
                    videoTestView.getVoiceIv().setImageResource(R.drawable.close_voice);
                    videoController.pausePlayback();
                }
            }
        });

        progressAverageCount = 1;

        // No MSG_ON_LOADING is sent here. testRunnerStartVideo calls onResume right after, which
        // sends it when a test is running and no video was saved.
        videoController.load();

        if (null != mVideoTestListener) {
            mVideoTestListener.updateProgress(0);
        }
    }

    /**
     * A non-null vif restarts that video at the start of its slice. A null vif completes the
     * current video, credits its slice and fetches the next one. Example with 4 videos: finishing
     * video 1 reports 25, sets allProgress to 25 and makes videoNum 2.
     */
    protected void testNextVideo(VideoInfoNew vif) {
        LOG.info("video test nest");
        if (vif != null) {
            if (null != mVideoTestListener) {
                mVideoTestListener.updateProgress((videoNum - 1) * videoAverageCount);
                allProgress = (int) ((videoNum - 1) * videoAverageCount * progressAverageCount);
            }
        } else {
            mInfo = null;
            vif = getNextVideo();
            if (null != mVideoTestListener) {
                int progress = videoNum * videoAverageCount;
                // Progress beyond 100 is not reported, and in that case allProgress is left
                // unchanged.
                if (progress <= COUNT_100) {
                    mVideoTestListener.updateProgress(videoNum * videoAverageCount);
                    allProgress = (int) (videoNum * videoAverageCount * progressAverageCount);
                }
            }

            videoNum++;
        }
        // If there is no further video, the run ends with MSG_ON_FORWARD.
        if (vif != null) {
            videoController = VideoControllerFactory.create(mContext, handler, vif);
            videoTestResults = videoController.bindView(videoTestView);
            videoController.load();
            resetViews();
            handler.sendEmptyMessage(MSG_ON_LOADING);
        } else {
            handler.sendEmptyMessage(MSG_ON_FORWARD);
            LOG.info("allProgressvideoneanyMSG_ON_FORWARD");
        }
    }


    /**
     * Runs the video test through TestRunner. When the runner hands back the video key, the test
     * starts and onResume is called to send the first loading message.
     */
    public void testRunnerStartVideo() {
        // The run holds the video test only; the settings then decide whether it may run.
        TestRunner.getInstance().openWeb(false);
        TestRunner.getInstance().openVideo(true);
        TestRunner.getInstance().start(mContext,false, new TestRunner.RunnerListener() {

            @Override
            public void next(String biz) {
                // The web key is accepted but ignored.
                switch (biz) {
                    case BIZ_VIDEO:
                        startVideoTest();
                        onResume();
                        break;
                    case BIZ_WEBPAGE:
                        break;
                }
            }

            @Override
            public void roundOver() {
            }

            @Override
            public void testOver() {
            }
        });

    }

    /**
     * Processes controller and dialog messages on the thread of the Looper it was created on.
     */
    public class VideoHandler extends Handler {

        /**
         * Weak reference to the manager; once it is cleared, messages are dropped.
         */
        private final WeakReference<VideoTestManager> mManager;

        public VideoHandler(VideoTestManager manager) {

            mManager = new WeakReference<VideoTestManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoTestManager manager = mManager.get();
            // Every message is ignored after cancel, including delayed timeouts.
            if (manager == null || manager.canceled) {

                return;
            }

            if (null == msg) {
                return;
            }

            switch (msg.what) {
                // Stamps a test id, starts playback, shows the analysing tips and arms the load
                // timeout, which MSG_ON_PLAYING_KEY_EVENT later cancels.
                case MSG_ON_LOADING:
                    manager.videoTestResults.setTestId(System.currentTimeMillis());
                    videoController.start();
                    manager.videoTestView.getProgressBar().setVisibility(View.VISIBLE);
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.VISIBLE);
                    manager.videoTestView.getMediaPlayerTips().setText(mContext.getResources().getString(R.string.status_analyse));
                    manager.videoTestView.getMediaPlayerTips().setVisibility(View.VISIBLE);
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.GONE);
                    sendEmptyMessageDelayed(MSG_ON_LOAD_TIMEOUT, TEST_TIME_OUT);
                    break;
                // Load failure, load timeout and buffered timeout all stop refreshing, hide the
                // loading views and forward MSG_ON_PLAY_ERROR with their own code in arg1; the
                // load timeout uses 1.
                case MSG_ON_LOAD_FAIL:
                    handler.removeMessages(MSG_ON_REFRESH_DURATION);
                    handler.removeMessages(MSG_ON_PRESHOOK);
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.INVISIBLE);
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.GONE);
                    manager.videoTestView.getMediaPlayerTips().setVisibility(View.GONE);
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.GONE);
                    Message message = obtainMessage(MSG_ON_PLAY_ERROR);
                    message.arg1 = MSG_ON_LOAD_FAIL;
                    sendMessage(message);
                    break;

                case MSG_ON_LOAD_TIMEOUT:
                    handler.removeMessages(MSG_ON_REFRESH_DURATION);
                    handler.removeMessages(MSG_ON_PRESHOOK);
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.INVISIBLE);
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.GONE);
                    manager.videoTestView.getMediaPlayerTips().setVisibility(View.GONE);
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.GONE);
                    Message loadTimeoutMsg = obtainMessage(MSG_ON_PLAY_ERROR);
                    loadTimeoutMsg.arg1 = 1;
                    sendMessage(loadTimeoutMsg);
                    break;

                case MSG_ON_BUFFERED_TIMEOUT:
                    handler.removeMessages(MSG_ON_REFRESH_DURATION);
                    handler.removeMessages(MSG_ON_PRESHOOK);
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.INVISIBLE);
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.GONE);
                    manager.videoTestView.getMediaPlayerTips().setVisibility(View.GONE);
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.GONE);
                    Message timeoutMsg = obtainMessage(MSG_ON_PLAY_ERROR);
                    timeoutMsg.arg1 = MSG_ON_BUFFERED_TIMEOUT;
                    sendMessage(timeoutMsg);
                    break;

                // Clears the results before storing the error code and marking the failure.
                // showTestResult(false) records traffic only, so nothing is added to the result
                // list, and then nextvideo retries.
                case MSG_ON_PLAY_ERROR:
                    manager.videoTestResults.reset();
                    manager.videoTestResults.setErrorCode(msg.arg1);
                    handler.removeMessages(MSG_ON_LOAD_TIMEOUT);
                    videoController.reset();
                    videoController.stop();
                    manager.videoTestResults.setCompletions(EnumCompletions.FAILURE);
                    manager.showTestResult(false);
                    nextvideo();
                    break;
                case MSG_ON_REFRESH_DURATION:
                    // An arg1 of 1 means initial buffering: only the download speed is shown, and
                    // the message re-posts itself every 200 ms until it is removed.
                    if (1 == msg.arg1) {
                        String downloadSpeed = ToastUtil.formatCurrentSpeed(videoController.getDownloadSpeed());
                        LOG.debug("MSG_ON_REFRESH_INDICATORS STATUS_INIT_BUFFERING downloadSpeed = %s", downloadSpeed);
                        manager.videoTestView.getBufferedSpeed().setText(downloadSpeed);
                        Message msg1 = obtainMessage(MSG_ON_REFRESH_DURATION);
                        msg1.arg1 = 1;
                        sendMessageDelayed(msg1, DELAY_TIME_200);
                        LOG.info("at initial buffering duration");
                    } else {
                        // Playing tick: refreshIndicator decides whether this tick counts. Counted
                        // ticks advance the bar by 1 and append the score.
                        manager.videoTestResults.setCurrentTestStartTime(System.currentTimeMillis());
                        boolean needCalculate = videoController.refreshIndicator((VideoController.PlayerListener) videoController);
                        String downloadSpeed = ToastUtil.formatCurrentSpeed(videoController.getDownloadSpeed());
                        LOG.debug("MSG_ON_REFRESH_INDICATORS downloadSpeed = %s", downloadSpeed);
                        manager.videoTestView.getBufferedSpeed().setText(downloadSpeed);
                        double score = manager.videoTestResults.getCurrentScore();
                        if (needCalculate) {
                            manager.videoTestView.getProgressBar().setProgress(manager.videoTestView.getProgressBar().getProgress() + 1);
                            uvMosDataSet.add(score);
                        }

                        refreshUi(score, manager.videoTestResults.getDownloadSpeedAvg());
                    }
                    break;
                case MSG_ON_BUFFERING:
                    manager.videoTestView.getMediaPlayerTips().setText(mContext.getResources().getString(R.string.status_loading));
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.VISIBLE);
                    videoController.onBufferStart();
                    break;

                case MSG_ON_BUFFERING_END:
                    videoController.onBufferEnd();
                    break;

                case MSG_ON_PRESHOOK:
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.INVISIBLE);
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.GONE);
                    manager.videoTestView.getMediaPlayerTips().setVisibility(View.GONE);
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.GONE);
                    break;

                // Key event with the forward type in arg1 and a timestamp in arg2. The controller
                // computes a score, and the load timeout and initial-buffering refresh are
                // replaced by one playing refresh with arg1 0.
                case MSG_ON_PLAYING_KEY_EVENT:
                    int forwardType = msg.arg1;
                    int timestonetime = msg.arg2;
                    LOG.info("MSG_ON_PLAYING_KEY_EVENT playStatus = %s,timestamp = %s", forwardType, timestonetime);
                    double score1 = videoController.calculateScore(forwardType, timestonetime);
                    refreshUi(score1, manager.videoTestResults.getDownloadSpeedAvg());
                    LOG.info("play begin time = %s", System.currentTimeMillis());
                    handler.removeMessages(MSG_ON_REFRESH_DURATION);
                    handler.removeMessages(MSG_ON_LOAD_TIMEOUT);
                    Message msg2 = obtainMessage(MSG_ON_REFRESH_DURATION);
                    msg2.arg1 = 0;
                    sendMessage(msg2);
                    break;

                case MSG_ON_BUFFER_MUTED:
                    videoController.setMuted(true);
                    break;

                case MSG_ON_SHOW_PROGRESSBAR:
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.VISIBLE);
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.VISIBLE);
                    manager.videoTestView.getMediaPlayerTips().setText(mContext.getResources().getString(R.string.status_loading));
                    manager.videoTestView.getMediaPlayerTips().setVisibility(View.VISIBLE);
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.VISIBLE);
                    break;

                case MSG_ON_BUFFERED:
                    if (manager.canceled) {
                        return;
                    }
                    videoController.hideLoading();
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.GONE);
                    manager.videoTestView.getMediaPlayerTips().setVisibility(View.GONE);
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.GONE);
                    break;

                case MSG_ON_HIDELOADING:
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.GONE);
                    manager.videoTestView.getMediaPlayerTips().setVisibility(View.GONE);
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.GONE);
                    break;

                case MSG_ON_RELEASE:
                    videoController.release();
                    break;

                // Reports full progress and finishes the run.
                case MSG_ON_FORWARD:
                    if (null != mVideoTestListener) {
                        mVideoTestListener.updateProgress(COUNT_100);
                    }
                    forwardNextTestFragment();
                    break;

                // Fills the bar, stops playback, saves this video's result and advances to the
                // next video.
                case WHAT_ON_CIRCLE:
                    manager.videoTestView.getProgressBar().setProgress(SettingManager.getInstance().getVideoDuration());
                    videoController.stop();
                    showTestResult(true);
                    testNextVideo(null);
                    break;

                default:
                    break;
            }

        }
    }

    public interface VideoTestListener {
        public void updateProgress(int msg);

        public void videoAveDownspeed(String ave_download_speed);

        public void videoMos(String video_mos);

        public void videoResolution(String video_resolution);

        public void videoSoucre(String video_source);

        public void videoLagCount(String video_lag_time);

        public void videoBufferTime(String video_buffer_time);

        public void videoTestFinish(List<VideoTestResults> listData);

        public void videoTestCancel();

        public void failed(String message);
    }
}
