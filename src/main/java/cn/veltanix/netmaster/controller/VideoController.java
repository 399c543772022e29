/*
 * Defines the video test controller contract and the Handler message codes it uses.
 * AbstractController posts MSG_ON_REFRESH_INDICATORS for its refresh ticks and MSG_ON_NEXTVIDEO
 * when a test ends. It also removes pending MSG_ON_BUFFERING_LASt messages when a stall is
 * counted.
 */
package cn.veltanix.netmaster.controller;

import android.view.View;

import cn.veltanix.netmaster.entity.videotest.VideoTestResults;

/**
 * 视频播放和保存数据， 计算 uvmos KQI
 * 
 *
 */
public interface VideoController {
	/**
	 * Default test length in seconds, used when the controller has no duration. It sets the sample
	 * count and divides the stall term of the MOS score.
	 */
	public static final int VIDEO_DURATION = 5;

	public static final int VIDEO_ANALYSE_ERROR_CODE = 1;
	public static final int VIDEO_LOADING_ERROR_CODE = 2;
	public static final int VIDEO_PLAY_ERROR_CODE = 3;
	public static final int MSG_ON_START_ANALYSE = 1001;
	public static final int MSG_ON_ANALYSE_ERROR = 1002;
	public static final int MSG_ON_LOADING = 1004;
	public static final int MSG_ON_MEDIA_PLAYING = 1005;
	public static final int MSG_ON_RELEASE = 1006;
	public static final int MSG_ON_MEDIA_PAUSE = 1007;
	public static final int MSG_ON_REFRESH_INDICATORS = 1008;
	public static final int MSG_ON_FORWARD = 1009;
	public static final int MSG_ON_PLAYING_KEY_EVENT = 1010;
	public static final int MSG_ON_TIME_OUT = 1011;
	public static final int MSG_CHANGE_ORIENTATION_INTERVAL = 1012;
	public static final int MSG_START_VIDEO_PLAY = 1013;
	public static final int MSG_ON_SHOW_VIdEO_ERROR_DIALOG = 1015;
	public static final int MSG_ON_PRELOAD_ERROR = 1017;
	public static final int MSG_ON_BUFFERING_LASt = 1019;
	public static final int MSG_ON_NEXTVIDEO = 1020;

	/**
	 * 点击开始播放
	 */
	public void onStartPlay();

	/**
	 * 开启精确时延测试
	 */
	public void onAnalyse();

	/**
	 * 打开声音
	 */
	public void openVoice();

	/**
	 * 静音
	 */
	public void closeVoice();

	/**
	 * 加载网页视频动画
	 */
	public void onLoadVideo();

	/**
	 * 释放资源
	 */
	public void onRelease();

	/**
	 * 首次初始化，包含UI和数据的初始化
	 */
	public VideoTestResults initView(View myView);

	public void countBufferingTimes();

	/**
	 * In AbstractController this returns kbit/s (bytes × 8 / 1024 per second) since the previous
	 * call.
	 */
	public float calculateDownloadSpeed();

	public double computeUvMosAndShow();

	public double calculateTotalTraffic();

	/**
	 * 设置计算KQI采样次数，块数
	 */
	public void setVideoTestSampleConfig();

	/**
	 * Returns true when the current tick took a speed sample.
	 */
	public boolean refreshIndicator();

}
