package com.huawei.hwbest.ui.controller;

import com.huawei.hwbest.entity.videotest.VideoTestResults;
import com.huawei.hwbest.ui.view.VideoTestView;

/**
 * Plays one video of the video test on a VideoTestView and measures it. It reports to the
 * manager's Handler with the manager's message codes (VideoTestManager.MSG_ON_*) and fills the
 * VideoTestResults it hands out from bindView.
 */
public interface VideoController {
    int MSG_ON_LOAD_FAIL = 1002;
    int MSG_ON_BUFFERING_END = 1003;
    int MSG_ON_BUFFERING = 1004;
    int MSG_ON_PRESHOOK = 1005;
    int MSG_ON_REFRESH_DURATION = 1008;
    int MSG_ON_PLAYING_KEY_EVENT = 1010;
    int MSG_ON_LOAD_TIMEOUT = 1011;
    int MSG_ON_BUFFERED_TIMEOUT = 1017;
    int WHAT_ON_CIRCLE = 1020;

    /**
     * Key event: playback has begun (arg2 of MSG_ON_PLAYING_KEY_EVENT is the initial buffering in
     * ms).
     */
    int PLAY_STATUS_START = 0;

    VideoTestResults bindView(VideoTestView view);

    /**
     * Opens the video; playback begins with start.
     */
    void load();

    void start();

    void stop();

    void reset();

    void release();

    /**
     * Turns the sound off (the voice button).
     */
    void pausePlayback();

    /**
     * Turns the sound on again.
     */
    void resumePlayback();

    void setMuted(boolean muted);

    void hideLoading();

    /**
     * Bytes received since load.
     */
    double getTrafficBytes();

    /**
     * Download speed in kbit/s since the previous call.
     */
    double getDownloadSpeed();

    /**
     * Takes one playback sample (one a second) and queues the next; after the last sample it
     * tells the listener that the video is done. True when a sample was taken.
     */
    boolean refreshIndicator(PlayerListener listener);

    void onBufferStart();

    void onBufferEnd();

    /**
     * The video MOS after a key event of the player (PLAY_STATUS_*, time in ms).
     */
    double calculateScore(int playStatus, int time);

    /**
     * Told when the video has been measured for its full duration.
     */
    interface PlayerListener {
        void onPlayFinished();
    }
}
