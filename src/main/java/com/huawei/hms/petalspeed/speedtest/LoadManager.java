/*
 * Measures download and upload speed by letting a SpeedLoader generate traffic on a shared
 * 16-thread pool while a DownloadTask or UploadTask polls this app's traffic counters on a private
 * HandlerThread about every 50 ms. Each poll turns the byte delta since the last poll into a
 * per-interval rate, averages it, asks an evaluator for a verdict and reports a sample or a final
 * speed to the LoadListener. A one-party CyclicBarrier lets the loader trigger the first poll.
 * Tasks read the loader through the static getters, so a new start replaces the loader that a
 * running task checks.
 */
package com.huawei.hms.petalspeed.speedtest;

import android.os.Handler;
import android.os.HandlerThread;

import com.huawei.hms.petalspeed.speedtest.common.executor.ExecutorsUtils;
import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;
import com.huawei.hms.petalspeed.speedtest.common.utils.NetUtil;
import com.huawei.hms.petalspeed.speedtest.common.utils.NetWorkHelper;
import com.huawei.hms.petalspeed.speedtest.common.utils.TimeUtil;
import com.huawei.hms.petalspeed.speedtest.evaluation.service.PetalSpeedEvalServiceManager;
import com.huawei.hms.petalspeed.speedtest.model.EditableSpeedTestServer;
import com.huawei.hms.petalspeed.speedtest.model.SpeedValueBean;

import java.util.Arrays;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;

public class LoadManager implements NetWorkHelper.OnNetWorkChangListener {
    public static final String LOG_TAG = "LoadManager";
    public static final String TAG = "LoadManager";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile LoadManager instance;
    public final ExecutorService executor = ExecutorsUtils.newFixedThreadPool(16, "LoadManager");
    /**
     * Both tasks post to this handler, so their runs are serialized on the one HandlerThread
     * created in the constructor.
     */
    public final Handler handler;
    public DownloadTask downloadTask;
    public LoadListener downloadListener;
    public SpeedLoader downloadLoader;
    public UploadTask uploadTask;
    public LoadListener uploadListener;
    public SpeedLoader uploadLoader;

    /**
     * Polls transmitted bytes for the upload test and reschedules itself until it finishes or
     * reports an error.
     */
    public class UploadTask implements Runnable {
        public final SpeedTestConfig config;
        public final LoadListener listener;
        public final Handler handler;
        public final boolean useEval;
        public long lastBytes;
        public long lastTime = 0;
        public int index;
        public long totalBytes;
        /**
         * Holds one rate per poll in bytes per millisecond, indexed by index; index stops at 300,
         * so later polls overwrite the last slot.
         */
        public final float[] samples = new float[301];

        public UploadTask(LoadListener listener, Handler handler, SpeedTestConfig config, boolean useEval) {
            this.config = config;
            this.useEval = useEval;
            this.index = 0;
            this.listener = listener;
            this.handler = handler;

            totalBytes = 0;
            // Baseline taken at construction, so the first poll measures traffic since the task
            // was created.
            this.lastBytes = NetUtil.getTotalTxBytes(NetUtil.getUid());
            this.lastTime = TimeUtil.getCurrentTimeMillis();
        }

        /**
         * The version is compared with compareVersion, so an equal version keeps the plain average
         * passed in.
         */
        private float adjustSpeed(float currentSpeed) {
            // Newer evaluation service versions use a windowed average of the samples.
            if (compareVersion(PetalSpeedEvalServiceManager.getInstance().getVersion(false), "1.1.2.300") > 0) {
                return SpeedCalculator.windowAverage(samples, 30, index);
            }
            return currentSpeed;
        }

        private int compareVersion(String first, String second) {
            String[] firstParts = first.split("\\.");
            String[] secondParts = second.split("\\.");
            int length = Math.max(firstParts.length, secondParts.length);
            for (int i = 0; i < length; i++) {
                long firstValue = i < firstParts.length ? parseVersionPart(firstParts[i]) : 0L;
                long secondValue = i < secondParts.length ? parseVersionPart(secondParts[i]) : 0L;
                if (firstValue != secondValue) {
                    return firstValue < secondValue ? -1 : 1;
                }
            }
            return 0;
        }

        /**
         * Reads only leading digits, at most 18 so the value fits in a long: "300b" gives 300,
         * while "b3" or an empty part gives 0.
         */
        private long parseVersionPart(String part) {
            int end = 0;
            while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
                end++;
            }
            return end == 0 ? 0L : Long.parseLong(part.substring(0, end));
        }

        /**
         * The index at which polling ends: the evaluation service count with useEval, the config
         * count otherwise, and 200 when config is null.
         */
        private int getMaxIndex() {
            if (config != null && useEval) {
                return PetalSpeedEvalServiceManager.getInstance().getSampleCount(false);
            } else if (config != null) {
                return config.getSampleCount(false);
            }
            return 200;
        }

        /**
         * Without evaluation the verdict is SpeedVerdict.DEFAULT, so only the sample count ends
         * the run.
         */
        private SpeedVerdict evaluate(float speed, float singleValue) {
            if (config != null && useEval) {
                return PetalSpeedEvalServiceManager.getInstance().evaluate(speed, singleValue, false);
            }
            return SpeedVerdict.DEFAULT;
        }

        @Override
        public void run() {
            LogManager.d(TAG, "UploadManager index == " + index);
            long currentTime = TimeUtil.getCurrentTimeMillis();
            long totalBytesNew = NetUtil.getTotalTxBytes(NetUtil.getUid());
            // Accumulates deltas, so totalBytes is traffic since construction, not the raw
            // counter.
            totalBytes += totalBytesNew - lastBytes;
            long deltaTime = currentTime - lastTime;
            // Skipping a zero interval avoids dividing by zero; the slot then keeps its earlier
            // value.
            if (deltaTime != 0) {
                // Example: 125000 bytes over 50 ms gives 2500 bytes/ms; the times-eight at the
                // verdict step makes 20000 bits/ms, which is 20 Mbit/s.
                samples[index] = (float) (totalBytesNew - lastBytes) / deltaTime;
            }
            float curValue = SpeedCalculator.average(samples, index);
            float speed = adjustSpeed(curValue);
            // Baselines move only after the rate is computed from the old ones.
            lastBytes = totalBytesNew;
            lastTime = currentTime;

            // The evaluator gets bit-based values; the listener still receives bytes per
            // millisecond.
            SpeedVerdict verdict = evaluate(speed * 8.0F, samples[index] * 8.0F);

            // A stop verdict reports the adjusted speed; reaching the sample count without a
            // loader exception reports the plain average.
            if ((index == getMaxIndex() && !getUploadLoader(LoadManager.this).hasException()) || verdict.shouldStop()) {
                LogManager.d(TAG, "upload speed data record list: " + Arrays.toString(samples));
                getUploadLoader(LoadManager.this).finish();
                if (verdict.shouldStop()) {
                    listener.onSpeedUpdate(speed, totalBytes, verdict);
                } else {
                    listener.onSpeedUpdate(curValue, totalBytes, verdict);
                }
                return;
            }
            // With a max of 200, an exception at index 99 is reported as an error, while at index
            // 100 the partial average is reported with a null verdict.
            if (getUploadLoader(LoadManager.this).hasException()) {
                if (index < getMaxIndex() / 2 || SpeedTestServiceImpl.getInstance().isCancelled()) {
                    listener.onError(getUploadLoader(LoadManager.this).getException());
                    return;
                }
                listener.onSpeedUpdate(curValue, totalBytes, null);
                getUploadLoader(LoadManager.this).finish();
                return;
            }
            listener.onSample(new SpeedValueBean(index, curValue, samples[index]), totalBytes);
            // Capping index keeps it within the 301-slot samples array.
            if (index < 300) {
                index++;
            }
            long elapsedTime = TimeUtil.getCurrentTimeMillis() - currentTime;
            // Subtracting the time spent in this run keeps the period near 50 ms: 8 ms of work
            // gives a 42 ms delay.
            handler.postDelayed(this, 50L - elapsedTime);
        }
    }

    public static LoadManager getInstance() {
        if (instance == null) {
            synchronized (LoadManager.class) {
                if (instance == null) {
                    instance = new LoadManager();
                }
            }
        }
        return instance;
    }

    /**
     * The handler is bound to the looper of a new thread started here.
     */
    public LoadManager() {
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public void stopLoad() {
        if (downloadLoader != null) {
            downloadLoader.stop();
        }
        if (uploadLoader != null) {
            uploadLoader.stop();
        }
    }

    /**
     * The cast requires the server to be an EditableSpeedTestServer. The listener is stored before
     * dispatchServer, which reads that field, and the task is built before the loader starts so
     * the barrier action has a task to post.
     */
    public void startDownload(boolean useEval, SpeedTestConfig config, final SpeedTestServer server,
        final LoadListener listener) {
        LogManager.i(LOG_TAG, "speedDownLoad");
        downloadListener = listener;
        EditableSpeedTestServer editableServer = (EditableSpeedTestServer) server;
        downloadTask = new DownloadTask(downloadListener, handler, config, useEval);
        // With one party, every await by the loader trips the barrier at once and runs this action
        // on the awaiting thread, scheduling a poll 50 ms later.
        CyclicBarrier barrier = new CyclicBarrier(1, () -> {
            handler.postDelayed(downloadTask, 50L);
        });
        downloadLoader = new DownloadLoader(executor, barrier);
        dispatchServer(true, editableServer);
        downloadLoader.start(server);
    }

    /**
     * Mirrors startDownload with the transmit counter and an UploadLoader.
     */
    public void startUpload(boolean useEval, SpeedTestConfig config, final SpeedTestServer server,
        final LoadListener listener) {
        LogManager.i(LOG_TAG, "speedUpLoad");
        uploadListener = listener;
        EditableSpeedTestServer editableServer = (EditableSpeedTestServer) server;
        uploadTask = new UploadTask(uploadListener, handler, config, useEval);
        CyclicBarrier barrier = new CyclicBarrier(1, () -> {
            handler.postDelayed(uploadTask, 50L);
        });
        uploadLoader = new UploadLoader(executor, barrier);
        dispatchServer(false, editableServer);
        uploadLoader.start(server);
    }

    /**
     * Picks the stored listener for the direction and does nothing when it is null.
     */
    private void dispatchServer(boolean isDownload, final EditableSpeedTestServer server) {
        LoadListener listener = isDownload ? downloadListener : uploadListener;
        if (listener == null) {
            return;
        }
        listener.onServerSelected(server);
    }

    /**
     * Inner tasks call this each poll, so they always see the loader from the latest start.
     */
    public static SpeedLoader getDownloadLoader(LoadManager manager) {
        return manager.downloadLoader;
    }

    public static SpeedLoader getUploadLoader(LoadManager manager) {
        return manager.uploadLoader;
    }

    /**
     * Like UploadTask but reads received bytes, uses the plain average only, and also finishes
     * once the loader reports completion.
     */
    public class DownloadTask implements Runnable {
        public final SpeedTestConfig config;
        public final LoadListener listener;
        public final Handler handler;
        public final boolean useEval;
        public long lastBytes;
        public long lastTime = 0;
        public int index;
        public long totalBytes;
        public final float[] samples = new float[301];

        public DownloadTask(LoadListener listener, Handler handler, SpeedTestConfig config, boolean useEval) {
            this.config = config;
            this.useEval = useEval;
            this.index = 0;
            this.listener = listener;
            this.handler = handler;

            totalBytes = 0;
            // Baseline of received bytes for the first rate.
            this.lastBytes = NetUtil.getTotalRxBytes(NetUtil.getUid());
            this.lastTime = TimeUtil.getCurrentTimeMillis();
        }

        private int getMaxIndex() {
            if (config != null && useEval) {
                return PetalSpeedEvalServiceManager.getInstance().getSampleCount(true);
            } else if (config != null) {
                return config.getSampleCount(true);
            }
            return 200;
        }

        private SpeedVerdict evaluate(float speed, float singleValue) {
            if (config != null && useEval) {
                return PetalSpeedEvalServiceManager.getInstance().evaluate(speed, singleValue, true);
            }
            return SpeedVerdict.DEFAULT;
        }

        @Override
        public void run() {
            LogManager.d(TAG, "downloadManager index == " + index);
            long currentTime = TimeUtil.getCurrentTimeMillis();
            long totalBytesNew = NetUtil.getTotalRxBytes(NetUtil.getUid());
            totalBytes += totalBytesNew - lastBytes;
            long deltaTime = currentTime - lastTime;
            if (deltaTime != 0) {
                samples[index] = (float) (totalBytesNew - lastBytes) / deltaTime;
            }
            float speed = SpeedCalculator.average(samples, index);
            lastBytes = totalBytesNew;
            lastTime = currentTime;

            SpeedVerdict verdict = evaluate(speed * 8, samples[index] * 8);
            // && binds tighter than ||: this finishes when the sample count is reached or the
            // loader completed without an exception, or whenever the verdict says stop.
            if ((index == getMaxIndex() || getDownloadLoader(LoadManager.this).isCompleted())
                    && !getDownloadLoader(LoadManager.this).hasException() || verdict.shouldStop()) {
                listener.onSpeedUpdate(speed, totalBytes, verdict);
                getDownloadLoader(LoadManager.this).finish();
                return;
            }
            if (getDownloadLoader(LoadManager.this).hasException()) {
                if (index < getMaxIndex() / 2 || SpeedTestServiceImpl.getInstance().isCancelled()) {
                    listener.onError(getDownloadLoader(LoadManager.this).getException());
                    return;
                }
                listener.onSpeedUpdate(speed, totalBytes, null);
                getDownloadLoader(LoadManager.this).finish();
                return;
            }
            listener.onSample(new SpeedValueBean(index, speed, samples[index]), totalBytes);
            if (index < 300) {
                index++;
            }
            long elapsedTime = TimeUtil.getCurrentTimeMillis() - currentTime;
            handler.postDelayed(this, 50L - elapsedTime);
        }
    }

    /**
     * Stops only the upload loader, and only when the network type reads -1.
     */
    @Override
    public void onNetDisconnected() {
        LogManager.i(LOG_TAG, "onNetDisconnected.");
        if (uploadLoader != null && NetUtil.getNetworkType() == -1) {
            uploadLoader.stop();
        }
    }

    @Override
    public void onNetConnected(int connectedState) {
        LogManager.i(LOG_TAG, "onNetConnected.");
    }

    /**
     * State callback with a plain form and a form that also carries an exception.
     */
    public interface LoadStateCallback {
        void onStateChanged(int state);

        void onStateChanged(int state, Exception exception);
    }
}
