package cn.veltanix.netmaster.controller;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;

import cn.veltanix.netmaster.entity.videotest.VideoTestResults;
import cn.veltanix.netmaster.log.Logger;
import cn.veltanix.netmaster.view.VideoTestView;

/**
 * Plays the video with Android's MediaPlayer on the VideoTestView's surface and tells the test's
 * handler each step: loading once the address is taken, the start of play once prepared, each
 * stall while the player buffers, the next video when it completes, and an error in each phase.
 * The player starts muted.
 */
class WiseVideoController extends AbstractController {

	private static final Logger LOG = new Logger(WiseVideoController.class.getSimpleName());
	private SurfaceView surfaceView;
	private MediaPlayer mediaPlayer;
	private boolean prepared;
	private long loadStartTime;

	WiseVideoController(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public VideoTestResults initView(View myView) {
		surfaceView = ((VideoTestView) myView).getmSurfaceView();
		return super.initView(myView);
	}

	/**
	 * Hands the address to a new player; one it does not take fails the analysis.
	 */
	@Override
	public void onAnalyse() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setVolume(0f, 0f);
		mediaPlayer.setOnPreparedListener(mp -> {
			prepared = true;
			mHandler.removeMessages(MSG_ON_TIME_OUT);
			videoTestResults.setWidth(mp.getVideoWidth());
			videoTestResults.setHeight(mp.getVideoHeight());
			mHandler.sendEmptyMessage(MSG_START_VIDEO_PLAY);
		});
		mediaPlayer.setOnInfoListener((mp, what, extra) -> {
			onBuffering(what);
			return false;
		});
		// After an error in play, returning false makes the player complete.
		mediaPlayer.setOnErrorListener((mp, what, extra) -> {
			LOG.error("play error %d,%d", what, extra);
			if (!prepared) {
				mHandler.sendEmptyMessage(MSG_ON_PRELOAD_ERROR);
			}
			return !prepared;
		});
		mediaPlayer.setOnCompletionListener(mp -> complete());
		try {
			mediaPlayer.setDataSource(getVideoInfoNew().getUrl());
		} catch (Exception e) {
			LOG.error("video address not taken: %s", e.getMessage());
			mHandler.sendEmptyMessage(MSG_ON_ANALYSE_ERROR);
			return;
		}
		mHandler.sendEmptyMessage(MSG_ON_LOADING);
	}

	/**
	 * Prepares the player and shows the loading speed every 200 ms until play starts.
	 */
	@Override
	public void onLoadVideo() {
		loadStartTime = System.currentTimeMillis();
		mediaPlayer.setDisplay(surfaceView.getHolder());
		mediaPlayer.prepareAsync();
		Message message = mHandler.obtainMessage(MSG_ON_REFRESH_INDICATORS);
		message.arg1 = 1;
		mHandler.sendMessage(message);
	}

	/**
	 * Starts play; the time since loading began is the initial buffering. The key event ends the
	 * loading speed loop and starts the indicators.
	 */
	@Override
	public void onStartPlay() {
		playingTime = System.currentTimeMillis();
		uvMosSample.setInitialBufferDuration((int) (playingTime - loadStartTime));
		videoTestResults.setPreparedDownloadSpeed(calculatePreparedAvgDownloadSpeed());
		mediaPlayer.start();
		mHandler.sendEmptyMessage(MSG_ON_PLAYING_KEY_EVENT);
	}

	/**
	 * A stall shows the loading state and counts once it lasts MIN_BUFFER_LAST_TIME; its end adds
	 * its length to the buffer duration.
	 */
	private void onBuffering(int what) {
		long now = System.currentTimeMillis();
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && playingTime > 0) {
			uvMosSample.setBufferStartTime(now);
			mHandler.sendEmptyMessage(MSG_ON_MEDIA_PAUSE);
			mHandler.sendEmptyMessageDelayed(MSG_ON_BUFFERING_LASt, MIN_BUFFER_LAST_TIME);
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && playingTime > 0) {
			mHandler.removeMessages(MSG_ON_BUFFERING_LASt);
			if (isStartBuffering) {
				isStartBuffering = false;
				uvMosSample.setBufferEndTime(now);
				uvMosSample.setBufferDuration(uvMosSample.getBufferDuration()
						+ (int) (now - uvMosSample.getBufferStartTime()));
				videoTestResults.setLastBufferEndTime(now);
				videoTestResults.setCurrentStalling(0);
				currentPlayStatus = 0;
			}
			mHandler.sendEmptyMessage(MSG_ON_MEDIA_PLAYING);
		}
	}

	@Override
	public void openVoice() {
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(1f, 1f);
		}
	}

	@Override
	public void closeVoice() {
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(0f, 0f);
		}
	}

	@Override
	protected long getCurrentPlayDuration() {
		return prepared && mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	/**
	 * Keeps how long the video played, then frees the player; the preparation timeout no longer
	 * applies.
	 */
	@Override
	public void onRelease() {
		super.onRelease();
		mHandler.removeMessages(MSG_ON_TIME_OUT);
		if (mediaPlayer != null) {
			videoTestResults.setDuration((int) getCurrentPlayDuration());
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
