package com.huawei.hms.petalspeed.speedtest;

import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;
import com.huawei.hms.petalspeed.speedtest.exception.SpeedTestException;
import com.huawei.hms.petalspeed.speedtest.model.EditableSpeedTestServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Loads a server over several parallel connections, one request after another, until the phase
 * is finished or stopped. LoadManager measures the bytes moved; the loader only moves them.
 */
public abstract class SpeedLoader {
    public static final String TAG = "SpeedLoader";

    public static final int CONNECTIONS = 4;

    public static final int CONNECT_TIMEOUT_MS = 5000;

    public static final int READ_TIMEOUT_MS = 10000;

    public static final int BUFFER_SIZE = 16 * 1024;

    private final ExecutorService executor;

    private final CyclicBarrier barrier;

    private final AtomicBoolean samplingStarted = new AtomicBoolean();

    private final AtomicReference<Exception> exception = new AtomicReference<>();

    private final AtomicInteger running = new AtomicInteger();

    private volatile boolean finished;

    private volatile boolean completed;

    protected SpeedLoader(ExecutorService executor, CyclicBarrier barrier) {
        this.executor = executor;
        this.barrier = barrier;
    }

    /**
     * One request of the phase; it returns early once the loader is no longer loading.
     *
     * @param server server loaded
     * @throws IOException when the request fails
     */
    protected abstract void load(EditableSpeedTestServer server) throws IOException;

    public void start(SpeedTestServer server) {
        EditableSpeedTestServer target = (EditableSpeedTestServer) server;
        running.set(CONNECTIONS);
        for (int i = 0; i < CONNECTIONS; i++) {
            executor.execute(() -> {
                try {
                    while (isLoading()) {
                        load(target);
                    }
                } catch (IOException | RuntimeException e) {
                    LogManager.w(TAG, "load failed", e);
                    if (!finished) {
                        exception.compareAndSet(null, e);
                    }
                } finally {
                    // A connection that never got through still starts the sampling, which
                    // then reports the failure.
                    startSampling();
                    if (running.decrementAndGet() == 0 && !hasException()) {
                        completed = true;
                    }
                }
            });
        }
    }

    /**
     * Starts LoadManager's sampling: the barrier is awaited once a run, when the first connection
     * gets through, fails, or the loader is stopped.
     */
    protected void startSampling() {
        if (samplingStarted.compareAndSet(false, true)) {
            try {
                barrier.await();
            } catch (InterruptedException | BrokenBarrierException e) {
                LogManager.w(TAG, "barrier await failed", e);
            }
        }
    }

    protected boolean isLoading() {
        return !finished && exception.get() == null;
    }

    protected HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setUseCaches(false);
        return connection;
    }

    /**
     * Cancels the phase: the cancel is recorded as the loader's exception, so that the next
     * sample reports it.
     */
    public void stop() {
        exception.compareAndSet(null, new SpeedTestException("The speed test has been cancelled"));
        finished = true;
        startSampling();
    }

    /**
     * Ends the phase normally.
     */
    public void finish() {
        finished = true;
    }

    public boolean hasException() {
        return exception.get() != null;
    }

    public Exception getException() {
        return exception.get();
    }

    /**
     * @return true once every connection has ended without failure
     */
    public boolean isCompleted() {
        return completed;
    }
}
