package com.huawei.hms.petalspeed.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import cn.veltanix.netmaster.testing.StandIn;

import com.google.gson.Gson;
import com.huawei.hms.petalspeed.speedtest.common.executor.MainExecutor;
import com.huawei.hms.petalspeed.speedtest.listener.PingCallbackListener;
import com.huawei.hms.petalspeed.speedtest.listener.SpeedTestCallbackV2Listener;
import com.huawei.hms.petalspeed.speedtest.model.EditableSpeedTestServer;
import com.huawei.hms.petalspeed.speedtest.model.SpeedResult;
import com.huawei.hms.petalspeed.speedtest.model.SpeedTestUnit;
import com.huawei.hms.petalspeed.speedtest.model.SpeedValueBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The speed-test library as the app drives it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpeedTestServiceTest {

    private SpeedTestService service;
    private final Recorder ping = new Recorder();
    private final Recorder download = new Recorder();
    private final Recorder upload = new Recorder();

    @Before
    public void setUp() {
        // The library reads its server from this property; tearDown clears it, so a test that
        // changes it does not affect the next.
        System.setProperty("petalspeed.server", StandIn.url());
        service = SpeedTestInitializer.initialize(RuntimeEnvironment.getApplication(), "YOUR_SPEEDTEST_API_KEY");
        // as HmTestManager sets the service up
        service.setSpeedTestUnit(SpeedTestUnit.MBPS);
        // Callbacks are posted to the main looper, so the Recorders see nothing until it is
        // pumped; Recorder.onComplete checks the thread.
        service.setCallbackExecutor(MainExecutor.getInstance());
        service.setPingCallbackListener(ping);
        service.setDownloadCallbackListener(download);
        service.setUploadCallBackListener(upload);
    }

    @After
    public void tearDown() {
        System.clearProperty("petalspeed.server");
    }

    @Test
    public void listsServersPageByPageAndPicksTheBest() throws IOException {
        List<SpeedTestServer> all = new ArrayList<>();
        // as SpeedTestHelper pages until an empty page
        for (int page = 1; ; page++) {
            List<SpeedTestServer> servers = service.getServerManager().getServer(page, 5);
            if (servers.isEmpty()) {
                break;
            }
            all.addAll(servers);
        }
        Set<String> ids = new HashSet<>();
        for (SpeedTestServer server : all) {
            ids.add(server.getId());
            assertNotNull(server.getName());
            assertNotNull(server.getCity());
        }
        // Counted by id, so a server repeated across pages would not add to the 12.
        assertEquals(12, ids.size());
        assertTrue(ids.contains(service.getServerManager().getBestServer().getId()));
    }

    @Test
    public void runsPingDownloadAndUploadOnAChosenServer() throws Exception {
        // Page 2 with a size of 10 starts at the eleventh server.
        SpeedTestServer server = service.getServerManager().getServer(2, 10).get(0);
        // One second each of download and upload.
        Future<SpeedResult> future = service.startSpeedTest(server, shortConfig(1));
        SpeedResult result = await(future);

        SpeedResult.PingResult pingResult = result.getPingResult();
        // The listener gets the same object the result holds.
        assertSame(pingResult, ping.pingResult);
        assertTrue(pingResult.getPingLatency() >= 0 && pingResult.getJitterLatency() >= 0);
        assertEquals(0, pingResult.getPckLossPercent(), 0);

        for (Recorder phase : new Recorder[] {download, upload}) {
            assertEquals(server.getId(), phase.server.getId());
            // A second of sampling gives more than 5 samples.
            assertTrue(phase.samples.size() > 5);
            assertTrue(phase.result.getAllByte() > 0);
            assertTrue(phase.result.getAvgSpeed() > 0);
            assertTrue(phase.error == null);
        }
        // the speed is the bytes moved over the time taken: with 1 s of sampling, about bytes * 8 / 1e6 Mbit/s
        SpeedResult.LoadSpeedResult down = result.getDownloadSpeedResult();
        assertSame(download.result, down);
        // Example: 2,500,000 bytes in 1 s give 20 Mbit/s, and the check accepts 6.67 to 60, a
        // factor of 3 either way.
        double expected = down.getAllByte() * 8 / 1e6;
        assertTrue(down.getAvgSpeed() + " vs " + expected, down.getAvgSpeed() > expected / 3 && down.getAvgSpeed() < expected * 3);
    }

    @Test
    public void suspendEndsARunningTestWithAnError() throws Exception {
        // A null server leaves the choice to the library; ten seconds per phase keeps the test
        // running when it is suspended.
        Future<SpeedResult> future = service.startSpeedTest(null, shortConfig(10));
        drive(() -> !download.samples.isEmpty(), 10000);
        // suspendSpeedTest returns true here, with the test in its download phase.
        assertTrue(service.suspendSpeedTest());
        drive(() -> download.error != null, 2000);
        try {
            await(future);
            fail("a suspended test has no result");
        } catch (ExecutionException expected) {
            // Download never completes, and upload never starts.
            assertTrue(download.result == null && upload.server == null);
        }
    }

    @Test
    public void aServerThatDoesNotAnswerFailsThePing() throws Exception {
        // Overrides the setUp property with a closed port, so the ping cannot connect.
        System.setProperty("petalspeed.server", "http://127.0.0.1:" + freePort());
        Future<SpeedResult> future = service.startSpeedTest(null, shortConfig(1));
        try {
            await(future);
            fail("no server, no result");
        } catch (ExecutionException expected) {
            // The ping's IOException is passed to its listener, and neither load phase starts.
            assertTrue(String.valueOf(ping.error), ping.error instanceof IOException);
            assertTrue(download.server == null && upload.server == null);
        }
    }

    @Test
    public void aLoaderWhoseServerRefusesStartsTheSamplingOnceWithTheFailure() throws Exception {
        AtomicInteger samplingStarts = new AtomicInteger();
        // A barrier of one party trips on every await and runs its action each time, so
        // samplingStarts counts every await.
        CyclicBarrier barrier = new CyclicBarrier(1, samplingStarts::incrementAndGet);
        // A server built from JSON with only an id and a download URL on a closed port.
        EditableSpeedTestServer server = new Gson().fromJson(
            "{\"id\":\"0\",\"downloadUrl\":\"http://127.0.0.1:" + freePort() + "/petalspeed/download\"}",
            EditableSpeedTestServer.class);
        // One thread per connection of the loader.
        ExecutorService executor = Executors.newFixedThreadPool(SpeedLoader.CONNECTIONS);
        SpeedLoader loader = new DownloadLoader(executor, barrier);
        loader.start(server);
        // shutdown then awaitTermination waits until all connection tasks have ended.
        executor.shutdown();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        // every connection failed, the sampling that reports it started once
        assertEquals(1, samplingStarts.get());
        assertTrue(loader.getException() instanceof IOException);
        // A loader whose connections all failed is not completed.
        assertFalse(loader.isCompleted());
    }

    /** A port that nothing listens on. */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static SpeedTestConfig shortConfig(int seconds) {
        return new SpeedTestConfig(new SpeedTestConfig.Builder().downloadTime(seconds).uploadTime(seconds));
    }

    /** Runs the main looper with the clock moving in step with real time until the test ends. */
    private static SpeedResult await(Future<SpeedResult> future) throws Exception {
        drive(future::isDone, 20000);
        // One more idle runs the callbacks posted as the test ended, so the Recorders hold the
        // final values before get.
        ShadowLooper.shadowMainLooper().idle();
        return future.get();
    }

    /**
     * Each turn moves both real and fake time by 10 ms, so the fake clock keeps roughly in step
     * with real time.
     */
    private static void drive(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /** A listener of one phase, as the app's listeners are. */
    private static final class Recorder implements PingCallbackListener, SpeedTestCallbackV2Listener {
        SpeedResult.PingResult pingResult;
        SpeedTestServer server;
        final List<SpeedValueBean> samples = new ArrayList<>();
        SpeedResult.LoadSpeedResult result;
        Exception error;

        @Override
        public void onComplete(SpeedResult.PingResult pingResult) {
            // The ping result must arrive on the main thread, as the executor set in setUp posts
            // it there.
            assertTrue(Looper.getMainLooper().isCurrentThread());
            this.pingResult = pingResult;
        }

        @Override
        public void onStart(SpeedTestServer speedTestServer) {
            // Each phase's Recorder holds the server from its start; a null server means the phase
            // never started.
            server = speedTestServer;
        }

        @Override
        public void onProcess(SpeedValueBean speedValueBean) {
            samples.add(speedValueBean);
        }

        @Override
        public void onComplete(SpeedResult.LoadSpeedResult loadSpeedResult) {
            result = loadSpeedResult;
        }

        @Override
        public void onError(Exception exception) {
            error = exception;
        }
    }
}
