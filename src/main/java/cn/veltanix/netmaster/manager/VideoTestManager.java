/*
 * Runs the video playback test: it makes sure TestManager holds a video list, then plays videos
 * one after another through controllers from VideoControllerFactory and reports score, buffering,
 * resolution, speed and overall progress to a VideoTestListener. Control moves through
 * VideoHandler, a message loop keyed by integer codes; each controller receives the handler, so
 * codes not posted in this class come from there. Each video ends in 1020 (finished, result kept
 * if valid) or 1015 (failed, slot retried), and both call testNextVideo; when TestManager gives no
 * more videos, 1009 hands the collected results to videoTestFinish.
 */
package cn.veltanix.netmaster.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.controller.VideoController;
import cn.veltanix.netmaster.controller.VideoControllerFactory;
import cn.veltanix.netmaster.entity.HttpFail;
import cn.veltanix.netmaster.entity.enumeration.EnumCompletions;
import com.huawei.hwbest.entity.videotest.VideoInfoNew;
import cn.veltanix.netmaster.entity.videotest.VideoResult;
import cn.veltanix.netmaster.entity.videotest.VideoTestResults;
import cn.veltanix.netmaster.log.Logger;
import cn.veltanix.netmaster.net.HttpCallBack;
import cn.veltanix.netmaster.utils.Const;
import cn.veltanix.netmaster.utils.Tools;
import cn.veltanix.netmaster.view.VideoTestView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoTestManager {
    protected static final Logger LOG = new Logger("VideoTestManager");
    private Context mContext;
    private VideoController videoController;
    private VideoHandler handler;
    private VideoTestView videoTestView;
    /**
     * 1-based number of the current video slot; times videoAverageCount it is the overall progress
     * reached when that slot ends.
     */
    private int videoNum = 1;
    /**
     * Share of the 0 to 100 overall progress per video; realStart sets 50, matching the two videos
     * TestManager hands out per round.
     */
    private int videoAverageCount = COUNT_100;
    /**
     * Voice toggle counter: it starts at 1 and is never reset, so the first click makes it 2 and
     * opens the voice, the next closes it, and the state carries over between runs.
     */
    private int num = 1;
    private static final int COUNT_100 = 100;
    private static final int COUNT_1000 = 1000;
    /**
     * Delay before the 1011 preparation timeout fires after analysis starts: 10 * 1000 = 10000.
     */
    private static final int TEST_TIME_OUT = 10 * 1000;
    /**
     * Running overall progress: refreshUI adds 2 per update and testNextVideo sets it to the end
     * of each finished slot.
     */
    private int allProgress;
    private VideoTestResults videoTestResults;
    private List<VideoTestResults> resultsList;
   private static final int DELAY_TIME_200 = 200;
    /**
     * Set by cancel and cleared by realStart; while true, handleMessage ignores every message,
     * including ones the controller posts after the queue was cleared.
     */
    private boolean canceled;
   private VideoTestListener  mVideoTestListener;

   public VideoTestManager(Context context, VideoTestView videoTestView,
                           VideoTestListener mVideoTestListener) {
        mContext = context;
        this.videoTestView = videoTestView;
        this.mVideoTestListener = mVideoTestListener;
        handler = new VideoHandler(this);
    }

    /**
     * With an empty cache the list is fetched first and realStart runs only on success; a failed
     * query reports failed and no video starts.
     */
    public void startVideoTest() {
        if (TestManager.getInstance().needQueryVideo()) {
            TestManager.getInstance().queryServerVideo(new HttpCallBack<Object>() {
                @Override
                public void call(Object resp) {
                    realStart();
                }

                @Override
                public void fail(HttpFail fail) {
                    if (mVideoTestListener != null) {
                        mVideoTestListener.failed("query video error");
                    }
                }
            });
        } else {
            realStart();
        }
    }

    private void realStart() {
        // Resets per-run state before the first video: TestManager's round, progress, slot number,
        // results list and the five-step bar used within each video.
        TestManager.getInstance().resetVideo();
        canceled = false;
        // 总进度值
        allProgress = 0;
        videoNum = 1;
        resultsList = new ArrayList<>();
        videoAverageCount = COUNT_100 / 2;
        videoTestView.getProgressBar().setMax(5);
        videoTestView.getVoiceIv().setOnClickListener(v -> {
            if (++num % 2 == 0) {
                videoTestView.getVoiceIv().setImageResource(R.drawable.open_voice);
                videoController.openVoice();

            } else {
                videoTestView.getVoiceIv().setImageResource(R.drawable.close_voice);
                videoController.closeVoice();
            }
        });
        start();
    }

    private void start() {
        // With no video available the listener gets failed and nothing is posted; otherwise the
        // controller sets up its view and results object before 1001 starts analysis.
        VideoInfoNew videoUrlInfo = TestManager.getInstance().getCurrentVideo();
        if (videoUrlInfo == null) {
            mVideoTestListener.failed("no video");
            return;
        }
        videoController = VideoControllerFactory.createVideoController(mContext, handler, videoUrlInfo);

        videoTestResults = videoController.initView(videoTestView);
        videoController.setVideoTestSampleConfig();
        handler.sendEmptyMessage(1001);
    }

    /**
     * Frees the controller and drops pending messages but does not set canceled, unlike cancel.
     */
    public void release() {
        if (videoController != null) {
            videoController.onRelease();
        }

        handler.removeCallbacksAndMessages(null);
    }

    public void openVoice() {
        // Needs a controller, which exists only after start has run.
        videoController.openVoice();
    }

    public void closeVoice() {
        videoController.closeVoice();
    }

    /**
     * Static and holding a weak reference, so queued messages do not keep the manager alive; once
     * it is collected, messages are dropped.
     */
    public static class VideoHandler extends Handler {
        private final WeakReference<VideoTestManager> mManager;

        public VideoHandler(VideoTestManager manager) {
            mManager = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoTestManager manager = mManager.get();
            if (manager == null) {
                return;
            }
            if (manager.canceled) {
                return;
            }
            switch (msg.what) {
                // 分析视频，并启动准备超时
                case 1001:
                    // Stamps the test id, starts analysis and shows the loading indicators, then
                    // queues 1011 to fire after 10000; when it fires the video fails with code 1.
                    manager.videoTestResults.setTestId(System.currentTimeMillis());
                    manager.videoController.onAnalyse();
                    manager.videoTestView.getProgressBar().setVisibility(View.VISIBLE);
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.VISIBLE);
                    manager.videoTestView.getMediaPlayerTips().setText(manager.mContext.getResources().getString(R.string.status_analyse));
                    manager.videoTestView.getMediaPlayerTips().setVisibility(View.VISIBLE);
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.GONE);

                    if (manager.videoTestView.getVoiceIv().getVisibility() != View.VISIBLE) {
                        manager.videoTestView.getVoiceIv().setVisibility(View.VISIBLE);
                    }

                    Message prepareTimeOutMsg = obtainMessage(1011);
                    sendMessageDelayed(prepareTimeOutMsg, TEST_TIME_OUT);
                    break;
                case 1002:
                    // 1002, 1011 and 1017 share one path: hide the indicators, then post 1015 with
                    // the failure code in arg1, which 1015 records; a timeout records 1, the
                    // others their own code.
                    errView(manager);
                    Message cancelMsg = obtainMessage(1015);
                    cancelMsg.arg1 = 1002;
                    sendMessage(cancelMsg);
                    break;
                // 准备超时
                case 1011:
                    errView(manager);
                    Message prepareMsg = obtainMessage(1015);
                    prepareMsg.arg1 = 1;
                    sendMessage(prepareMsg);
                    break;
                case 1004:
                    manager.videoTestView.getMediaPlayerTips().setText(manager.mContext.getResources().getString(R.string.status_loading));
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.VISIBLE);

                    manager.videoController.onLoadVideo();

                    break;
                case 1005:
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.GONE);
                    manager.videoTestView.getMediaPlayerTips().setVisibility(View.GONE);
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.GONE);

                    break;
                case 1006:
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.GONE);
                    manager.videoTestView.getMediaPlayerTips().setVisibility(View.GONE);
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.GONE);

                    break;
                case 1017:
                    errView(manager);
                    Message playMsg = obtainMessage(1015);
                    playMsg.arg1 = 1017;
                    sendMessage(playMsg);
                    break;
                // 开始播放
                case 1013:

                    if (manager.canceled) {
                        return;
                    }
                    manager.videoController.onStartPlay();
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.GONE);
                    manager.videoTestView.getMediaPlayerTips().setVisibility(View.GONE);
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.GONE);
                    break;
                // 缓冲中
                case 1007:
                    manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.VISIBLE);
                    manager.videoTestView.getMediaPlayerTips().setText(manager.mContext.getResources().getString(R.string.status_loading));
                    manager.videoTestView.getMediaPlayerTips().setVisibility(View.VISIBLE);
                    manager.videoTestView.getBufferedSpeed().setVisibility(View.VISIBLE);
                    break;
                // 刷新下载速度与指标
                case 1008:
                    String text = Tools.formatDownloadSpeed(manager.videoController.calculateDownloadSpeed());
                    manager.videoTestView.getBufferedSpeed().setText(text);
                    // arg1 1 is the loading loop: show the current speed and repost itself every
                    // 200 until removed. Any other arg1 is a single update that stamps the time,
                    // refreshes indicators, moves the five-step bar on when refreshIndicator
                    // reports a change and pushes values to the listener.
                    int speedCheckFlag = msg.arg1;
                    if (1 == speedCheckFlag) {
                        Message nextMsg = obtainMessage(1008);
                        nextMsg.arg1 = 1;
                        sendMessageDelayed(nextMsg, DELAY_TIME_200);
                    } else {
                        manager.videoTestResults.setCurrentTestStartTime(System.currentTimeMillis());
                        boolean changeNum = manager.videoController.refreshIndicator();
                        double couMos = manager.videoTestResults.getCurrentScore();
                        if (changeNum) {
                            manager.videoTestView.getProgressBar().setProgress(manager.videoTestView.getProgressBar().getProgress() + 1);
                        }
                        manager.refreshUI(couMos, manager.videoTestResults.getDownloadSpeedAvg());
                    }
                    break;
                // 计算MOS
                case 1010:
                    double couMos = manager.videoController.computeUvMosAndShow();
                    manager.refreshUI(couMos, manager.videoTestResults.getDownloadSpeedAvg());
                    // Stops any pending 1008 loop before posting one update with arg1 0, so the
                    // speed loop does not outlive the score computation.
                    removeMessages(1008);
                    Message nextMsg = obtainMessage(1008);
                    nextMsg.arg1 = 0;
                    sendMessage(nextMsg);
                    break;
                // 卡顿计数
                case 1019:
                    manager.videoController.countBufferingTimes();

                    break;
                // 当前视频失败，切换下一个
                case 1015:
                    // The failed video's results are reset and marked FAILURE, and showTestResult
                    // is skipped, so they never enter resultsList.
                    manager.videoTestResults.reset();
                    manager.videoTestResults.setErrorCode(msg.arg1);
                    manager.videoTestResults.setCompletions(EnumCompletions.FAILURE);
                    manager.videoController.onRelease();
                    manager.nextVideo();
                    break;
                // 当前视频完成
                case 1020:
                    // showTestResult must run before testNextVideo, which replaces
                    // videoTestResults with the next video's object.
                    manager.videoTestView.getProgressBar().setProgress(5);
                    manager.videoController.onRelease();
                    manager.showTestResult();
                    manager.testNextVideo();
                    break;
                // 全部视频完成
                case 1009:
                    if (null != manager.mVideoTestListener) {
                        manager.mVideoTestListener.updateProgress(COUNT_100);
                    }
                    manager.forwardNextTestFragment();
                    break;
                default:
                    break;
            }
        }

        private void errView(VideoTestManager manager) {
            // Removes pending 1005 and 1008 so indicator updates and the speed loop stop before
            // the failure path.
            removeMessages(1005);
            removeMessages(1008);
            manager.videoTestView.getMediaPlayerProgreesBar().setVisibility(View.GONE);
            manager.videoTestView.getMediaPlayerTips().setVisibility(View.GONE);
            manager.videoTestView.getBufferedSpeed().setVisibility(View.GONE);
        }
    }

    /**
     * Called only from testNextVideo, so placeholders replace the previous video's values before
     * the next one starts.
     */
    protected void resetViews() {
        videoTestView.getProgressBar().setProgress(0);
        mVideoTestListener.videoMos("0.00");
        mVideoTestListener.videoAvgDownspeed(mContext.getResources().getString(R.string.status_computing));
        mVideoTestListener.videoResolution(mContext.getResources().getString(R.string.status_computing));
        mVideoTestListener.videoBufferTime("0");
        mVideoTestListener.videoLagCount("0");
    }

    protected void forwardNextTestFragment() {
        videoTestView.resetViews();
        VideoResult videoResult = new VideoResult();
        // Holds only videos that passed showTestResult's checks, so it can be shorter than the
        // number played, or empty.
        videoResult.setVideoTestResults(resultsList);
        mVideoTestListener.videoTestFinish(videoResult);
    }

    /**
     * Trace with videoAverageCount 50: after video 1 finishes, progress becomes 50 and videoNum 2;
     * after video 2 it becomes 100 and videoNum 3, and getCurrentVideo returns null because a
     * round allows two, so 1009 is posted.
     */
    protected void testNextVideo() {
        VideoInfoNew videoUrlInfo = TestManager.getInstance().getCurrentVideo();
        if (mVideoTestListener != null) {
            int per = videoNum * videoAverageCount;
            // A slot that would pass 100 is not reported.
            if (per <= COUNT_100) {
                mVideoTestListener.updateProgress(videoNum * videoAverageCount);
                allProgress = videoNum * videoAverageCount;
            }
        }
        videoNum++;
        if (videoUrlInfo != null) {
            videoController = VideoControllerFactory.createVideoController(mContext, handler, videoUrlInfo);
            videoTestResults = videoController.initView(videoTestView);
            videoController.setVideoTestSampleConfig();
            resetViews();
            handler.sendEmptyMessage(1001);
        } else {
            handler.sendEmptyMessage(1009);
        }
    }

    private void showTestResult() {
        // A result is kept only when the video did not fail and neither buffer value is negative;
        // otherwise every field shows the failed text.
        if (videoTestResults != null&&videoTestResults.getCompletions() != EnumCompletions.FAILURE
                && videoTestResults.getBufferTime() >= 0 && videoTestResults.getBufferTimes() >= 0) {
            double mos = videoTestResults.getCurrentScore();
            double downloadSpeed = videoTestResults.getDownloadSpeedAvg();
            int bufferTimes = videoTestResults.getBufferTimes();
            int beginTime = videoTestResults.getInitialBufferTime();
            String resolution = videoTestResults.getWidth() + "x" + videoTestResults.getHeight();
            mVideoTestListener.videoMos(Const.NUMBER_FORMAT_KEEP_TWO.format(mos));
            mVideoTestListener.videoBufferTime(String.valueOf(beginTime));
            mVideoTestListener.videoLagCount(String.valueOf(bufferTimes));
            mVideoTestListener.videoResolution(resolution);
            mVideoTestListener.videoAvgDownspeed(Tools.formatKbToMb(downloadSpeed));
            // Play duration plus buffering plus initial buffering, capped at 5000. Example: 4000 +
            // 800 + 600 = 5400 is capped to 5000, and playTime is 5000 - 600 - 800 = 3600.
            int duration = videoTestResults.getDuration() + videoTestResults.getBufferTime() +
                    videoTestResults.getInitialBufferTime();
            if (duration > 5 * COUNT_1000) {
                videoTestResults.setTimeLong(5 * COUNT_1000);

            } else {
                videoTestResults.setTimeLong(duration);
            }

            videoTestResults.setPlayTime((int) (videoTestResults.getTimeLong() -
                    videoTestResults.getInitialBufferTime() - videoTestResults.getBufferTime()));

            resultsList.add(videoTestResults);
        } else {
            mVideoTestListener.videoMos(mContext.getResources().getString(R.string.status_failed));
            mVideoTestListener.videoBufferTime(mContext.getResources().getString(R.string.status_failed));
            mVideoTestListener.videoLagCount(mContext.getResources().getString(R.string.status_failed));
            mVideoTestListener.videoResolution(mContext.getResources().getString(R.string.status_failed));
            mVideoTestListener.videoAvgDownspeed(mContext.getResources().getString(R.string.status_failed));
        }
    }

    private void nextVideo() {
        // Gives the failed video's slot back to TestManager and steps videoNum back so
        // testNextVideo retries the same slot. Example: video 1 fails, videoNum drops to 0,
        // progress is reported as 0, and videoNum returns to 1 for the next video.
        TestManager.getInstance().videoError();
        videoNum--;
        testNextVideo();
    }

    private void refreshUI(double mos, float downloadSpeed) {
        // Each update adds 2, but the reported value stays within the current slot: in slot 1 with
        // 50 per slot, 30 updates bring allProgress to 60 while the listener sees 50.
        allProgress += 2;
        //不超过当前视频对应的进度上限
        mVideoTestListener.updateProgress(Math.min(allProgress, videoAverageCount * videoNum));
        int bufferTimes = videoTestResults.getBufferTimes();
        mVideoTestListener.videoLagCount(String.valueOf(bufferTimes));
        mVideoTestListener.videoMos(Const.NUMBER_FORMAT_KEEP_TWO.format(mos));
        mVideoTestListener.videoBufferTime(String.valueOf(videoTestResults.getInitialBufferTime()));
        String resolution = videoTestResults.getWidth() + "x" + videoTestResults.getHeight();
        mVideoTestListener.videoResolution(resolution);
        mVideoTestListener.videoAvgDownspeed(Tools.formatKbToMb(downloadSpeed));
    }

    public interface VideoTestListener {
        void updateProgress(int progress);

        void videoMos(String content);

        void videoBufferTime(String content);

        void videoLagCount(String content);

        void videoResolution(String content);

        void failed(String error);

        void videoAvgDownspeed(String result);

        void videoTestFinish(VideoResult result);
    }

    public void cancel() {
        // Set before clearing the queue, so anything the controller posts afterwards is ignored.
        canceled = true;
        if (videoController != null) {
            videoController.onRelease();
        }
        videoTestView.resetViews();
        handler.removeCallbacksAndMessages(null);
    }
}
