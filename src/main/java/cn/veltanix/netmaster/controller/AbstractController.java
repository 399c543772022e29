/*
 * Measures a video playback test and turns it into KQI figures: download speed, buffering time,
 * stall count, play time and a MOS score. After setVideoInfo, initView creates the
 * VideoTestResults and records the start time and received-byte baselines. refreshIndicator then
 * runs on each MSG_ON_REFRESH_INDICATORS tick, rescheduling itself every 200 ms, updating the
 * score each tick and sampling speed every fifth tick, while countBufferingTimes records stalls.
 * The test ends when the sample budget runs out or complete is called; both paths stop the ticks,
 * save results, post MSG_ON_NEXTVIDEO after one second and release.
 */
package cn.veltanix.netmaster.controller;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.huawei.hwbest.entity.videotest.VideoInfoNew;
import cn.veltanix.netmaster.entity.videotest.VideoTestResult;
import cn.veltanix.netmaster.entity.videotest.VideoTestResults;
import cn.veltanix.netmaster.entity.videotest.VideoTestSample;
import cn.veltanix.netmaster.log.Logger;
import cn.veltanix.netmaster.utils.StringUtil;
import cn.veltanix.netmaster.utils.Tools;
import cn.veltanix.netmaster.utils.vmos.ComputeKqiMos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class AbstractController implements VideoController {

	protected static final float SECOND_TO_MILLIS = 1000.0F;
	protected static final int MIN_PLAY_TIME = 100;
	protected static final int MIN_BUFFER_LAST_TIME = 100;
	protected static final int FORWARD_DELAY = 1000;
	protected static final float KILO_TO_BYTE = 1024.0F;
	protected static final float BYTE_TO_BIT = 8.0F;
	protected static final int MIN_TO_SECOND = 60;
	private static final int SAMPLE_INTERVAL_OVER = 5;// 五次计算一次采样数据
	private static final Logger LOG = new Logger(AbstractController.class.getSimpleName());
	private static final int REFRESH_DURATION = 1000;
	private static final int UNIT_CONVERT = 1000;
	private static final int DEFAULT_BUFFER_TIME = -1;
	protected static final int DEFAULT_SAMPLE_TIMES = 20;
	protected static final int DEFAULT_PERIOD = 200;
	protected Context mContext;
	protected Handler mHandler;
	// 播放状态：0 正常，3 开始缓冲，4 缓冲中，5 快进
	protected int currentPlayStatus = 0;
	/**
	 * Counts the speed samples still to take; refreshIndicator counts it down and ends the test at
	 * zero. It starts at 20 unless setVideoTestSampleConfig or setSampleTimes resets it.
	 */
	protected int sampleTimes = DEFAULT_SAMPLE_TIMES;
	protected VideoTestResults videoTestResults;
	protected VideoTestSample uvMosSample = new VideoTestSample();
	protected long timeLast;
	protected long byteLast;
	protected long startTime, byteStart;
	protected long playingTime;
	protected long bufferInterval;
	protected boolean isRelease, isStartBuffering;
	protected boolean isVideoTestOver;
	protected int mDuration;
	protected long refreshTimes = 1;
	private final int uid = android.os.Process.myUid();
	private long beforeTraffic;
	private int postDelay = DEFAULT_PERIOD;
	private VideoInfoNew videoInfoNew;

	public AbstractController(Context context, Handler handler) {
		super();
		mContext = context;
		mHandler = handler;
	}

	public void setVideoInfo(VideoInfoNew videoInfoNew) {
		this.videoInfoNew = videoInfoNew;
	}

	public VideoInfoNew getVideoInfoNew() {
		return videoInfoNew;
	}

	@Override
	public VideoTestResults initView(View myView) {
		//封装结果对象
		videoTestResults = new VideoTestResults();
		videoTestResults.setStartTime(System.currentTimeMillis());
		// setVideoInfo must be called before this, since the video's URL and name are read here.
		videoTestResults.setVideoUrl(videoInfoNew.getUrl());
		initBitrateSettings();
		if (StringUtil.isEmpty(videoInfoNew.getName())) {
			videoTestResults.setVideoName(videoInfoNew.getUrl());
		} else {
			videoTestResults.setVideoName(videoInfoNew.getName());
		}
		return videoTestResults;
	}

	private int getVideoDuration() {
		// mDuration is in seconds; 0 means unknown and falls back to VIDEO_DURATION (5).
		return (mDuration == 0 ? VIDEO_DURATION : mDuration);
	}

	public int setSampleTimes(int playTime) {
		// Gives the samples left for the remaining seconds, using integer division: a duration of
		// 5 and playTime of 2300 ms give (5000 - 2300) / 1000 = 2.
		sampleTimes = (getVideoDuration() * UNIT_CONVERT - playTime) / UNIT_CONVERT;
		return sampleTimes;
	}

	@Override
	public boolean refreshIndicator() {
		boolean isSampling = false;
		// The next tick is queued first, carrying the status from before computePlayStatus
		// advances it. When the test ends below, removeMessages cancels that queued tick.
		startNextTimer();
		computePlayStatus();
		// KQI VMOS
		double score = computeUvMosAndShow();
		videoTestResults.setCurrentScore(score);
		ArrayList<VideoTestResult> resultList = videoTestResults
				.getResultList();
		// Because refreshTimes starts at 1, with sampleTimes 5 the samples fall on ticks 5, 10,
		// 15, 20 and 25. After the 25th tick sampleTimes is 0 and the test ends, about five
		// seconds at 200 ms per tick.
		if (refreshTimes % SAMPLE_INTERVAL_OVER == 0) {
			isSampling = true;
			sampleTimes--;
			sampleDownloadSpeed(resultList);
			downloadSpeedAvg(resultList);
			uvMosSample.setDuration(getCurrentPlayDuration());
		}
		if (sampleTimes > 0) {
			refreshTimes++;
			return isSampling;
		}
		mHandler.removeMessages(MSG_ON_REFRESH_INDICATORS);
		saveResults(resultList);
		mHandler.sendEmptyMessageDelayed(MSG_ON_NEXTVIDEO, 1000);
		onRelease();
		return isSampling;
	}

	private void startNextTimer() {
		Message message = mHandler.obtainMessage(MSG_ON_REFRESH_INDICATORS);
		message.arg1 = currentPlayStatus;
		mHandler.sendMessageDelayed(message, postDelay);
	}

	private void computePlayStatus() {
		// A stall reported by countBufferingTimes (3) becomes ongoing buffering (4) on the next
		// tick, and fast forward (5) returns to normal (0).
		if (currentPlayStatus == 3) {
			currentPlayStatus = 4;
		} else if (currentPlayStatus == 5) {
			currentPlayStatus = 0;
		}
	}

	protected void complete() {
		mHandler.removeMessages(MSG_ON_REFRESH_INDICATORS);
		saveResults(videoTestResults.getResultList());
		// This line reads the field playingTime as the start stamp, because the int declared next
		// shadows it. The result is play time with both kinds of buffering removed, floored at 0.
		long totalTime = System.currentTimeMillis() - playingTime;
		int playingTime = (int) (totalTime - videoTestResults.getBufferTime() - videoTestResults
				.getInitialBufferTime());

		playingTime = Math.max(0, playingTime);
		videoTestResults.setPlayTime(playingTime);
		mHandler.sendEmptyMessageDelayed(MSG_ON_NEXTVIDEO, 1000);
		onRelease();
	}

	private void saveResults(List<VideoTestResult> results) {
		long time = System.currentTimeMillis();
		if (results.size() > 0) {
			// KQI下载速率
			if (isStartBuffering) {
				isStartBuffering = false;
				uvMosSample.setBufferEndTime(time);
				int bufferTime = (int) (uvMosSample.getBufferEndTime() - uvMosSample
						.getBufferStartTime());
				bufferTime += uvMosSample.getBufferDuration();
				uvMosSample.setBufferDuration(bufferTime);
				videoTestResults.setBufferTime(uvMosSample.getBufferDuration());
			}
			List<Float> down = new ArrayList<>();
			for (VideoTestResult result : results) {
				down.add(result.getDownloadSpeed());
			}
			float max = Collections.max(down);
			videoTestResults.setDownloadSpeedMax(max);

			// The speeds are filtered by Tools.dislodgeContinueZero and then reversed, so the
			// newest sample comes first before Tools.computeAverageSpeed averages them.
			down = Tools.dislodgeContinueZero(down, 0.001f);
			Collections.reverse(down);
			float avg = Tools.computeAverageSpeed(down, LOG, 10, 0.001f);

			videoTestResults.setDownloadSpeedAvg(avg);
		}
		// KQI首次缓冲时长
		isVideoTestOver = true;
		calculatePlayDuration(time);
		// KQI VMOS
		// KQI 缓冲率
		int durationTime = getVideoDuration() * UNIT_CONVERT;
		// Gives the share of the test spent stalled: 750 ms of buffering over a 5 s duration gives
		// 750 / 5000 = 0.15.
		float bufferRatio = ((float) (uvMosSample.getBufferDuration()))
				/ durationTime;
		videoTestResults.setBufferRate(bufferRatio);
		// KQI 缓冲次数
		int bufferTimes = videoTestResults.getBufferTimes();
		// Each stall weighs 300, spread over the duration in seconds: 2 stalls over 5 s give 600 /
		// 5 = 120, cast to int before the MOS call.
		int time1 = 300 * bufferTimes;
		double durTime = ((float) (time1)) / getVideoDuration();
		double score = ComputeKqiMos.computeOttMos(videoTestResults
				.getBufferRate(), videoTestResults.getInitialBufferTime(),
				(int) durTime);
		videoTestResults.setCurrentScore(score);

	}

	protected void calculatePlayDuration(long endTime) {
		int allBufferTime = uvMosSample.getBufferDuration();
		if (isStartBuffering) {
			int bufferTime = (int) (endTime - uvMosSample.getBufferStartTime());
			allBufferTime += bufferTime;
		}
		videoTestResults.setBufferTime(allBufferTime);
		videoTestResults.setBufferTimes(uvMosSample.getBufferTimes());
		// Play time is what remains after buffering: start 0, end 6000, buffering 500 and initial
		// buffering 800 give 4700 ms.
		int playTime = (int) (endTime - startTime - allBufferTime - uvMosSample
				.getInitialBufferDuration());
		uvMosSample.setDuration(playTime);
	}

	protected double calculatePreparedAvgDownloadSpeed() {
		long endTime = System.currentTimeMillis();
		long bytes = getProcessRxTraffic() - byteStart;
		long time = endTime - startTime;
		return calSpeed(bytes, time);
	}

	/**
	 * Scores only the current 200 ms window. The buffer ratio is the share of that window covered
	 * by the last stall, and a stall touching the window adds 300 / duration to the stall term,
	 * which is 60 for the 5 s default.
	 */
	private double calculateMosScore() {
		float bufferRatio = 0.0f;
		int bufferTime = videoTestResults.getInitialBufferTime();
		int isContain = 0;// 0代表不包含，1代表包含
		if (videoTestResults.getLastBufferStartTime() <= 0) {
			bufferRatio = 0L;
		} else if (videoTestResults.getLastBufferStartTime() < videoTestResults
				.getCurrentTestStartTime()) {
			if (videoTestResults.getLastBufferEndTime() <= 0) {
				// An end time at or below 0 (countBufferingTimes stores -1) means the stall is
				// still running, so the whole window counts as buffered.
				bufferRatio = 1.0f;
				isContain = 1;
			} else if (videoTestResults.getLastBufferEndTime() <= videoTestResults
					.getCurrentTestStartTime()) {
				bufferRatio = 0L;
			} else {
				long result = videoTestResults.getLastBufferEndTime()
						- videoTestResults.getCurrentTestStartTime();
				if (result < 200) {
					bufferRatio = result / 200.0f;
				} else {
					bufferRatio = 1.0f;
				}
				isContain = 1;
			}
		} else {

			if (videoTestResults.getLastBufferStartTime()
					- videoTestResults.getCurrentTestStartTime() < 200) {

				// A stall starting 150 ms into the window covers its last 50 ms, giving (200 -
				// 150) / 200 = 0.25.
				long result = 200
						- (videoTestResults.getLastBufferStartTime() - videoTestResults
								.getCurrentTestStartTime());
				bufferRatio = result / 200.0f;
				isContain = 1;
			} else {
				bufferRatio = 0L;
			}
		}
		int times = 300 * isContain;
		double durTime = ((float) (times)) / getVideoDuration();
		return ComputeKqiMos.computeOttMos(bufferRatio, bufferTime,
				(int) durTime);
	}

	@Override
	public void countBufferingTimes() {
		// Stalls are counted only once initial buffering has a recorded duration; before that, the
		// pending MSG_ON_BUFFERING_LASt is just dropped.
		if (uvMosSample.getInitialBufferDuration() <= 0) {
			mHandler.removeMessages(MSG_ON_BUFFERING_LASt);
			return;
		}
		isStartBuffering = true;
		// The stall start is set 100 ms (MIN_PLAY_TIME) before now. The end is set to -1 so that
		// calculateMosScore treats the stall as open.
		videoTestResults.setLastBufferStartTime(System.currentTimeMillis()
				- MIN_PLAY_TIME);
		videoTestResults.setLastBufferEndTime(DEFAULT_BUFFER_TIME);
		videoTestResults.setCurrentStalling(1);

		int bufferTimes = uvMosSample.getBufferTimes();
		uvMosSample.setBufferTimes(bufferTimes + 1);// 在缓存中卡顿一次
		currentPlayStatus = 3;
		mHandler.removeMessages(MSG_ON_BUFFERING_LASt);
	}

	@Override
	public float calculateDownloadSpeed() {
		long time = System.currentTimeMillis();
		long bytes = getProcessRxTraffic();
		LOG.info("sample speed:%d,%d,%d", bytes, byteLast, time - timeLast);
		// Measures speed over the interval since the previous call. Both baselines then move
		// forward, so consecutive samples never overlap.
		float downLoadSpeed = calSpeed(bytes - byteLast, time - timeLast);
		byteLast = bytes;
		timeLast = time;
		return downLoadSpeed;
	}

	@Override
	public double computeUvMosAndShow() {
		long endTime = System.currentTimeMillis();
		// Copies buffer time, initial buffer time and stall count from uvMosSample into the
		// results first, because calculateMosScore reads them from videoTestResults.
		calculatePlayDuration(endTime);
		// uvmos指标
		videoTestResults.setBufferTime(uvMosSample.getBufferDuration());
		videoTestResults.setInitialBufferTime(uvMosSample
				.getInitialBufferDuration());
		videoTestResults.setBufferTimes(uvMosSample.getBufferTimes());
		return calculateMosScore();
	}

	private void downloadSpeedAvg(ArrayList<VideoTestResult> resultList) {
		if (resultList.size() > 0) {
			List<Float> down = new ArrayList<>();
			float max = 0L;
			for (VideoTestResult v : resultList) {
				down.add(v.getDownloadSpeed());
				max = Math.max(max, v.getDownloadSpeed());
			}
			videoTestResults.setDownloadSpeedMax(max);

			down = Tools.dislodgeContinueZero(down, 0.001f);
			Collections.reverse(down);
			float avg = Tools.computeAverageSpeed(down, LOG, 10, 0.001f);

			videoTestResults.setDownloadSpeedAvg(avg);
		}
	}

	private void sampleDownloadSpeed(ArrayList<VideoTestResult> resultList) {
		float downSpeed = calculateDownloadSpeed();
		VideoTestResult result = new VideoTestResult();
		result.setDownloadSpeed(downSpeed);
		resultList.add(result);
	}

	public long getProcessRxTraffic() {
		long rxBytes = 0L;
		rxBytes = TrafficStats.getUidRxBytes(uid);
		return rxBytes;
	}

	@Override
	public double calculateTotalTraffic() {
		long bytes = (long) ((getProcessRxTraffic() - beforeTraffic) * BYTE_TO_BIT);
		return Tools.formatTraffic(bytes);
	}

	protected abstract long getCurrentPlayDuration();

	@Override
	public void setVideoTestSampleConfig() {
		// Multiplying and then dividing by 1000 cancels out, giving one sample per second of
		// duration, which is 5 with the default.
		sampleTimes = (int) (getVideoDuration() * SECOND_TO_MILLIS / SECOND_TO_MILLIS);

	}

	protected void initBitrateSettings() {
		startTime = System.currentTimeMillis();
		beforeTraffic = getProcessRxTraffic();
		byteStart = beforeTraffic;
		timeLast = startTime;
		byteLast = byteStart;
	}

	private float calSpeed(long bytes, long time) {
		// bytes * 8 / 1024 gives kbit and time / 1000 gives seconds, so 256000 bytes in 2000 ms
		// give 2000 / 2 = 1000 kbit/s. Because this is float division, a zero time yields
		// Infinity, or NaN when bytes are also zero.
		float before = Math.abs(bytes) * 8f / KILO_TO_BYTE;
		float last = Math.abs(time) / SECOND_TO_MILLIS;
		return before / last;
	}

	@Override
	public void onRelease() {
		if (!isRelease) {
			isRelease = true;
		}
	}

}
