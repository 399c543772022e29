/*
 * Runs a network speed test as one background job. The job resolves a server, pings it, then
 * measures download and upload in that order, and returns the outcome as a Future of SpeedResult.
 * One shared instance holds the listeners, the callback executor, the chosen speed unit and the
 * in-flight future, and the setters fill these before startSpeedTest is called. Each phase reports
 * to a per-run SpeedTestCallbackImpl and to optional public listeners. Failures are parked in
 * lastException and turned into a SpeedTestException between phases, so later phases are skipped.
 * suspendSpeedTest flags cancellation and asks LoadManager to stop the current load.
 */
package com.huawei.hms.petalspeed.speedtest;

import com.huawei.hms.network.NetworkKit;
import com.huawei.hms.petalspeed.mobileinfo.api.MobileInfoManager;
import com.huawei.hms.petalspeed.speedtest.common.CheckParamUtils;
import com.huawei.hms.petalspeed.speedtest.common.executor.ExecutorsUtils;
import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;
import com.huawei.hms.petalspeed.speedtest.common.utils.ContextHolder;
import com.huawei.hms.petalspeed.speedtest.common.utils.NetWorkHelper;
import com.huawei.hms.petalspeed.speedtest.common.utils.TimeUtil;
import com.huawei.hms.petalspeed.speedtest.evaluation.service.PetalSpeedEvalServiceManager;
import com.huawei.hms.petalspeed.speedtest.exception.SpeedTestException;
import com.huawei.hms.petalspeed.speedtest.inner.AuthenticManager;
import com.huawei.hms.petalspeed.speedtest.listener.PingCallbackListener;
import com.huawei.hms.petalspeed.speedtest.listener.ServerManager;
import com.huawei.hms.petalspeed.speedtest.listener.SpeedTestBaseCallbackListener;
import com.huawei.hms.petalspeed.speedtest.listener.SpeedTestCallbackListener;
import com.huawei.hms.petalspeed.speedtest.listener.SpeedTestCallbackV2Listener;
import com.huawei.hms.petalspeed.speedtest.model.EditableSpeedResult;
import com.huawei.hms.petalspeed.speedtest.model.EditableSpeedTestServer;
import com.huawei.hms.petalspeed.speedtest.model.SpeedResult;
import com.huawei.hms.petalspeed.speedtest.model.SpeedTestUnit;
import com.huawei.hms.petalspeed.speedtest.model.SpeedValueBean;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Process-wide speed test service obtained through getInstance; the single-thread executor below
 * makes submitted runs execute one after another, never in parallel.
 */
public class SpeedTestServiceImpl implements SpeedTestService {
    public static final  int     DEFAULT_COUNT     = 1;
    public static final String  TAG               = "SpeedTestServiceImpl";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    public static       volatile SpeedTestServiceImpl instance = null;
    /**
     * Listener slots are AtomicReferences so a setter on another thread can swap them while a run
     * is active; each dispatch reads the value current at that moment.
     */
    public final AtomicReference<PingCallbackListener>             pingListener           = new AtomicReference<>();
    public final AtomicReference<SpeedTestBaseCallbackListener>    downloadListener       = new AtomicReference<>();
    public final AtomicReference<SpeedTestBaseCallbackListener>    uploadListener         = new AtomicReference<>();
    /**
     * First error seen in the current run; cleared by resetState and checked by checkLastException
     * between phases.
     */
    public final AtomicReference<Exception>                        lastException          = new AtomicReference<>();
    public       Executor                                   callbackExecutor;
    /**
     * Unit applied to speeds sent to listeners and stored in results; MBPS until setSpeedTestUnit
     * changes it.
     */
    public       SpeedTestUnit                              speedTestUnit = SpeedTestUnit.MBPS;
    public final ExecutorService                            executor      = ExecutorsUtils.newSingleThreadExecutor("speedTest");
    /**
     * Set by cancel and cleared by resetState when the next run begins.
     */
    public       volatile boolean                           cancelled;
    /**
     * Future of the latest submitted run; startSpeedTestTask hands it back while it is still
     * running, and the run clears it in its finally block.
     */
    public       Future<SpeedResult>                        speedTestFuture;
    /**
     * Per-run internal callback created by resetState with the next id from taskIdCounter: 1 for
     * the first run, 2 for the next, and so on.
     */
    public       volatile SpeedTestCallback                 currentTask;
    public final AtomicLong taskIdCounter = new AtomicLong(1);

    /**
     * Either reuses the running test or submits a new one. A second call while a test is running
     * and not cancelled gets the same future back, so that call's server and config are ignored.
     * After cancel, or once the previous future is done, a new task is queued. Because the
     * executor has one thread, the new task starts only after the old task returns.
     */
    private Future<SpeedResult> startSpeedTestTask(SpeedTestServer server, SpeedTestConfig speedTestConfig) {
        Future<SpeedResult> future = this.speedTestFuture;
        // Example: with a run in progress and cancelled false, the existing future is returned; if
        // suspendSpeedTest has set cancelled true, the same call queues a fresh run instead.
        if (future != null && (!future.isDone() && !this.cancelled)) {
            LogManager.i(TAG, "The speed test task is not finished yet, return to the executing future");
            return this.speedTestFuture;
        } else {
            LogManager.i(TAG, "startRealSpeedTest start!");
            // The lambda cannot refer to newFuture before submit returns, so the future is stored
            // here afterwards and read in the finally block to tell whether speedTestFuture still
            // belongs to this run.
            final AtomicReference<Future<SpeedResult>> ownFuture = new AtomicReference<>();
            Future<SpeedResult> newFuture = this.executor.submit(() -> {
                EditableSpeedResult result;
                try {
                    // Decided once per run; the same flag goes to onPrepared and to both loads.
                    boolean aiEnable = shouldUseAi(speedTestConfig);
                    LogManager.i(TAG, "start speed test task, aiEnable result: " + aiEnable);
                    // Must run before anything touches currentTask, because it creates the
                    // callback for this run and clears the error and cancel state left by the
                    // previous one.
                    resetState();
                    result = new EditableSpeedResult();
                    SpeedTestServer resolvedServer = null;
                    try {
                        // Throws SpeedTestException when no server can be found; that is not an
                        // IOException, so it bypasses the ping catch and goes straight to the
                        // outer catch.
                        resolvedServer = resolveServer(server);
                        // Cancellation is checked only here, after the server lookup; later phases
                        // are stopped through LoadManager.stopLoad instead.
                        if (cancelled) {
                            throw new SpeedTestException("The speed test task has been cancelled when pinging test");
                        }

                        currentTask.onPrepared(aiEnable, speedTestConfig);
                        LogManager.i(TAG, "start speed ping test task!");
                        currentTask.onServerSelected(resolvedServer);
                        // Ping runs on the worker thread; its IOException is caught below so the
                        // ping listener hears about it before the run aborts.
                        SpeedResult.PingResult pingResult = PingManager.getInstance().ping(resolvedServer);
                        result.setPingResult(pingResult);
                        currentTask.onPingResult(pingResult);

                        PingCallbackListener listener = pingListener.get();
                        if (listener != null) {
                            // Listener callbacks go through callbackExecutor when one was set;
                            // otherwise they run on the calling thread, which here is the worker
                            // thread.
                            Executor localExecutor = callbackExecutor;
                            if (localExecutor != null) {
                                localExecutor.execute(() -> listener.onComplete(pingResult));
                            } else {
                                listener.onComplete(pingResult);
                            }
                        }
                    } catch (IOException e) {
                        // ping IOException
                        LogManager.w(TAG, "ping test IOException is: ", e);
                        currentTask.onUploadError(e);
                        result.setStatus(false);
                        PingCallbackListener listener = pingListener.get();
                        if (listener != null) {
                            Executor localExecutor = callbackExecutor;
                            if (localExecutor != null) {
                                localExecutor.execute(() -> listener.onError(e));
                            } else {
                                listener.onError(e);
                            }
                        }
                        // Recorded rather than thrown; checkLastException just after turns it into
                        // the run's failure.
                        lastException.set(e);
                    }

                    // Stops the run before download when ping failed; in that case resolvedServer
                    // may still be null at this point.
                    checkLastException();

                    // start download load
                    LogManager.i(TAG, "start speed download test task!");
                    // Released once, by either onSpeedUpdate or onError, and the worker blocks on
                    // it below; LoadManager must call one of them for each load or the run never
                    // ends.
                    final CountDownLatch downLoadCountDownLatch = new CountDownLatch(1);
                    // resolvedServer is non-null here: resolveServer throws rather than return
                    // null, and a ping IOException aborts at checkLastException.
                    LoadManager.getInstance().startDownload(aiEnable, speedTestConfig, resolvedServer, new LoadListener() {
                        // Start time and sample list belong to this download only; the upload
                        // listener keeps its own.
                        private long startTime;
                        private final List<SpeedValueBean> beans = new ArrayList<>();

                        @Override
                        public void onSpeedUpdate(float finalSpeed, long totalBytes, SpeedVerdict verdict) {
                            EditableSpeedResult.LoadSpeedResult loadResult = new EditableSpeedResult.LoadSpeedResult();
                            loadResult.setTotalBytes(totalBytes);
                            // finalSpeed is converted into the configured unit. Duration counts
                            // from onServerSelected to this update, e.g. a start at 1000 ms and an
                            // update at 11000 ms gives 10000.
                            loadResult.setSpeed(SpeedCalculator.convertSpeed(getSpeedUnit(SpeedTestServiceImpl.this), finalSpeed));
                            loadResult.setDuration(TimeUtil.getCurrentTimeMillis() - this.startTime);
                            result.setDownloadSpeedResult(loadResult);
                            loadResult.setSpeedValues(this.beans);
                            // The internal callback receives the raw finalSpeed, not the converted
                            // value.
                            currentTask.onSpeedUpdate(finalSpeed, totalBytes, verdict);
                            final SpeedTestBaseCallbackListener callbackListener = downloadListener.get();
                            if (callbackListener != null) {
                                if (callbackExecutor != null) {
                                    callbackExecutor.execute(() -> {
                                        callbackListener.onComplete(loadResult);
                                    });
                                } else {
                                    callbackListener.onComplete(loadResult);
                                }
                            }
                            // Counting down last lets the worker continue only after the result
                            // and the listeners have been updated.
                            downLoadCountDownLatch.countDown();
                        }

                        @Override
                        public void onServerSelected(SpeedTestServer selectedServer) {
                            this.startTime = TimeUtil.getCurrentTimeMillis();
                            // Clearing here means a repeated server selection restarts the sample
                            // list instead of mixing samples from two servers.
                            this.beans.clear();
                            currentTask.onStart();
                            final SpeedTestBaseCallbackListener callbackListener = downloadListener.get();
                            if (callbackListener != null) {
                                if (callbackExecutor != null) {
                                    callbackExecutor.execute(() -> callbackListener.onStart(selectedServer));
                                } else {
                                    callbackListener.onStart(selectedServer);
                                }
                            }
                        }

                        @Override
                        public void onSample(SpeedValueBean bean, long totalBytes) {
                            currentTask.onSample(bean);
                            this.beans.add(bean);
                            // The stored bean keeps its original values; only the copy sent to the
                            // public listener is converted to the chosen unit.
                            dispatchProcess(SpeedTestServiceImpl.this, SpeedValueBean.toSpeedUnitValueBean(bean, getSpeedUnit(SpeedTestServiceImpl.this)), downloadListener.get());
                        }

                        @Override
                        public void onError(Exception exception) {
                            LogManager.w(TAG, "down load test Exception is: ", exception);
                            // Stored so that checkLastException after the await aborts before
                            // upload.
                            lastException.set(exception);
                            currentTask.onStopError(exception);
                            result.setStatus(false);
                            final SpeedTestBaseCallbackListener callbackListener = downloadListener.get();
                            if (callbackListener != null) {
                                if (callbackExecutor != null) {
                                    callbackExecutor.execute(() -> callbackListener.onError(exception));
                                } else {
                                    callbackListener.onError(exception);
                                }
                            }
                            downLoadCountDownLatch.countDown();
                        }
                    });
                    // No timeout: the worker thread waits until the download reports completion or
                    // error.
                    downLoadCountDownLatch.await();

                    // A download error skips the upload phase entirely.
                    checkLastException();

                    // start upload load
                    final CountDownLatch upLoadCountDownLatch = new CountDownLatch(1);
                    LogManager.i(TAG, "start speed upload test task!");
                    LoadManager.getInstance().startUpload(aiEnable, speedTestConfig, resolvedServer, new LoadListener() {
                        private long startTime;
                        private final List<SpeedValueBean> beans = new ArrayList<>();

                        @Override
                        public void onSpeedUpdate(float finalSpeed, long totalBytes, SpeedVerdict verdict) {
                            currentTask.onUploadSpeedUpdate(finalSpeed, totalBytes, verdict);
                            EditableSpeedResult.LoadSpeedResult loadResult = new EditableSpeedResult.LoadSpeedResult();
                            loadResult.setTotalBytes(totalBytes);
                            loadResult.setSpeed(SpeedCalculator.convertSpeed(getSpeedUnit(SpeedTestServiceImpl.this), finalSpeed));
                            loadResult.setDuration(TimeUtil.getCurrentTimeMillis() - this.startTime);
                            result.setUploadSpeedResult(loadResult);
                            // Status becomes true only when upload finishes; every error path sets
                            // it false.
                            result.setStatus(true);
                            loadResult.setSpeedValues(this.beans);
                            final SpeedTestBaseCallbackListener callbackListener = uploadListener.get();
                            if (callbackListener != null) {
                                if (callbackExecutor != null) {
                                    callbackExecutor.execute(() -> callbackListener.onComplete(loadResult));
                                } else {
                                    callbackListener.onComplete(loadResult);
                                }
                            }
                            upLoadCountDownLatch.countDown();
                        }

                        @Override
                        public void onServerSelected(SpeedTestServer selectedServer) {
                            this.startTime = TimeUtil.getCurrentTimeMillis();
                            this.beans.clear();
                            currentTask.onStart();
                            final SpeedTestBaseCallbackListener callbackListener = uploadListener.get();
                            if (callbackListener != null) {
                                if (callbackExecutor != null) {
                                    callbackExecutor.execute(() -> callbackListener.onStart(selectedServer));
                                } else {
                                    callbackListener.onStart(selectedServer);
                                }
                            }
                        }

                        @Override
                        public void onSample(SpeedValueBean bean, long totalBytes) {
                            currentTask.onUploadSample(bean);
                            this.beans.add(bean);
                            dispatchProcess(SpeedTestServiceImpl.this, SpeedValueBean.toSpeedUnitValueBean(bean, getSpeedUnit(SpeedTestServiceImpl.this)), uploadListener.get());
                        }

                        @Override
                        public void onError(Exception exception) {
                            LogManager.w(TAG, "up load test Exception is: ", exception);
                            lastException.set(exception);
                            result.setStatus(false);
                            currentTask.onError(exception);
                            final SpeedTestBaseCallbackListener callbackListener = uploadListener.get();
                            if (callbackListener != null) {
                                if (callbackExecutor != null) {
                                    callbackExecutor.execute(() -> callbackListener.onError(exception));
                                } else {
                                    callbackListener.onError(exception);
                                }
                            }
                            upLoadCountDownLatch.countDown();
                        }
                    });
                    // Same wait as for download; after it, checkLastException fails the run if
                    // upload reported an error.
                    upLoadCountDownLatch.await();

                    checkLastException();
                    LogManager.i(TAG, "end speed test task!");
                } catch (Throwable e) {
                    LogManager.w(TAG, "speed test task throwable.", e);
                    throw new SpeedTestException(e.getMessage());
                } finally {
                    // Runs on success and failure alike, so the evaluation session and the
                    // internal callback are closed for each run that reaches this point.
                    PetalSpeedEvalServiceManager.getInstance().finishEvaluation();
                    currentTask.onStop();
                    // Cleared from the worker thread unless a newer task replaced it; the next
                    // startSpeedTestTask call then submits a new task.
                    if (speedTestFuture == ownFuture.get()) {
                        speedTestFuture = null;
                    }
                }
                return result;
            });
            ownFuture.set(newFuture);
            // Published so a later call made during this run gets this same future back.
            this.speedTestFuture = newFuture;
            return newFuture;
        }
    }

    /**
     * Static bridge the anonymous load listeners use to reach the private notifyProcess; the
     * listener argument is read from downloadListener or uploadListener on each sample.
     */
    public static void dispatchProcess(SpeedTestServiceImpl speedTestServiceImpl, SpeedValueBean speedValueBean, SpeedTestBaseCallbackListener speedTestBaseCallbackListener) {
        speedTestServiceImpl.notifyProcess(speedValueBean, speedTestBaseCallbackListener);
    }

    /**
     * Read on every sample and update, so changing the unit mid-run affects only later values.
     */
    public static SpeedTestUnit getSpeedUnit(SpeedTestServiceImpl speedTestServiceImpl) {
        return speedTestServiceImpl.speedTestUnit;
    }

    /**
     * A V2 listener gets the whole bean, while an older SpeedTestCallbackListener gets the index
     * and speed value. V2 is checked first, so a listener implementing both gets only the V2 form.
     * A null listener or any other listener type receives nothing.
     */
    private void notifyProcess(final SpeedValueBean bean, final SpeedTestBaseCallbackListener listener) {
        if (listener != null) {
            Executor localExecutor = callbackExecutor;
            if (localExecutor != null) {
                localExecutor.execute(() -> {
                    if (listener instanceof SpeedTestCallbackV2Listener) {
                        ((SpeedTestCallbackV2Listener) listener).onProcess(bean);
                    } else if (listener instanceof SpeedTestCallbackListener) {
                        ((SpeedTestCallbackListener) listener).onProcess(bean.getIndex(), bean.getSpeedValue());
                    }
                });
            } else if (listener instanceof SpeedTestCallbackV2Listener) {
                ((SpeedTestCallbackV2Listener) listener).onProcess(bean);
            } else if (listener instanceof SpeedTestCallbackListener) {
                ((SpeedTestCallbackListener) listener).onProcess(bean.getIndex(), bean.getSpeedValue());
            }
        }
    }

    /**
     * Lazy singleton with double-checked locking; only callers that find it null take the lock.
     */
    public static SpeedTestServiceImpl getInstance() {
        if (instance == null) {
            synchronized (SpeedTestServiceImpl.class) {
                if (instance == null) {
                    instance = new SpeedTestServiceImpl();
                }
            }
        }
        return instance;
    }

    /**
     * A null argument asks for the best server; otherwise only the id of the passed server is
     * used, to look it up in ServerManagerImpl. A server that fails isServerValid is replaced by
     * refreshServer, whose result may also be null. Any null outcome becomes
     * SpeedTestException("no speed test server").
     */
    private SpeedTestServer resolveServer(SpeedTestServer tmpServerBean) throws IOException {
        EditableSpeedTestServer serverBean;
        if (tmpServerBean == null) {
            // get best server
            serverBean = (EditableSpeedTestServer) ServerManagerImpl.getInstance().getBestServer();
        } else {
            // look up server by id
            serverBean = ServerManagerImpl.getInstance().findServerById(tmpServerBean.getId());
        }
        if (serverBean != null && !ServerManagerImpl.getInstance().isServerValid((SpeedTestServer) serverBean)) {
            LogManager.i(TAG, "SpeedTestServer is valid, refreshServerById: " + serverBean.getId());
            serverBean = ServerManagerImpl.getInstance().refreshServer((SpeedTestServer) serverBean);
        }
        if (serverBean == null) {
            LogManager.w(TAG, "Unable to obtain speed test server node address info");
            throw new SpeedTestException("no speed test server");
        }
        LogManager.i(TAG, "tmpServerBean is :" + serverBean);
        return serverBean;
    }

    /**
     * Returns true for roughly sample percent of runs, and only when the config enables AI and the
     * evaluation manager reports it is initialized. A null config or a rate of 0 returns false
     * without drawing a number.
     */
    public boolean shouldUseAi(SpeedTestConfig speedTestConfig) {
        if (speedTestConfig == null) {
            return false;
        }
        int sample = speedTestConfig.getAiSampleRate();
        if (sample == 0) {
            return false;
        }
        // nextInt(100) yields 0..99, so with a rate of 30 the draws 0..29 pass, 30 of 100; a rate
        // of 100 or more always passes this check. The random draw happens before the other two
        // conditions are tested.
        return new SecureRandom().nextInt(100) <= sample - 1 && speedTestConfig.isAiEnabled() && PetalSpeedEvalServiceManager.getInstance().isInitialize();
    }

    /**
     * Called on the worker thread at the start of every run, so a cancel made before a queued run
     * starts is cleared when that run begins.
     */
    private void resetState() {
        this.lastException.set(null);
        this.cancelled = false;
        this.currentTask = new SpeedTestCallbackImpl(this.taskIdCounter.getAndIncrement());
    }

    /**
     * Only sets the flag. The running task sees it at its post-lookup check, and
     * startSpeedTestTask treats a cancelled run as replaceable.
     */
    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Rethrows with the message only, dropping the original exception type and stack; called after
     * ping, after download and after upload.
     */
    private void checkLastException() throws Exception {
        Exception e = this.lastException.get();
        if (e != null) {
            throw new SpeedTestException(e.getMessage());
        }
    }

    @Override // com.huawei.hms.petalspeed.speedtest.SpeedTestService
    public ServerManager getServerManager() {
        return ServerManagerImpl.getInstance();
    }

    /**
     * NetworkKit and MobileInfoManager are set up before the API key and the network receiver, and
     * LoadManager is registered for network change events. Passing enableEval false skips
     * initialize here, so shouldUseAi stays false unless the evaluation manager was initialized
     * elsewhere.
     */
    public void init2(String apiKey, boolean enableEval) {
        // init NetworkKit environment
        NetworkKit.init(ContextHolder.getContext(), null);
        // init MobileInfo environment
        MobileInfoManager.getInstance().init(ContextHolder.getContext());

        AuthenticManager.getInstance(ContextHolder.getContext()).initApiKey(apiKey);
        NetWorkHelper.getInstance().registerReceiver(ContextHolder.getContext());
        NetWorkHelper.getInstance().addOnNetWorkChangListener(LoadManager.getInstance());

        // init eval
        if (enableEval) {
            PetalSpeedEvalServiceManager.getInstance().initialize();
        }
    }

    @Override // com.huawei.hms.petalspeed.speedtest.SpeedTestService
    public void setCallbackExecutor(Executor executor) {
        // Rejects null. The field is read at each dispatch, so a new executor also applies to a
        // test that is already running.
        CheckParamUtils.checkNotNull(executor, "executor == null");
        this.callbackExecutor = executor;
    }

    @Override // com.huawei.hms.petalspeed.speedtest.SpeedTestService
    public void setSpeedTestUnit(SpeedTestUnit speedTestUnit) {
        // Rejects null; the new unit applies to values produced after this call.
        CheckParamUtils.checkNotNull(speedTestUnit, "setSpeedTestUnit == null");
        this.speedTestUnit = speedTestUnit;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override // com.huawei.hms.petalspeed.speedtest.SpeedTestService
    public Future<SpeedResult> startSpeedTest(SpeedTestServer speedTestServer) {
        return startSpeedTestTask(speedTestServer, null);
    }

    @Override // com.huawei.hms.petalspeed.speedtest.SpeedTestService
    public Future<SpeedResult> startSpeedTest(SpeedTestServer speedTestServer, SpeedTestConfig speedTestConfig) {
        return startSpeedTestTask(speedTestServer, speedTestConfig);
    }

    @Override // com.huawei.hms.petalspeed.speedtest.SpeedTestService
    public boolean suspendSpeedTest() {
        LogManager.i(TAG, "suspend speed test task!");
        if (this.speedTestFuture != null) {
            SpeedTestCallback speedTestCallback = this.currentTask;
            if (speedTestCallback != null) {
                speedTestCallback.suspendSpeedTest();
            }
            cancel();
            LoadManager.getInstance().stopLoad();
        }
        return true;
    }

    @Override // com.huawei.hms.petalspeed.speedtest.SpeedTestService
    public void setPingCallbackListener(PingCallbackListener pingCallbackListener) {
        // Passing null removes the listener; a replacement affects only dispatches made after the
        // swap.
        this.pingListener.set(pingCallbackListener);
    }

    @Override // com.huawei.hms.petalspeed.speedtest.SpeedTestService
    public void setDownloadCallbackListener(SpeedTestBaseCallbackListener speedTestCallbackListener) {
        this.downloadListener.set(speedTestCallbackListener);
    }

    @Override // com.huawei.hms.petalspeed.speedtest.SpeedTestService
    public void setUploadCallBackListener(SpeedTestBaseCallbackListener generalCallbackListener) {
        this.uploadListener.set(generalCallbackListener);
    }
}
