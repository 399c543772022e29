/*
 * Runs one timed video playback test and reports its progress and quality figures to a listener.
 * startVideoTest hands this manager's handler to the controller factory, binds the view to get the
 * shared results object and prepares playback. From then on the work moves through messages posted
 * to VideoHandler, whose cases start playback, poll indicators, show or hide loading widgets and
 * end the run. The failure cases 1002, 1011 and 1017 each post 1015, the success case is 1020, and
 * both ends post 1009, which passes the results to the listener. The handler cases and most public
 * methods use videoController and videoTestResults, so startVideoTest must run before them.
 */
package com.huawei.hwbest.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;

import com.huawei.hwbest.R;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.entity.TestResultInstance;
import com.huawei.hwbest.entity.enumeration.EnumCompletions;
import com.huawei.hwbest.entity.videotest.VideoInfoNew;
import com.huawei.hwbest.entity.videotest.VideoTestResults;
import com.huawei.hwbest.setting.SettingManager;
import com.huawei.hwbest.ui.controller.DefaultVideoController;
import com.huawei.hwbest.ui.controller.VideoController;
import com.huawei.hwbest.ui.controller.VideoControllerFactory;
import com.huawei.hwbest.ui.view.VideoTestView;
import com.huawei.hwbest.utils.FormatUtils;
import com.huawei.hwbest.utils.ToastUtil;
import com.huawei.uvmos.api.MediaInputInfo;

import java.lang.ref.WeakReference;

public class TsVideoTestManager {
    protected static final AppLogger LOG = new AppLogger("VideoTestManager");
    /**
     * Fixed source placed in each run's VideoInfoNew; startVideoTest sets no other source.
     */
    private static final String VIDEO_URL = "http://video.example:7001/upload/4k.mp4";
    /**
     * Upper bound in milliseconds for the summed duration, buffer time and initial buffer time;
     * above it showTestResult stores the configured test duration instead.
     */
    private static final int TIME_LONG = 8000;
    private static final int COUNT_1000 = 1000;
    /**
     * Run time-out in milliseconds. It delays the 1011 failure message, and divided by COUNT_1000
     * it gives 30, used both as the controller duration and as the progress bar maximum.
     */
    private static final int TEST_TIME_OUT = 30000;
    /**
     * Interval in milliseconds at which message 1008 reposts itself while its arg1 is 1.
     */
    private static final int DELAY_TIME_200 = 200;
    private static final int NUM_2 = 2;

    /**
     * Results object returned by bindView in startVideoTest; the handler cases fill it and
     * testDone passes it to the listener.
     */
    protected VideoTestResults videoTestResults = null;
    private Context mContext;
    private VideoController videoController = null;
    private VideoTestView videoTestView;
    private VideoHandler handler;
    /**
     * Only read by onResume; startVideoTest sets it to true, and nothing here sets it back to
     * false.
     */
    private boolean isVideoTesting = true;
    /**
     * Click counter for the voice icon. Starting at 1, the first click makes it 2 (even) and
     * unmutes; the second makes it 3 (odd) and mutes.
     */
    private int num = 1;
    /**
     * Counts refreshUi calls since the last resetViews; the listener receives it scaled by 0.33.
     */
    protected int progress = 0;
    private VideoTestListener mVideoTestListener;
    /**
     * Video info captured by onPause; while it is non-null, onResume does not post 1001.
     */
    private VideoInfoNew mInfo;
    private SurfaceHolder mSurfaceHolder;

    /**
     * 回调接口
     */
    public interface VideoTestListener {
        /**
         * 更新进度
         *
         * @param progress 进度
         */
        void updateProgress(int progress);

        /**
         * 测试完成
         *
         * @param results 结果
         */
        void videoTestFinish(VideoTestResults results);

        /**
         * mos分
         *
         * @param mos 分数
         */
        void videoMos(String mos);

        /**
         * 视频源
         *
         * @param videoSource url
         */
        void videoSoucre(String videoSource);

        /**
         * 下载平均速度
         *
         * @param downloadSpeedString 速度
         */
        void videoAvgDownspeed(String downloadSpeedString);

        /**
         * 分辨率
         *
         * @param resolution 分辨率
         */
        void videoResolution(String resolution);

        /**
         * 缓冲时间
         *
         * @param bufferTime 时长
         */
        void videoBufferTime(String bufferTime);

        /**
         * 卡顿次数
         *
         * @param initialBufferTimes 次数
         */
        void videoLagCount(String initialBufferTimes);

        /**
         * 失败
         *
         * @param failed 失败信息
         */
        void videoFailed(String failed);
    }


    /**
     * Only stores the collaborators and creates the handler; no controller or results object
     * exists until startVideoTest runs.
     */
    public TsVideoTestManager(Context context, VideoTestView videoTestView, VideoTestListener videoTestListener) {

        this.mContext = context;
        this.videoTestView = videoTestView;
        this.mVideoTestListener = videoTestListener;
        this.handler = new VideoHandler(this);
    }

    /**
     * Posts 1009, so the finish callback runs as a later handler message rather than inside the
     * 1015 case that calls this.
     */
    private void nextvideo() {
        handler.sendEmptyMessage(1009);
    }

    /**
     * Pushes the live indicators to the listener for each 1008 sample and each 1010 event.
     * Reported progress is the call count times 0.33, truncated: after 3 calls 0.99 gives 0, and
     * after 4 calls 1.32 gives 1.
     */
    private void refreshUi(double mos, float downSpeed) {
        progress++;
        int bufferTimes = videoTestResults.getBufferTimes();
        mVideoTestListener.updateProgress((int) (progress * 0.33));
        mVideoTestListener.videoLagCount(String.valueOf(bufferTimes));
        mVideoTestListener.videoMos(FormatUtils.MOS_FORMAT.format(mos));
        MediaInputInfo inputInfo = videoTestResults.getMediaInput();
        mVideoTestListener.videoBufferTime(FormatUtils.BUFFER_TIME_FORMAT.format(videoTestResults.getInitialBufferTime()));
        String videoRes = inputInfo.getMediaWidthResolution() + "x" + inputInfo.getMediaHeightResolution();
        mVideoTestListener.videoResolution(videoRes);
        // A missing source is shown as a dash instead of the text null.
        if (null == videoTestResults.getVideoSource()) {
            mVideoTestListener.videoSoucre("视频源:-");
        } else {
            mVideoTestListener.videoSoucre("视频源:" + videoTestResults.getVideoSource());
        }
        String downloadSpeedString = FormatUtils.MOS_FORMAT.format(downSpeed);
        mVideoTestListener.videoAvgDownspeed(downloadSpeedString);
    }

    /**
     * Records received traffic whenever a controller exists. Only with a true argument does it
     * fill the listener's fields and store the result; a false argument, as passed from 1015,
     * leaves the fields as they were.
     */
    private void showTestResult(boolean isSuccess) {
        LOG.info("video test result");
        if (null != videoController) {
            double trafficUsage = videoController.getRxTraffic();
            videoTestResults.setVideoTestRxTraffic(trafficUsage);
        }
        if (isSuccess) {
            // Even a success call reports every field as failed when the results are absent, are
            // marked FAILURE, or carry a negative buffer time or buffer count.
            if (null == videoTestResults || videoTestResults.getCompletions() == EnumCompletions.FAILURE || videoTestResults.getBufferTime() < 0 || videoTestResults.getBufferTimes() < 0) {
                mVideoTestListener.videoMos(mContext.getResources().getString(R.string.status_failed));
                mVideoTestListener.videoBufferTime(mContext.getResources().getString(R.string.status_failed));
                mVideoTestListener.videoLagCount(mContext.getResources().getString(R.string.status_failed));
                mVideoTestListener.videoResolution(mContext.getResources().getString(R.string.status_failed));
                mVideoTestListener.videoAvgDownspeed(mContext.getResources().getString(R.string.status_failed));
            } else {
                double mos = videoTestResults.getCurrentScore();
                double downSpeed = videoTestResults.getDownloadSpeedAvg();
                int bufferTimes = videoTestResults.getBufferTimes();
                int bufferTime = videoTestResults.getInitialBufferTime();
                String videoRes = videoTestResults.getMediaInput().getMediaWidthResolution() + "x" +
                        videoTestResults.getMediaInput().getMediaHeightResolution();
                mVideoTestListener.videoMos(FormatUtils.MOS_FORMAT.format(mos));
                mVideoTestListener.videoBufferTime(String.valueOf(bufferTime));
                mVideoTestListener.videoLagCount(String.valueOf(bufferTimes));
                mVideoTestListener.videoResolution(videoRes);
                // Example: duration 5000 + buffer 1000 + initial buffer 500 = 6500, which is at
                // most 8000 and is stored as is. A sum of 9000 is replaced by the configured test
                // duration times 1000, so a setting of 30 gives 30000.
                int timeLong = videoTestResults.getDuration() + videoTestResults.getBufferTime() + videoTestResults.getInitialBufferTime();
                if (timeLong > TIME_LONG) {
                    videoTestResults.setTimeLong(SettingManager.getInstance().getTestDuration() * COUNT_1000);
                } else {
                    videoTestResults.setTimeLong(timeLong);
                }
                mVideoTestListener.videoAvgDownspeed(FormatUtils.MOS_FORMAT.format(downSpeed));
                // Only a run that passes the checks above is added to the shared
                // TestResultInstance.
                TestResultInstance.getInstance().addVideoResult(videoTestResults);
            }
        }
    }

    public void closeVoice() {
        LOG.info("closeVoice");
        this.videoController.mute();
    }

    /**
     * Keeps the controller's current video info. The cast requires the factory to have returned a
     * DefaultVideoController.
     */
    public void onPause() {
        LOG.info("video test pause");
        if (null != videoController) {
            mInfo = ((DefaultVideoController) videoController).getVideoInfo();
        }
    }

    /**
     * Posts 1001 to start playback only when onPause saved nothing, a test is marked running and a
     * controller exists.
     */
    public void onResume() {
        LOG.info("video test resume");
        if (null == mInfo && isVideoTesting && null != videoController) {
            handler.sendEmptyMessage(1001);
        }
    }

    /**
     * Stops playback and drops any queued 1008 indicator polls, so the polling loop ends with the
     * stop.
     */
    public void onStop() {
        if (null != videoController) {
            this.videoController.stop();
        }
        LOG.debug("onStop == called");
        handler.removeMessages(1008);
    }

    public void openVoice() {
        LOG.info("openVoice");
        videoController.unmute();
    }

    /**
     * Puts the progress bar and the listener fields back to their starting placeholders, and
     * zeroes the counter that refreshUi scales.
     */
    protected void resetViews() {
        LOG.info("video test reset");
        this.progress = 0;

        videoTestView.getProgressBar().setProgress(0);
        mVideoTestListener.videoMos("0.00");
        mVideoTestListener.videoAvgDownspeed(mContext.getResources().getString(R.string.status_computing));
        mVideoTestListener.videoResolution(mContext.getString(R.string.status_computing));
        mVideoTestListener.videoBufferTime("0");
        mVideoTestListener.videoLagCount("0");
    }

    /**
     * Order matters here. bindView must run before the first handler message, because it supplies
     * the videoTestResults that those cases use. The progress bar maximum is set to the same 30
     * used for the controller duration.
     */
    public void startVideoTest() {
        LOG.info("start video test");
        isVideoTesting = true;
        resetViews();
        VideoInfoNew info = new VideoInfoNew();
        info.setUrl(VIDEO_URL);
        this.videoController = VideoControllerFactory.create(mContext, handler, info);
        this.videoTestResults = videoController.bindView(videoTestView);
        ((DefaultVideoController) videoController).setDuration(TEST_TIME_OUT / COUNT_1000);
        videoTestView.getProgressBar().setMax(TEST_TIME_OUT / COUNT_1000);
        // Each click flips the mute state and the icon according to the parity of num.
        videoTestView.getVoiceIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                num++;
                if (num % NUM_2 == 0) {
                    videoTestView.getVoiceIv().setImageResource(R.drawable.open_voice);
                    videoController.unmute();
                } else {
                    videoTestView.getVoiceIv().setImageResource(R.drawable.close_voice);
                    videoController.mute();
                }
            }
        });
        videoController.prepare();
        if (null != mVideoTestListener) {
            mVideoTestListener.updateProgress(0);
        }
    }

    /**
     * Hands the shared results to the listener, whether the success path or the failure path
     * produced them.
     */
    protected void testDone() {
        LOG.warn("forwardNextTestFragment");
        mVideoTestListener.videoTestFinish(videoTestResults);
    }

    /**
     * Holds the manager through a weak reference, so queued messages do not keep it alive; once it
     * is collected, every message is ignored.
     */
    public static class VideoHandler extends Handler {
        private final WeakReference<TsVideoTestManager> mManager;

        public VideoHandler(TsVideoTestManager manager) {
            this.mManager = new WeakReference<TsVideoTestManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            TsVideoTestManager manager = this.mManager.get();
            if (manager == null) {
                return;
            }

            // Cases run one message at a time on the handler's looper, so they do not interleave
            // while reading or writing the manager's fields.
            switch (msg.what) {
                // Stamps the test id with the current time, starts playback, shows the progress
                // widgets and the analysing tip, and hides the speed text.
                case 1001:
                    manager.videoTestResults.setTestId(System.currentTimeMillis());
                    manager.videoController.start();
                    manager.videoTestView.getProgressBar().setVisibility(View.VISIBLE);
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.VISIBLE);
                    manager.videoTestView.getMediaPlayerTips().setText(manager.mContext.getResources().getString(R.string.status_analyse));
                    manager.videoTestView.getMediaPlayerTips().setVisibility(View.VISIBLE);
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.GONE);
                    // the test fails if it has not finished within the time-out
                    sendEmptyMessageDelayed(1011, TEST_TIME_OUT);
                    break;
                // Failure with code 1002: stops indicator polling, hides the loading widgets and
                // posts 1015 with 1002 as the error code.
                case 1002: {
                    removeMessages(1005);
                    removeMessages(1008);
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.INVISIBLE);
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.GONE);
                    manager.videoTestView.getMediaPlayerTips().setVisibility(View.GONE);
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.GONE);
                    Message msg0 = obtainMessage(1015);
                    msg0.arg1 = 1002;
                    sendMessage(msg0);
                    break;
                }
                // Forwards to the controller's play.
                case 1003:
                    manager.videoController.play();
                    break;
                // Switches the tip to loading, shows the buffered speed and starts buffering.
                case 1004:
                    manager.videoTestView.getMediaPlayerTips().setText(manager.mContext.getResources().getString(R.string.status_loading));
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.VISIBLE);
                    manager.videoController.startBuffering();
                    break;
                case 1005:
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.INVISIBLE);
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.GONE);
                    manager.videoTestView.getMediaPlayerTips().setVisibility(View.GONE);
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.GONE);
                    break;
                case 1006:
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.GONE);
                    manager.videoTestView.getMediaPlayerTips().setVisibility(View.GONE);
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.GONE);
                    break;
                // Shows the loading spinner, the loading tip and the speed text again.
                case 1007:
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.VISIBLE);
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.VISIBLE);
                    manager.videoTestView.getMediaPlayerTips().setText(manager.mContext.getResources().getString(R.string.status_loading));
                    manager.videoTestView.getMediaPlayerTips().setVisibility(View.VISIBLE);
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.VISIBLE);
                    break;
                // With arg1 equal to 1, this is the initial buffering loop. It only refreshes the
                // speed text and reposts itself every 200 ms, until removeMessages(1008) in 1002,
                // 1010, 1011, 1017 or onStop ends it.
                case 1008: {
                    if (1 == msg.arg1) {
                        String downloadSpeedString1 = ToastUtil.formatSpeed(manager.videoController.getDownloadSpeed());
                        LOG.debug("MSG_ON_REFRESH_INDICATORS STATUS_INIT_BUFFERING downloadSpeed = %s", downloadSpeedString1);
                        manager.videoTestView.getBufferedSpeed().setText(downloadSpeedString1);
                        Message initmsg = obtainMessage(1008);
                        initmsg.arg1 = 1;
                        sendMessageDelayed(initmsg, DELAY_TIME_200);
                        LOG.info("at initial buffering duration");
                        return;
                    }
                    // Any other arg1 takes one indicator sample. The progress bar steps by one
                    // only when checkPlaybackProgress reports new playback, and the cast requires
                    // the controller to implement PlayerListener.
                    manager.videoTestResults.setCurrentTestStartTime(System.currentTimeMillis());
                    boolean playingNew = manager.videoController.checkPlaybackProgress((VideoController.PlayerListener) manager.videoController);
                    String downloadSpeedString = ToastUtil.formatSpeed(manager.videoController.getDownloadSpeed());
                    LOG.debug("MSG_ON_REFRESH_INDICATORS downloadSpeed = %s", downloadSpeedString);
                    manager.videoTestView.getBufferedSpeed().setText(downloadSpeedString);
                    double score = manager.videoTestResults.getCurrentScore();
                    if (playingNew) {
                        manager.videoTestView.getProgressBar().setProgress(manager.videoTestView.getProgressBar().getProgress() + 1);
                    }
                    manager.refreshUi(score, manager.videoTestResults.getDownloadSpeedAvg());
                    break;
                }
                // Last step of both the success and failure paths: reports progress 50, then hands
                // the results over.
                case 1009:
                    if (manager.mVideoTestListener != null) {
                        manager.mVideoTestListener.updateProgress(50);
                    }
                    manager.testDone();
                    break;
                // arg1 carries a play status and arg2 a timestamp, which the controller turns into
                // a score. The initial buffering loop is then cancelled, and one sample with arg1
                // 0 is taken at once.
                case 1010: {
                    int playStatus = msg.arg1;
                    int timestamp = msg.arg2;
                    LOG.info("MSG_ON_PLAYING_KEY_EVENT playStatus = %s,timestamp = %s", playStatus, timestamp);
                    manager.refreshUi(manager.videoController.getScore(playStatus, timestamp), manager.videoTestResults.getDownloadSpeedAvg());
                    LOG.info("play begin time = %s", System.currentTimeMillis());
                    removeMessages(1008);
                    Message messageRoundOne = this.obtainMessage(1008);
                    messageRoundOne.arg1 = 0;
                    sendMessage(messageRoundOne);
                    break;
                }
                // Time-out failure: the same cleanup as 1002, but with error code 1.
                case 1011: {
                    removeMessages(1005);
                    removeMessages(1008);
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.INVISIBLE);
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.GONE);
                    manager.videoTestView.getMediaPlayerTips().setVisibility(View.GONE);
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.GONE);
                    Message failmsg = obtainMessage(1015);
                    failmsg.arg1 = 1;
                    sendMessage(failmsg);
                    break;
                }
                // Tells the controller that playback is running.
                case 1012:
                    manager.videoController.setPlaying(true);
                    break;
                // Resets the controller and hides the loading widgets.
                case 1013:
                    manager.videoController.reset();
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.GONE);
                    manager.videoTestView.getMediaPlayerTips().setVisibility(View.GONE);
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.GONE);
                    break;
                case 1015:
                    // A pending 1011 time-out is dropped, so a failed video is not failed again.
                    removeMessages(1011);
                    // The results are reset, then given the error code from arg1 and marked
                    // FAILURE. showTestResult(false) then only records traffic, and nextvideo
                    // posts 1009.
                    manager.videoTestResults.reset();
                    manager.videoTestResults.setErrorCode(msg.arg1);
                    manager.videoController.interrupt();
                    manager.videoController.stop();
                    manager.videoTestResults.setCompletions(EnumCompletions.FAILURE);
                    manager.showTestResult(false);
                    manager.nextvideo();
                    break;
                // Failure with error code 1017, with the same cleanup as 1002.
                case 1017: {
                    removeMessages(1005);
                    removeMessages(1008);
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.INVISIBLE);
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.GONE);
                    manager.videoTestView.getMediaPlayerTips().setVisibility(View.GONE);
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.GONE);
                    Message failmsg = obtainMessage(1015);
                    failmsg.arg1 = 1017;
                    sendMessage(failmsg);
                    break;
                }
                // Releases the controller.
                case 1019:
                    manager.videoController.release();
                    break;
                // Success end: cancels the time-out, fills the progress bar to the configured test
                // duration, stops playback, publishes the figures and posts 1009.
                case 1020:
                    removeMessages(1011);
                    manager.videoTestView.getProgressBar().setProgress(SettingManager.getInstance().getTestDuration());
                    manager.videoController.stop();
                    manager.showTestResult(true);
                    this.sendEmptyMessage(1009);
                    break;
                default:
                    break;
            }
        }
    }
}
