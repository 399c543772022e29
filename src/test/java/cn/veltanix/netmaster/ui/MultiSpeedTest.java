package cn.veltanix.netmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.activity.GlobalApp;
import cn.veltanix.netmaster.db.DBManager;
import cn.veltanix.netmaster.entity.MultiSpeedResult;
import cn.veltanix.netmaster.entity.ResultResp;
import cn.veltanix.netmaster.service.SpeedTestService;
import cn.veltanix.netmaster.testing.AppStart;
import cn.veltanix.netmaster.testing.StandIn;
import cn.veltanix.netmaster.utils.StringUtil;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The family test's jobs as the tools tab opens them, against the stand-in server; the other phone of the
 * family is a second client of that server, driven here over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MultiSpeedTest {

    /**
     * Static because JUnit makes a new instance for each test; the count gives the Nth test the
     * network "home-N" and an access point ending in N.
     */
    private static int family;

    private Application app;
    private String ssid;
    /**
     * Each activity opened through open, in order; index 0 is the first screen, so a size of 2
     * means the app opened a second one.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * The service as drive last built it, or null when none was started or drive saw it stopped.
     */
    private ServiceController<SpeedTestService> service;
    /**
     * How many times drive saw the app start the service; the restart test waits for 2.
     */
    private int runs;

    @Before
    public void setUp() {
        GlobalApp globalApp = AppStart.withStandIn();
        app = globalApp;
        // the privacy page agreed to, as PrivacyActivity stores it
        app.getSharedPreferences("SP_AppInfo", Context.MODE_PRIVATE).edit().putBoolean("privacy_asked", true).commit();
        globalApp.initWithPermission();
        // each test a family of its own
        ssid = "home-" + (++family);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf(wifi).setBSSID("aa:aa:aa:aa:aa:0" + family);
        // The app gets the network from WifiManager's connection info, so the join carries this
        // test's network name and access point.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @After
    public void tearDown() {
        if (service != null) {
            // A service still running is destroyed so it cannot carry into the next test.
            service.destroy();
        }
    }

    @Test
    public void openingJoinsTheFamilyAndListsItsPhones() throws Exception {
        MultiSpeedAct act = open(new Intent(app, MultiSpeedAct.class));
        RecyclerView list = act.findViewById(R.id.rv_clients);
        // The start button showing its start label (开始测速) marks the join as done; the clock moves
        // 10 ms a turn.
        drive(() -> "开始测速".equals(text(act, R.id.tv_start)), 5000, 10);
        assertEquals("加入家庭测速成功", ShadowToast.getTextOfLatestToast());
        // So far the family holds only this phone.
        assertEquals(1, list.getAdapter().getItemCount());

        Phone other = new Phone(ssid, "bb:bb:bb:bb:bb:01");
        // the server holds this phone with its network's name and access point
        Map<?, ?> me = (Map<?, ?>) ((List<?>) other.call("/speed/getClient", null).get("data")).get(0);
        assertEquals(ssid, me.get("ssid"));
        assertEquals("aa:aa:aa:aa:aa:0" + family, me.get("bssid"));
        // the next poll shows the other phone, at an access point of its own
        drive(() -> list.getAdapter().getItemCount() == 2, 5000, 50);
        List<String> names = new ArrayList<>();
        texts(list, names);
        // texts gathers every TextView text of the list: this phone shows as 本机, the other as 终端2
        // with its access point.
        assertTrue(names.toString(), names.contains("本机") && names.contains("终端2") && names.contains("bb:bb:bb:bb:bb:01"));
    }

    @Test
    public void startTapSendsEveryPhoneIntoTheTest() throws Exception {
        // The other phone joins before the screen opens, so the first poll already lists two.
        Phone other = new Phone(ssid, "bb:bb:bb:bb:bb:02");
        MultiSpeedAct act = open(new Intent(app, MultiSpeedAct.class));
        drive(() -> ((RecyclerView) act.findViewById(R.id.rv_clients)).getAdapter().getItemCount() == 2, 5000, 50);
        // Sent before the tap; the call waits on the server and answers once the test start
        // reaches it.
        CompletableFuture<Map<String, Object>> otherStarts = other.async("/speed/blockageStart", null);

        act.findViewById(R.id.start).performClick();
        // The tap makes the app start MultiSpeedTestAct, which drive opens as screens[1].
        drive(() -> screens.size() == 2, 5000, 10);
        Intent test = screens.get(1).get().getIntent();
        assertEquals(MultiSpeedTestAct.class.getName(), test.getComponent().getClassName());
        // Both the count and phone extras are the family's size of 2.
        assertEquals(2, test.getIntExtra("count", 0));
        assertEquals(2, test.getIntExtra("phone", 0));
        assertTrue(act.isFinishing());
        // Gson parses JSON numbers into a Map as Double, hence 1.0 for a code of 1.
        assertEquals(1.0, otherStarts.get(5, TimeUnit.SECONDS).get("code"));
    }

    @Test
    public void aRunShowsTheSpeedPostsSamplesAndSavesEachPointsResult() throws Exception {
        Phone other = new Phone(ssid, "bb:bb:bb:bb:bb:03");
        MultiSpeedTestAct act = startedRun(other);
        // the dial and the figure show the family's speed: this phone's latest sample plus the other's 40
        other.call("/speed/saveProcessResult?type=0&data=40", null);
        // tv_cur stays empty until the first sample; 500 ms fake steps within a 20 s deadline let
        // the samples build up past the other phone's 40.
        drive(() -> !text(act, R.id.tv_cur).isEmpty() && Double.parseDouble(text(act, R.id.tv_cur)) >= 40, 20000, 500);
        // The dial's mRealTimeValue is read by reflection and must also have reached 40.
        assertTrue((int) ReflectionHelpers.getField(act.findViewById(R.id.dv_speed), "mRealTimeValue") >= 40);
        finishRun(act, other);

        // The first page of saved results (up to 20, as the history test shows) holds this one
        // run.
        List<MultiSpeedResult> saved = DBManager.getInstance().getList(-1L, 20);
        assertEquals(1, saved.size());
        MultiSpeedResult result = saved.get(0);
        assertTrue(result.localDownload > 0 && result.localUpload > 0);
        // The family's download is this phone's plus the 100 the other reported in finishRun; a
        // local 37.5, for example, gives 137.5.
        assertEquals(result.localDownload + 100, result.multiDownload, 1e-6);
        ViewGroup rows = act.findViewById(R.id.ll_container);
        // the family's row first, then this phone's, then the other access point's
        assertEquals(3, rows.getChildCount());
        assertEquals("2个接入点", text(rows.getChildAt(0), R.id.tv_count));
        assertEquals(StringUtil.formatSpeed(result.localDownload + 100), text(rows.getChildAt(0), R.id.tv_down));
        assertEquals(StringUtil.formatSpeed(result.localDownload), text(rows.getChildAt(1), R.id.tv_down));
        assertEquals(StringUtil.formatSpeed(result.localUpload), text(rows.getChildAt(1), R.id.tv_up));
        // The other access point's row shows the 100 down, 50 up and 8 ms that finishRun sent,
        // formatted with two decimals.
        assertEquals("100.00", text(rows.getChildAt(2), R.id.tv_down));
        assertEquals("50.00", text(rows.getChildAt(2), R.id.tv_up));
        assertEquals("8.00", text(rows.getChildAt(2), R.id.tv_delay));
        // One view for each of the two phones.
        assertEquals(2, ((ViewGroup) act.findViewById(R.id.ll_clients)).getChildCount());
        // Shown once the run ends, which finishRun already waited for.
        assertEquals(View.VISIBLE, act.findViewById(R.id.btn_restart).getVisibility());
    }

    @Test
    public void historyListsNewestFirstPageByPageAndReplaysARow() throws Exception {
        // Saves 25 results, testId 1000 to 25000 and networks net1 to net25, each with one data
        // entry whose download is i + 10.
        for (int i = 1; i <= 25; i++) {
            MultiSpeedResult result = new MultiSpeedResult();
            result.testId = i * 1000L;
            result.ssid = "net" + i;
            result.apCount = 2;
            result.localDownload = i;
            result.multiDownload = i + 10;
            result.data = new ArrayList<>();
            result.data.add(new ResultResp.Data());
            result.data.get(0).download = i + 10;
            DBManager.getInstance().insertResult(result);
        }
        MultiSpeedListAct act = open(new Intent(app, MultiSpeedListAct.class));
        RecyclerView list = act.findViewById(R.id.rv_history);
        // The list loads a first page of 20.
        assertEquals(20, list.getAdapter().getItemCount());
        // Scrolling to the end loads the next page, the remaining 5.
        list.scrollBy(0, 100000);
        assertEquals(25, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        View first = list.getLayoutManager().findViewByPosition(0);
        // The top row is the last saved, net25 with the largest testId, showing its multiDownload
        // of 35.
        assertEquals("net25", text(first, R.id.wifi_name));
        assertEquals("35.00", text(first, R.id.tv_multi_down));

        first.performClick();
        // The row's tap starts MultiSpeedTestAct for the saved result; it is opened here by hand
        // since drive is not running.
        MultiSpeedTestAct replay = open(shadowOf(app).getNextStartedActivity());
        ViewGroup rows = replay.findViewById(R.id.ll_container);
        // The replay shows the family row with the saved 35 and this phone's row with its
        // localDownload of 25.
        assertEquals(2, rows.getChildCount());
        assertEquals("35.00", text(rows.getChildAt(0), R.id.tv_down));
        assertEquals("25.00", text(rows.getChildAt(1), R.id.tv_down));
        // Even after a second of fake time, a replay starts no speed test service.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void noSavedResultShowsTheTip() {
        MultiSpeedListAct act = open(new Intent(app, MultiSpeedListAct.class));
        // With nothing saved, the tip shows in place of the list.
        assertEquals(View.VISIBLE, act.findViewById(R.id.tv_tip).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.rv_history).getVisibility());
    }

    @Test
    public void restartRunsAgainForAllAndQuitCleansUp() throws Exception {
        Phone other = new Phone(ssid, "bb:bb:bb:bb:bb:05");
        MultiSpeedTestAct act = startedRun(other);
        finishRun(act, other);
        // resetBlockageStart waits on the server until the family test is restarted or reset, and
        // its data says which.
        CompletableFuture<Map<String, Object>> otherHears = other.async("/speed/resetBlockageStart", null);

        act.findViewById(R.id.btn_restart).performClick();
        assertEquals("restart", otherHears.get(5, TimeUnit.SECONDS).get("data"));
        // a second run starts
        drive(() -> runs == 2, 5000, 50);
        assertEquals(View.GONE, act.findViewById(R.id.btn_restart).getVisibility());

        otherHears = other.async("/speed/resetBlockageStart", null);
        // Back opens a confirm dialog; tapping its confirm view quits the screen.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        assertTrue(act.isFinishing());
        // the other phone hears that the family test is over
        assertEquals("reset", otherHears.get(5, TimeUnit.SECONDS).get("data"));
        // the service stopped, its test ends with an error
        drive(() -> service == null && "家庭测速失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 5000, 50);
    }

    @Test
    public void aJoinThatFailsOffersToJoinAgain() throws Exception {
        System.setProperty("netmaster.backend", "http://127.0.0.1:" + freePort());
        MultiSpeedAct act = open(new Intent(app, MultiSpeedAct.class));
        drive(() -> "加入家庭测速失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 5000, 10);
        // The button falls back to the join label (加入家庭测速), so a tap joins again.
        assertEquals("加入家庭测速", text(act, R.id.tv_start));

        System.setProperty("netmaster.backend", StandIn.url());
        act.findViewById(R.id.start).performClick();
        drive(() -> "开始测速".equals(text(act, R.id.tv_start)), 5000, 10);
    }

    @Test
    public void onePhoneAloneCannotStart() throws Exception {
        MultiSpeedAct act = open(new Intent(app, MultiSpeedAct.class));
        drive(() -> "开始测速".equals(text(act, R.id.tv_start)), 5000, 10);
        // With one phone, a start tap only toasts; no second screen opens.
        act.findViewById(R.id.start).performClick();
        drive(() -> "一台终端无法进行家庭测速！".equals(ShadowToast.getTextOfLatestToast()), 5000, 10);
        assertEquals(1, screens.size());
    }

    @Test
    public void aTestThatFailsLeavesTheFamily() throws Exception {
        Phone other = new Phone(ssid, "bb:bb:bb:bb:bb:08");
        // The speed test server property aimed at a closed port makes this phone's run fail; the
        // app then leaves the family, which the other phone hears as a reset.
        System.setProperty("petalspeed.server", "http://127.0.0.1:" + freePort());
        MultiSpeedTestAct act = startedRun(other);
        CompletableFuture<Map<String, Object>> otherHears = other.async("/speed/resetBlockageStart", null);
        drive(() -> "家庭测速失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 10000, 50);
        assertTrue(act.isFinishing());
        assertEquals("reset", otherHears.get(5, TimeUnit.SECONDS).get("data"));
    }

    /** A port that nothing listens on. */
    private static int freePort() throws IOException {
        // Binding port 0 lets the OS pick a free port; the socket is closed at once, so
        // connections to that port are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Joins both phones, has the other start the test for all, and opens the test screen as the join screen does. */
    private MultiSpeedTestAct startedRun(Phone other) throws Exception {
        MultiSpeedAct join = open(new Intent(app, MultiSpeedAct.class));
        drive(() -> ((RecyclerView) join.findViewById(R.id.rv_clients)).getAdapter().getItemCount() == 2, 5000, 50);
        // Both calls return before drive pumps the app, which then sees the started test and opens
        // its screen as screens[1].
        other.call("/speed/start", null);
        other.call("/speed/blockageStart", null);
        drive(() -> screens.size() == 2, 5000, 10);
        return (MultiSpeedTestAct) screens.get(1).get();
    }

    /** Runs the test to its end while the other phone reports its result (100 down, 50 up, 8 ms). */
    private void finishRun(MultiSpeedTestAct act, Phone other) throws Exception {
        // Sent asynchronously because its answer comes only as the run ends; drive pumps the app
        // until it answers and then until the restart button shows.
        CompletableFuture<Map<String, Object>> rows = other.async("/speed/saveResult",
                "{\"bssid\":\"" + other.bssid + "\",\"download\":100,\"upload\":50,\"delay\":8}");
        drive(rows::isDone, 20000, 500);
        drive(() -> act.findViewById(R.id.btn_restart).getVisibility() == View.VISIBLE, 5000, 10);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) {
        ActivityController<? extends Activity> screen;
        try {
            screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        screens.add(screen);
        return (T) screen.get();
    }

    /**
     * Runs the main looper, the clock going fakeMs a step, until done; as the host does, it opens the screens the
     * app starts and starts and stops its service.
     */
    @SuppressWarnings("unchecked")
    private void drive(BooleanSupplier done, long timeoutMs, long fakeMs) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(fakeMs, TimeUnit.MILLISECONDS);
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                open(intent);
            }
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                // Each start intent gets a new service with startId 1; a service already held is
                // replaced without being destroyed.
                service = Robolectric.buildService(SpeedTestService.class, intent).create().startCommand(0, 1);
                runs++;
            }
            // At most one stop is taken per turn, and only when a service is held.
            if (shadowOf(app).getNextStoppedService() != null && service != null) {
                service.destroy();
                service = null;
            }
        }
    }

    private static String text(Object root, int id) {
        // root is either an activity or a view; the id's view must be a TextView.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Depth first: adds the text of each TextView under view, in child order.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Another phone of the family: a client of the stand-in server with a clientid of its own. */
    private static final class Phone {
        /**
         * Shared by all Phones in the JVM, so each gets its own clientid "other-phone-N".
         */
        private static int count;
        final String id = "other-phone-" + (++count);
        final String bssid;

        Phone(String ssid, String bssid) throws IOException {
            this.bssid = bssid;
            // Registers the phone with the given network and access point, which puts it in the
            // family of this app's phone on the same network.
            call("/speed/saveClient", "{\"ssid\":\"" + ssid + "\",\"bssid\":\"" + bssid + "\",\"time\":\"60\"}");
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> call(String path, String body) throws IOException {
            // Every call carries this phone's clientid; the 60 s read timeout leaves room for
            // calls that wait on the server.
            HttpURLConnection http = (HttpURLConnection) new URL(StandIn.url() + path).openConnection();
            http.setRequestProperty("clientid", id);
            http.setReadTimeout(60000);
            // With a body, setDoOutput makes HttpURLConnection send a POST; without one it sends a
            // GET.
            if (body != null) {
                http.setDoOutput(true);
                try (OutputStream out = http.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = http.getInputStream()) {
                // The whole answer is parsed into a Map, so numbers come back as Double.
                return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
            }
        }

        CompletableFuture<Map<String, Object>> async(String path, String body) {
            // Runs on the common fork-join pool; an IOException is wrapped so the future completes
            // exceptionally.
            return CompletableFuture.supplyAsync(() -> {
                try {
                    return call(path, body);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }
}
