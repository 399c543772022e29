/*
 * Robolectric tests that open each tool on the tools tab and check what its screen shows once the
 * test has played the device and run the main looper's clock. Each test calls startApp first, so
 * that the backend properties are set before GlobalApp loads lazily. It then builds the tool's
 * screen through startTool, clicks start or cancel, and advances time with idle, waitFor or
 * runInRealTime. The players list and the app field are shared across a test's steps. playVideos
 * must run before the video test's start click, because its listeners record each player and each
 * load as they happen.
 */
package cn.veltanix.netmaster.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.activity.GlobalApp;
import cn.veltanix.netmaster.manager.TestManager;
import cn.veltanix.netmaster.testing.AppStart;
import cn.veltanix.netmaster.testing.StandIn;
import cn.veltanix.netmaster.utils.APIUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The tools tab's four tools, opened from the tab as the app opens them, on the app's own engine
 * against the stand-in server. The test plays the device: its Wi-Fi state, the media framework
 * (ShadowMediaPlayer, with the video fetched from the stand-in) and the WebView's page loads.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ToolsFragmentTest.LoadingWebView.class, instrumentedPackages = "cn.veltanix.netmaster")
public class ToolsFragmentTest {

    /**
     * The connected access point's BSSID, which the scan also lists under "Home"; OTHER_BSSID is
     * the "Home-2.4G" entry that the room test roams to.
     */
    private static final String BSSID = "aa:bb:cc:dd:ee:01";
    private static final String OTHER_BSSID = "aa:bb:cc:dd:ee:02";

    /** The host's WebView: reports the load progress that the test, loading the page, gives it. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        /**
         * Stays 0, so getProgress reports an unfinished page, until loadPage sets it to 100 before
         * telling the chrome client.
         */
        private int progress;

        @Implementation
        protected int getProgress() {
            return progress;
        }
    }

    /**
     * Set by startApp; the tests read their expected titles through it and get the WifiManager
     * from it.
     */
    private GlobalApp app;
    /**
     * Filled in creation order by playVideos' create listener, so players.get(0) is the first
     * video load's player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @After
    public void tearDown() {
        // Puts the backend property back to StandIn.url(), since
        // aPeerThatDoesNotAnswerGivesNoDelays points it elsewhere.
        System.setProperty("netmaster.backend", StandIn.url());
    }

    /** Starts the app with its backend at the given address, after the user's consent. */
    private void startApp(String backend) {
        // pointAt also sets netmaster.backend, so the override on the next line must come after it
        // to take effect.
        AppStart.pointAt(StandIn.url());
        System.setProperty("netmaster.backend", backend);
        // the device's animations are off, as for UI tests: a spinning indicator would run the clock
        android.animation.ValueAnimator.setDurationScale(0f);
        // With LazyApplication ON, GlobalApp is created here, after the properties above are set.
        app = (GlobalApp) RuntimeEnvironment.getApplication();
        // Marks the privacy question as answered, so initWithPermission goes on as after the
        // user's consent; commit writes it before the call.
        app.getSharedPreferences("SP_AppInfo", Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_asked", true).commit();
        app.initWithPermission();
        String host = Uri.parse(backend).getHost();
        waitFor(() -> host.equals(APIUtils.HOST_IP), 5000);
    }

    /** Taps a tool's entry on the tools tab and starts the screen it asks for. */
    private Activity openTool(int entry) throws Exception {
        return startTool(entry).get();
    }

    /**
     * Returns the controller rather than the activity so that a test can recreate the screen.
     */
    private ActivityController<? extends Activity> startTool(int entry) throws Exception {
        // A bare FragmentActivity hosts the tab; commitNow attaches ToolsFragment at once, so its
        // entry views exist for the click.
        FragmentActivity tab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ToolsFragment.getInstance()).commitNow();
        tab.findViewById(entry).performClick();
        // Robolectric records the Intent the click started instead of launching it; the screen is
        // then built from the class that the intent names.
        Intent intent = shadowOf(tab).getNextStartedActivity();
        Class<?> screen = Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, resume and the first layout with the tool's own intent.
        return Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup();
    }

    /**
     * Every id the tests pass here is a TextView on the screen; the text is compared as a plain
     * String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs each task that falls due, so
        // delayed posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs what the app's threads hand to the main thread until the condition holds, at most for realMs. */
    private static void waitFor(BooleanSupplier condition, long realMs) {
        runUntil(condition, realMs, 0);
    }

    /** Runs the app's clock in step with real time until the condition holds, at most for realMs. */
    private static void runInRealTime(BooleanSupplier condition, long realMs) {
        runUntil(condition, realMs, 20);
    }

    /**
     * Each round sleeps 20 ms of real time so that background threads can post, then advances the
     * clock by stepMs. With 0 it only runs tasks already due; with 20 the app's clock keeps pace
     * with the wall clock. The assertion fails once realMs has passed without the condition.
     */
    private static void runUntil(BooleanSupplier condition, long realMs, long stepMs) {
        long end = System.nanoTime() + realMs * 1_000_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(stepMs);
        }
    }

    private static String fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status but 200 fails the test, with the URL as the message.
            assertEquals(url, 200, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                // ISO-8859-1 turns each byte into one char, so any body reads without a decoding
                // error; only the title is read from it.
                return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The media framework: takes the stand-in's video, the one the app lists, fetches it and plays
     * it as the test's MediaInfo for that load says (the last one for any later load).
     */
    private List<String> playVideos(ShadowMediaPlayer.MediaInfo... infos) {
        // The only source the media provider accepts; any other data source fails the test at load
        // time.
        String video = StandIn.url() + "/media/video.mp4";
        List<String> loaded = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            // DataSource equality compares the paths, so the app must hand the player exactly this
            // URL.
            if (!source.equals(DataSource.toDataSource(video))) {
                throw new AssertionError("not the listed video");
            }
            // The video is fetched over HTTP on each load, so every load really downloads from
            // StandIn's server.
            fetch(video);
            loaded.add(video);
            // The index is taken after the add, so it is at least 0; with two infos the first load
            // gets infos[0], and the second and every later load get infos[1].
            return infos[Math.min(loaded.size(), infos.length) - 1];
        });
        // The returned list is live: it grows as the app loads, which lets the tests wait on it.
        return loaded;
    }

    /**
     * Makes a MediaInfo for a clip of 8000 ms that takes preparationMs to prepare and, when
     * stallMs is above 0, underruns for stallMs at stallAtMs into playback.
     */
    private static ShadowMediaPlayer.MediaInfo video(int preparationMs, int stallAtMs, int stallMs) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(8000, preparationMs);
        if (stallMs > 0) {
            info.scheduleBufferUnderrunAtOffset(stallAtMs, stallMs);
        }
        return info;
    }

    @Test
    public void videoTestPlaysTheListedVideosAndShowsTheFigures() throws Exception {
        startApp(StandIn.url());
        // Prepares in 600 ms, which is the first-buffer figure asserted below, and stalls once for
        // 700 ms at 2 s into playback.
        List<String> loaded = playVideos(video(600, 2000, 700));
        Activity screen = openTool(R.id.view_video_test);
        assertEquals(app.getString(R.string.title_video_test), text(screen, R.id.tv_title));

        screen.findViewById(R.id.start).performClick();
        // Start hands the work to the app's threads; real waiting covers them until the first load
        // reaches the media framework.
        waitFor(() -> !loaded.isEmpty(), 5000);
        // 30 s of virtual time is enough for both slots to play out.
        idle(30_000);

        // the stand-in's one video, played in the run's two slots, each with one 700 ms stall in 5 s
        assertEquals(2, loaded.size());
        assertEquals("进度:100", text(screen, R.id.text6));
        assertEquals("首缓时间:600", text(screen, R.id.text3));
        assertEquals("卡顿次数:1", text(screen, R.id.text5));
        // The download rate's digits depend on how fast the real fetch was, so only its format is
        // checked.
        assertTrue(text(screen, R.id.text2).matches("下载速率:\\d+\\.\\d\\dMbps"));
        // The stall rate works out as 700 ms over 5 s of play, 700 / 5000 = 0.14. The MOS value is
        // captured so it can be compared with the per-video line.
        Matcher result = Pattern.compile(
                "结果:平均首缓:600ms,平均卡顿率:0\\.14,平均卡顿次数:1\\.00,平均mos:(\\d\\.\\d\\d)，结果:.+")
                .matcher(text(screen, R.id.text7));
        assertTrue(text(screen, R.id.text7), result.matches());
        assertEquals(text(screen, R.id.text4), "Mos:" + result.group(1));
    }

    @Test
    public void aVideoThatNeverLoadsFailsByTheTimeoutAndTheRunGoesOn() throws Exception {
        startApp(StandIn.url());
        // The first load never finishes preparing (a preparation delay of -1); the second and any
        // later load prepare in 300 ms and play without stalls.
        List<String> loaded = playVideos(video(-1, 0, 0), video(300, 0, 0));
        Activity screen = openTool(R.id.view_video_test);
        screen.findViewById(R.id.start).performClick();
        waitFor(() -> !loaded.isEmpty(), 5000);

        // At 9.9 s the preparation timeout has not fired yet, so no second load has started.
        idle(9_900);
        assertEquals(1, loaded.size());
        // 200 ms more passes the 10 s mark.
        idle(200);
        // the code's 10 s preparation timeout failed the first load: its player is freed, the next loads
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(2, loaded.size());

        // After the failed load, the two slots still play, which gives 3 loads in all.
        idle(30_000);
        // the failed load stays out of the figures
        assertEquals(3, loaded.size());
        // Only the 300 ms loads count: the average first buffer is 300 ms, with no stalls.
        assertTrue(text(screen, R.id.text7),
                text(screen, R.id.text7).startsWith("结果:平均首缓:300ms,平均卡顿率:0.00,平均卡顿次数:0.00,"));
    }

    @Test
    public void aTurnedVideoScreenHoldsOneTest() throws Exception {
        startApp(StandIn.url());
        ActivityController<? extends Activity> screen = startTool(R.id.view_video_test);
        // recreate runs the screen through a configuration change, as a turned phone does; if a
        // second fragment were added on restore, the count would be 2.
        screen.recreate();
        assertEquals(1, ((FragmentActivity) screen.get()).getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void cancelStopsTheVideoTest() throws Exception {
        startApp(StandIn.url());
        List<String> loaded = playVideos(video(300, 0, 0));
        Activity screen = openTool(R.id.view_video_test);
        screen.findViewById(R.id.start).performClick();
        waitFor(() -> !loaded.isEmpty(), 5000);
        // 2 s takes the 300 ms preparation well into playback, so the player is playing when
        // cancel comes.
        idle(2000);
        assertTrue(players.get(0).isReallyPlaying());

        screen.findViewById(R.id.cancel).performClick();
        // A later slot, had one been scheduled, would show up as a second load within these 30 s.
        idle(30_000);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(1, loaded.size());
        // The result line stays empty, so a cancelled run reports no figures.
        assertEquals("", text(screen, R.id.text7));
    }

    /** The page now in the web test's browser. */
    private static WebView page(Activity screen) {
        // The web test puts its WebView as the first child of this frame; after a timeout a new
        // WebView takes its place, which is what pagesThatNeverFinishEndByTheTimeout checks.
        FrameLayout browser = screen.findViewById(R.id.browser_webview);
        return (WebView) browser.getChildAt(0);
    }

    /**
     * Loads the page in front as the WebView would: it starts, its title arrives after 150 ms, the
     * injected first-screen script prompts 100 ms later, and the progress reaches 100 150 ms after that.
     */
    private static String loadPage(WebView view) {
        // Through LoadingWebView, the shadow's recorded last URL is the page the app asked for.
        LoadingWebView host = Shadow.extract(view);
        String url = host.getLastLoadedUrl();
        // The page is fetched for real, and its title is what the chrome client is told.
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(fetch(url));
        assertTrue(url, title.find());
        host.getWebViewClient().onPageStarted(view, url, null);
        idle(150);
        host.getWebChromeClient().onReceivedTitle(view, title.group(1));
        // On hearing the title, the app loads a javascript: URL into the view; the shadow records
        // it as the last loaded URL.
        assertTrue(host.getLastLoadedUrl().startsWith("javascript:"));
        idle(100);
        // Plays the prompt that the injected script makes; the message "123" and the empty default
        // are what the app receives, and the result callback does nothing.
        host.getWebChromeClient().onJsPrompt(view, url, "123", "", new JsPromptResult(result -> { }));
        idle(150);
        // Set before onProgressChanged, so the app sees 100 if it reads getProgress while handling
        // the callback.
        host.progress = 100;
        host.getWebChromeClient().onProgressChanged(view, 100);
        return url;
    }

    private Activity openWebTest() throws Exception {
        startApp(StandIn.url());
        // The page list comes from the backend: this waits until TestManager has it, with
        // StandIn's URLs, so the pages the test loads are the server's.
        waitFor(() -> !TestManager.getInstance().needQueryWeb()
                && TestManager.getInstance().getItems().get(0).getUrl().startsWith(StandIn.url()), 5000);
        Activity screen = openTool(R.id.view_web_test);
        screen.findViewById(R.id.start).performClick();
        return screen;
    }

    @Test
    public void webTestLoadsFivePagesAndShowsTheFigures() throws Exception {
        Activity screen = openWebTest();
        assertEquals(app.getString(R.string.title_web_test), text(screen, R.id.tv_title));
        // Five pages in order, /web/1.html to /web/5.html. Each gets 2 s after it finishes before
        // the app moves on to the next.
        for (int page = 1; page <= 5; page++) {
            String url = loadPage(page(screen));
            assertEquals(StandIn.url() + "/web/" + page + ".html", url);
            idle(50);
            // 150 ms is the gap that loadPage leaves between the page's start and its title.
            assertEquals("响应时间:150ms", text(screen, R.id.text2));
            assertEquals("加载时长:450ms", text(screen, R.id.text4));
            idle(2000);
        }
        assertEquals("进度:100", text(screen, R.id.text6));
        assertTrue(text(screen, R.id.text5), text(screen, R.id.text5).matches(
                "平均mos:\\d\\.\\d\\d，平均速率:\\d+\\.\\d\\dMbps，"
                + "平均响应时间:150ms，平均加载时间:450ms，结果:.+"));
    }

    @Test
    public void webTestUnderACommaLocaleShowsThePageFigures() throws Exception {
        Locale saved = Locale.getDefault();
        // GERMANY formats decimals with a comma, which the page's load-time line must still show
        // as "450ms".
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity screen = openWebTest();
            loadPage(page(screen));
            idle(50);
            assertEquals("加载时长:450ms", text(screen, R.id.text4));
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assertion fails.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void pagesThatNeverFinishEndByTheTimeout() throws Exception {
        // No page is ever played here, so each WebView only gets its URL and never reports
        // progress.
        Activity screen = openWebTest();
        WebView first = page(screen);
        // At 19.9 s the first page is still in front; by 22.1 s a new WebView has replaced it.
        idle(19_900);
        assertTrue(first == page(screen));
        idle(2200);
        assertTrue(first != page(screen));
        // Allows 22 s for each of the four remaining pages to time out in turn.
        idle(4 * 22_000);
        assertEquals("进度:100", text(screen, R.id.text6));
        assertEquals("失败原因:all failed", text(screen, R.id.text5));
    }

    @Test
    public void cancelStopsTheWebTest() throws Exception {
        Activity screen = openWebTest();
        WebView first = page(screen);
        screen.findViewById(R.id.cancel).performClick();
        // Cancel destroys the page in front at once, within the click.
        assertTrue(shadowOf(first).wasDestroyCalled());
        // 200 s is longer than all five page timeouts, so any step still scheduled would have run.
        idle(200_000);
        assertEquals("", text(screen, R.id.text5));
        assertEquals("", text(screen, R.id.text6));
    }

    /**
     * Builds a WifiInfo for SSID "Home" with the given BSSID: RSSI -50 dBm, link speed 866 Mbps,
     * 5180 MHz.
     */
    private static WifiInfo connection(String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setRssi(-50);
        shadowOf(info).setLinkSpeed(866);
        shadowOf(info).setFrequency(5180);
        return info;
    }

    /** The device's Wi-Fi: on Home at 5 GHz channel 36, the gateway at 127.0.0.1, and its scan. */
    private WifiManager connectWifi() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(connection(BSSID));
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo packs each address into an int with the first octet in the lowest byte; the
        // gateway here is 127.0.0.1.
        dhcp.gateway = 0x0100007f;
        dhcp.dns1 = 0x3500007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ScanResult home = ShadowScanResult.newInstance("Home", BSSID, "[WPA2-PSK-CCMP][ESS]", -50, 5180);
        // The channel width shown is taken from the scan entry, which gives the "80MHz" asserted
        // below.
        home.channelWidth = ScanResult.CHANNEL_WIDTH_80MHZ;
        List<ScanResult> scan = new ArrayList<>();
        scan.add(home);
        // 2437 MHz is in the 2.4 GHz band, and this entry shares the SSID's prefix with the
        // connected one.
        scan.add(ShadowScanResult.newInstance("Home-2.4G", OTHER_BSSID, "[WPA2-PSK-CCMP][ESS]", -60, 2437));
        scan.add(ShadowScanResult.newInstance("Cafe", "aa:bb:cc:dd:ee:03", "[ESS]", -70, 5180));
        shadowOf(wifi).setScanResults(scan);
        return wifi;
    }

    @Test
    public void networkInfoShowsTheConnectedWifi() throws Exception {
        startApp(StandIn.url());
        connectWifi();
        Activity screen = openTool(R.id.view_network_info);
        assertEquals(app.getString(R.string.title_network_info), text(screen, R.id.tv_title));
        assertEquals("Home", text(screen, R.id.name));
        assertEquals("[WPA2-PSK-CCMP][ESS]", text(screen, R.id.cap));
        // 5180 MHz is Wi-Fi channel 36 in the 5 GHz band.
        assertEquals("36", text(screen, R.id.channel));
        assertEquals("80MHz", text(screen, R.id.channelwidth));
        assertEquals("866Mbps", text(screen, R.id.speed));
        assertEquals("127.0.0.53", text(screen, R.id.dns));
        assertEquals("-50dBm", text(screen, R.id.rssi));
        assertEquals(BSSID, text(screen, R.id.bssid));
        assertEquals("127.0.0.1", text(screen, R.id.ip));
        assertEquals("1", text(screen, R.id.neighbor));
        assertEquals("1", text(screen, R.id.same));
        assertEquals("5G", text(screen, R.id.type));
        // Home-2.4G beside it makes Home a dual-band router
        assertEquals("双频", text(screen, R.id.apType));
    }

    @Test
    public void networkInfoWithWifiOffShowsTheEmptyValues() throws Exception {
        startApp(StandIn.url());
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is turned off, and the connection, DHCP and scan data are all set empty, so each
        // field shows its empty form.
        wifi.setWifiEnabled(false);
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        shadowOf(wifi).setScanResults(new ArrayList<>());
        Activity screen = openTool(R.id.view_network_info);
        assertEquals("", text(screen, R.id.bssid));
        assertEquals("", text(screen, R.id.cap));
        // An empty WifiInfo's frequency gives channel 0, and the empty DHCP data gives address
        // 0.0.0.0.
        assertEquals("0", text(screen, R.id.channel));
        assertEquals("0.0.0.0", text(screen, R.id.ip));
        assertEquals("0", text(screen, R.id.neighbor));
        // With nothing in the scan, there is no second band to find.
        assertEquals("单频", text(screen, R.id.apType));
    }

    @Test
    public void roomTestReportsTheRoamAndEndsWithTheFigures() throws Exception {
        startApp(StandIn.url());
        WifiManager wifi = connectWifi();
        Activity screen = openTool(R.id.view_room_test);
        assertEquals(app.getString(R.string.title_room_test), text(screen, R.id.tv_title));

        screen.findViewById(R.id.start).performClick();
        // ten probes 100 ms apart, then the peer's data stream
        runInRealTime(() -> text(screen, R.id.text4).startsWith("udpinfo:"), 5000);
        runInRealTime(() -> text(screen, R.id.text1).startsWith("剩余测试时间:"), 2000);

        // the phone roams to the other access point
        shadowOf(wifi).setConnectionInfo(connection(OTHER_BSSID));
        runInRealTime(() -> text(screen, R.id.text2).startsWith("index:"), 2000);
        // the test stops 3 s after the roam; the stream went on after it, none of it lost
        runInRealTime(() -> !text(screen, R.id.text3).isEmpty(), 5000);
        // The time part depends on the wall clock, so only its format is checked; the loss and
        // delay are checked exactly.
        assertTrue(text(screen, R.id.text3), text(screen, R.id.text3).matches(
                "time:\\d\\d:\\d\\d:\\d\\dlost:0\\.00%delay:0ms"));
    }

    @Test
    public void stopEndsTheRoomTestWithoutARoam() throws Exception {
        startApp(StandIn.url());
        connectWifi();
        Activity screen = openTool(R.id.view_room_test);
        screen.findViewById(R.id.start).performClick();
        runInRealTime(() -> text(screen, R.id.text4).startsWith("udpinfo:"), 5000);

        screen.findViewById(R.id.cancel).performClick();
        runInRealTime(() -> !text(screen, R.id.text3).isEmpty(), 2000);
        // Stopping before any BSSID change reports that no switch happened and leaves the roam
        // line empty.
        assertEquals("未发生切换", text(screen, R.id.text3));
        assertEquals("", text(screen, R.id.text2));
    }

    @Test
    public void aPeerThatDoesNotAnswerGivesNoDelays() throws Exception {
        // a backend on this machine where no roaming peer listens
        startApp("http://127.0.0.2:9");
        connectWifi();
        Activity screen = openTool(R.id.view_room_test);
        screen.findViewById(R.id.start).performClick();
        // The countdown starts even though nothing answers the probes.
        runInRealTime(() -> text(screen, R.id.text1).startsWith("剩余测试时间:"), 3000);

        screen.findViewById(R.id.cancel).performClick();
        runInRealTime(() -> !text(screen, R.id.text3).isEmpty(), 2000);
        assertEquals("未发生切换", text(screen, R.id.text3));
        // With no answer from the peer, the UDP info line is never filled.
        assertEquals("", text(screen, R.id.text4));
    }
}
