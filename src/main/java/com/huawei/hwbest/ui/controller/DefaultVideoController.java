/*
 * The controller measures one video. bindView creates the result object and follows the view's
 * surface, and it must run before load, which builds the MediaPlayer, takes the time and byte
 * baselines and prepares asynchronously. Playback begins in play only once both preparation and
 * start have happened, in either order. After that, refreshIndicator takes one download-speed
 * sample per second, rescheduling itself through MSG_ON_REFRESH_DURATION until the configured
 * count is reached. Buffering events from the player come back through the handler into
 * onBufferStart and onBufferEnd, which count stalls and add up their time. finish writes the final
 * KQIs exactly once and posts WHAT_ON_CIRCLE; stop and release free the player.
 */
package com.huawei.hwbest.ui.controller;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.SurfaceHolder;

import com.huawei.hwbest.entity.enumeration.EnumCompletions;
import com.huawei.hwbest.entity.videotest.VideoInfoNew;
import com.huawei.hwbest.entity.videotest.VideoTestResult;
import com.huawei.hwbest.entity.videotest.VideoTestResults;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.manager.TestManager;
import com.huawei.hwbest.setting.SettingManager;
import com.huawei.hwbest.ui.view.VideoTestView;
import com.huawei.uvmos.api.MediaInputInfo;

import cn.veltanix.netmaster.utils.StringUtil;
import cn.veltanix.netmaster.utils.vmos.ComputeKqiMos;

/**
 * Plays the video with Android's MediaPlayer on the view's surface. Loading time, stalls and the
 * bytes this app receives (TrafficStats) give the KQIs: initial buffering, stall count and ratio,
 * download speed, and the video MOS of the app's formula (ComputeKqiMos.computeOttMos).
 */
public class DefaultVideoController implements VideoController, VideoController.PlayerListener {
    private static final AppLogger LOG = new AppLogger("DefaultVideoController");
    /**
     * Delay in ms between speed samples; with the default 5-second duration, about five samples
     * are taken a second apart.
     */
    private static final int SAMPLE_PERIOD = 1000;
    /**
     * MSG_ON_BUFFERED_TIMEOUT is posted this many ms after a stall starts and is removed when the
     * stall ends.
     */
    private static final int BUFFERING_TIMEOUT = 10000;
    /**
     * Score penalty per stall, divided by the measured seconds: 2 stalls over 5 seconds give 300 *
     * 2 / 5 = 120.
     */
    private static final int STALL_WEIGHT = 300;

    private final Context context;
    private final Handler handler;
    private final VideoInfoNew info;
    /**
     * TrafficStats counts received bytes per uid, so every byte measured here includes all traffic
     * of this app, not only the video.
     */
    private final int uid = Process.myUid();

    private MediaPlayer player;
    private SurfaceHolder holder;
    private VideoTestResults results;
    /**
     * prepared and startRequested meet in play: whichever of the prepared callback or start comes
     * second calls play.
     */
    private boolean prepared;
    private boolean startRequested;
    private boolean playing;
    /**
     * Once set, play and refreshIndicator do nothing and finish does not run again.
     */
    private boolean finished;

    private long loadTime;
    private long playStartTime;
    /**
     * 0 while there is no stall; a positive value marks a stall that is still open.
     */
    private long bufferStartTime;
    /**
     * Total milliseconds of the stalls that have ended so far.
     */
    private int bufferDuration;
    private int stalls;
    private int samples;
    private long startBytes;
    /**
     * Baseline of the previous speed sample; each getDownloadSpeed call moves it forward.
     */
    private long lastBytes;
    private long lastTime;

    public DefaultVideoController(Context context, Handler handler, VideoInfoNew info) {
        this.context = context;
        this.handler = handler;
        this.info = info;
    }

    public VideoInfoNew getCurrentVideoInfo() {
        return info;
    }

    @Override
    public VideoTestResults bindView(VideoTestView view) {
        // The results are created here, so load, play, scoring and sampling all depend on bindView
        // having run first.
        results = new VideoTestResults(TestManager.getInstance().getRecyleCount());
        results.setVideoUrl(info.getUrl());
        // A video without a name is listed under its URL.
        results.setVideoName(StringUtil.isEmpty(info.getName()) ? info.getUrl() : info.getName());
        results.setVideoSource(info.getVideoSource());
        results.setVideoType(info.getFormat());
        results.setWebSite(info.getWebsites());
        holder = view.getmSurfaceView().getHolder();
        // The surface can appear after load or vanish during playback; the display is attached and
        // detached to follow it.
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                if (player != null) {
                    player.setDisplay(surfaceHolder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
        return results;
    }

    @Override
    public void load() {
        // The baselines are taken before the player exists, so the initial buffer and prepared
        // speed include setDataSource and preparation.
        loadTime = System.currentTimeMillis();
        results.setStartTime(loadTime);
        startBytes = rxBytes();
        lastBytes = startBytes;
        lastTime = loadTime;
        player = new MediaPlayer();
        try {
            player.setDataSource(context, Uri.parse(info.getUrl()));
            // When the surface is not ready yet, surfaceCreated attaches it later.
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                player.setDisplay(holder);
            }
            player.setOnPreparedListener(mp -> {
                prepared = true;
                if (startRequested) {
                    play();
                }
            });
            player.setOnInfoListener((mp, what, extra) -> {
                // Buffering is reported through the handler rather than handled here; returning
                // false leaves the info marked as not handled.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    handler.sendEmptyMessage(MSG_ON_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    handler.sendEmptyMessage(MSG_ON_BUFFERING_END);
                }
                return false;
            });
            player.setOnErrorListener((mp, what, extra) -> {
                LOG.error("play error %s %s", what, extra);
                handler.sendEmptyMessage(MSG_ON_LOAD_FAIL);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            // Reaching the end of the video finishes the measurement even before all samples are
            // taken.
            player.setOnCompletionListener(mp -> finish());
            player.prepareAsync();
        } catch (Exception e) {
            LOG.error("load error %s", e.toString());
            handler.sendEmptyMessage(MSG_ON_LOAD_FAIL);
        }
    }

    @Override
    public void start() {
        startRequested = true;
        Message msg = handler.obtainMessage(MSG_ON_REFRESH_DURATION);
        // arg1 is 1 on this first message, and 0 on the follow-ups that refreshIndicator posts.
        msg.arg1 = 1;
        handler.sendMessage(msg);
        if (prepared) {
            play();
        }
    }

    private void play() {
        // Guards against a second start when both triggers arrive, and against starting after
        // finish.
        if (playing || finished) {
            return;
        }
        playing = true;
        player.start();
        playStartTime = System.currentTimeMillis();
        // Loading at 10,000 ms and playing at 11,500 ms gives an initial buffer of 1,500 ms.
        int initialBuffer = (int) (playStartTime - loadTime);
        results.setPreparedDownloadSpeed(speed(rxBytes() - startBytes, playStartTime - loadTime));
        MediaInputInfo media = results.getMediaInput();
        media.setMediaWidthResolution(player.getVideoWidth());
        media.setMediaHeightResolution(player.getVideoHeight());
        media.setSloadingInitBufferLatency(initialBuffer);
        handler.removeMessages(MSG_ON_LOAD_TIMEOUT);
        handler.sendEmptyMessage(MSG_ON_PRESHOOK);
        // arg1 carries PLAY_STATUS_START and arg2 the initial buffer in ms.
        handler.obtainMessage(MSG_ON_PLAYING_KEY_EVENT, PLAY_STATUS_START, initialBuffer).sendToTarget();
    }

    @Override
    public double calculateScore(int playStatus, int time) {
        // Only the start status stores the time passed in; other statuses just rescore from the
        // current stalls.
        if (playStatus == PLAY_STATUS_START) {
            results.setInitialBufferTime(time);
            results.setBufferTimes(stalls);
            results.setBufferTime(bufferDuration);
        }
        double score = score();
        results.setCurrentScore(score);
        return score;
    }

    /**
     * The app's video MOS from the stall ratio, the initial buffering and the stall weight
     * (300 per stall over the measured seconds).
     */
    private double score() {
        // With 5 seconds and 1,000 ms stalled, the ratio is 1000 / 5000 = 0.2, and 2 stalls add
        // 120. A negative initial buffer counts as 0.
        int seconds = Math.max(1, SettingManager.getInstance().getVideoDuration());
        float ratio = bufferDuration / (seconds * 1000f);
        return ComputeKqiMos.computeOttMos(ratio, Math.max(0, results.getInitialBufferTime()),
                STALL_WEIGHT * stalls / seconds);
    }

    @Override
    public boolean refreshIndicator(PlayerListener listener) {
        if (!playing || finished) {
            return false;
        }
        // Each call adds one sample and averages over all samples so far: 800 and 1,200 kbps give
        // an average of 1,000 and a maximum of 1,200.
        samples++;
        VideoTestResult sample = new VideoTestResult();
        sample.setDownloadSpeed(getDownloadSpeed());
        results.getResultList().add(sample);
        float sum = 0;
        float max = 0;
        for (VideoTestResult r : results.getResultList()) {
            sum += r.getDownloadSpeed();
            max = Math.max(max, (float) r.getDownloadSpeed());
        }
        results.setDownloadSpeedAvg(sum / results.getResultList().size());
        results.setDownloadSpeedMax(max);
        results.setBufferTimes(stalls);
        results.setBufferTime(bufferDuration);
        results.setCurrentScore(score());
        // The samples are compared with the unclamped setting, so a stored 0 or the default 5 ends
        // the measurement at the first or fifth sample respectively.
        if (samples >= SettingManager.getInstance().getVideoDuration()) {
            listener.onPlayFinished();
        } else {
            Message msg = handler.obtainMessage(MSG_ON_REFRESH_DURATION);
            msg.arg1 = 0;
            handler.sendMessageDelayed(msg, SAMPLE_PERIOD);
        }
        return true;
    }

    /**
     * The video has been measured (or has ended): the final KQIs are set and the manager moves on.
     */
    @Override
    public void onPlayFinished() {
        finish();
    }

    private void finish() {
        // finish can be reached from both completion and onPlayFinished, but it runs only once.
        if (finished) {
            return;
        }
        finished = true;
        handler.removeMessages(MSG_ON_REFRESH_DURATION);
        handler.removeMessages(MSG_ON_BUFFERED_TIMEOUT);
        // A stall still open at the end is closed first, so its time counts.
        if (bufferStartTime > 0) {
            onBufferEnd();
        }
        long now = System.currentTimeMillis();
        int seconds = Math.max(1, SettingManager.getInstance().getVideoDuration());
        // Wall time since play started, minus stall time: 6,000 ms with 1,000 ms stalled gives
        // 5,000. Without play it is 0.
        results.setDuration(playStartTime > 0 ? (int) (now - playStartTime - bufferDuration) : 0);
        results.setBufferRate(bufferDuration / (seconds * 1000f));
        results.setBufferTimes(stalls);
        results.setBufferTime(bufferDuration);
        results.setCurrentScore(score());
        // Averaged over everything received since load, preparation included.
        double kbps = speed(rxBytes() - startBytes, now - loadTime);
        results.getMediaInput().setMediaAvgVideoBitrate(kbps);
        results.getMediaInput().setPeriodAvgVideoBitrate(kbps);
        results.setCompletions(EnumCompletions.SUCCESS);
        handler.sendEmptyMessage(WHAT_ON_CIRCLE);
    }

    @Override
    public void onBufferStart() {
        // Ignored while a stall is open or before play, so buffering during preparation is not
        // counted as a stall.
        if (bufferStartTime > 0 || !playing) {
            return;
        }
        bufferStartTime = System.currentTimeMillis();
        stalls++;
        results.setLastBufferStartTime(bufferStartTime);
        // -1 marks the latest stall as still open.
        results.setLastBufferEndTime(-1);
        handler.sendEmptyMessageDelayed(MSG_ON_BUFFERED_TIMEOUT, BUFFERING_TIMEOUT);
    }

    @Override
    public void onBufferEnd() {
        if (bufferStartTime <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        // A stall from 20,000 to 20,400 ms adds 400 ms.
        bufferDuration += (int) (now - bufferStartTime);
        bufferStartTime = 0;
        results.setLastBufferEndTime(now);
        handler.removeMessages(MSG_ON_BUFFERED_TIMEOUT);
    }

    @Override
    public double getDownloadSpeed() {
        long now = System.currentTimeMillis();
        long bytes = rxBytes();
        // 128,000 bytes in 1,000 ms give 128000 * 8 / 1024 / 1 = 1,000 kbps. Every call moves the
        // baseline, so an extra call shortens the next interval.
        double kbps = speed(bytes - lastBytes, now - lastTime);
        lastBytes = bytes;
        lastTime = now;
        return kbps;
    }

    @Override
    public double getTrafficBytes() {
        return Math.max(0, rxBytes() - startBytes);
    }

    private long rxBytes() {
        long bytes = TrafficStats.getUidRxBytes(uid);
        // Where per-uid counting is unsupported, all bytes read as 0, so every speed is 0.
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }

    private static double speed(long bytes, long millis) {
        // Kilobits use 1,024 bits. A non-positive interval gives 0, and a negative byte change
        // counts as 0.
        return millis <= 0 ? 0 : Math.max(0, bytes) * 8 / 1024.0 / (millis / 1000.0);
    }

    /**
     * Ends playback and frees the player: the manager moves on to a new controller.
     */
    @Override
    public void stop() {
        // Pending samples and the stall timeout are dropped so that none of them runs after the
        // player is freed.
        handler.removeMessages(MSG_ON_REFRESH_DURATION);
        handler.removeMessages(MSG_ON_BUFFERED_TIMEOUT);
        // MediaPlayer.stop throws IllegalStateException in some states; here it is logged and
        // playback is torn down anyway.
        if (player != null && playing) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                LOG.error("stop %s", e.toString());
            }
        }
        playing = false;
        // stop does not run finish, so the final KQIs are set only if finish ran before.
        release();
    }

    @Override
    public void reset() {
        if (player != null) {
            // This returns the player to idle; it must be prepared again before play, while
            // finished stays as it was.
            player.reset();
        }
        prepared = false;
        playing = false;
    }

    @Override
    public void release() {
        if (player != null) {
            // With player null, the surface callbacks and setMuted do nothing.
            player.release();
            player = null;
        }
    }

    @Override
    public void pausePlayback() {
        // Pausing only mutes: playback, timing and sampling keep running.
        setMuted(true);
    }

    @Override
    public void resumePlayback() {
        setMuted(false);
    }

    @Override
    public void setMuted(boolean muted) {
        if (player != null) {
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    @Override
    public void hideLoading() {
        // Only the stall timeout is cancelled; the stall itself stays open until onBufferEnd.
        handler.removeMessages(MSG_ON_BUFFERED_TIMEOUT);
    }
}
