/*
 * Robolectric cases that start the app's Android components the way the platform does: a content
 * provider through a ContentResolver, bound and started services, an overlay window and
 * home-screen widgets. Before each case, the app object is created, the privacy flag is stored,
 * and initWithPermission runs, so every component meets an app that was started after consent. The
 * cases share process-wide singletons (TestResultInstance, WifiInfoManager, TestManager,
 * GameManager, SettingManager) and read results from them. Work on other threads is awaited by
 * pumping the paused main looper alongside real time.
 */
package com.huawei.hwbest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.veltanix.netmaster.activity.GlobalApp;
import cn.veltanix.netmaster.manager.HmTestManager;
import cn.veltanix.netmaster.task.SpeedResultInfo;
import cn.veltanix.netmaster.task.SpeedTestConst;
import cn.veltanix.netmaster.task.SpeedTestResultType;
import cn.veltanix.netmaster.testing.AppStart;
import cn.veltanix.netmaster.testing.DeviceGeocoder;

import com.huawei.hwbest.entity.TestResultInstance;
import com.huawei.hwbest.entity.map.LocationBean;
import com.huawei.hwbest.entity.settings.IpBandWidthInfo;
import com.huawei.hwbest.manager.GameManager;
import com.huawei.hwbest.manager.TestManager;
import com.huawei.hwbest.manager.WifiInfoManager;
import com.huawei.hwbest.service.BaiduLocationService;
import com.huawei.hwbest.service.GameService;
import com.huawei.hwbest.service.NetworkListenService;
import com.huawei.hwbest.service.SpeedTestService;
import com.huawei.hwbest.setting.NetworkServer;
import com.huawei.hwbest.setting.SettingManager;
import com.huawei.hwbest.utils.BandWidthSetUtils;

import eu.fenrozo.netguard.CommandRunner;
import eu.fenrozo.netguard.WidgetLockdown;
import eu.fenrozo.netguard.WidgetMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The components that Android starts, each started here the way the host starts it, with the app started
 * after consent against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HostComponentsTest {

    /**
     * Base URI of the result provider: each table is addressed by appending its name, and the item
     * count is read by calling a method on the base URI itself.
     */
    private static final Uri AUTHORITY = Uri.parse("content://com.huawei.hwbest.sdk");

    /**
     * Replaced before every case, so no case sees another's app object.
     */
    private GlobalApp app;

    @Before
    public void startAppAfterConsent() {
        app = AppStart.withStandIn();
        // The flag is written before initWithPermission so that init runs as it does after the
        // user has answered; apply() updates the in-memory preferences at once, so init can
        // already read it.
        app.getSharedPreferences("SP_AppInfo", Context.MODE_PRIVATE).edit().putBoolean("privacy_asked", true).apply();
        app.initWithPermission();
    }

    /** Runs the main looper in step with real time until the condition holds, at most the given seconds. */
    private static boolean await(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Each step sleeps 50 ms so background threads can progress, then advances the paused main
        // looper by 50 ms so their posted callbacks run; 60 seconds gives 1200 steps at most.
        for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // The condition is checked once more after the loop, so a condition that becomes true on
        // the last step still counts.
        return condition.getAsBoolean();
    }

    @Test
    public void providerStoresResultsAndCountsTheKqiResults() {
        ContentResolver resolver = app.getContentResolver();
        Uri kqi = Uri.withAppendedPath(AUTHORITY, "kqi_result");
        ContentValues row = new ContentValues();
        row.put("data", "{\"mos\":4.2}");
        row.put("test_id", 7L);
        // Inserting the same values twice gives two separate rows; the returned URI addresses only
        // the first.
        Uri first = resolver.insert(kqi, row);
        resolver.insert(kqi, row);
        assertEquals(2, itemCount(resolver));

        row.put("data", "{\"mos\":3.1}");
        // Updating through the row URI changes exactly that row, so the count returned is 1.
        assertEquals(1, resolver.update(first, row, null, null));
        try (Cursor cursor = resolver.query(first, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("{\"mos\":3.1}", cursor.getString(cursor.getColumnIndexOrThrow("data")));
        }
        // After the row is deleted through its URI, the count drops from 2 to 1.
        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(1, itemCount(resolver));

        // the result tables take rows and give them back, but nothing changes or deletes them
        Uri web = resolver.insert(Uri.withAppendedPath(AUTHORITY, "web_result"), row);
        try (Cursor cursor = resolver.query(web, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
        try {
            resolver.delete(web, null, null);
            // Reached only if delete returns normally, which turns a missing exception into a
            // failure.
            fail("web results are not deleted");
        } catch (IllegalArgumentException expected) {
            // the provider's "Error Uri"
        }
    }

    private static int itemCount(ContentResolver resolver) {
        // The provider answers the call with a Bundle that holds the count under KEY_ITEM_COUNT.
        return resolver.call(AUTHORITY, "METHOD_GET_ITEM_COUNT", null, null).getInt("KEY_ITEM_COUNT");
    }

    @Test
    public void boundNetworkServiceFollowsTheWifiAndItsScans() {
        // The arguments are the detailed state, the network type, subtype 0, available, and the
        // coarse state.
        NetworkInfo wifiUp = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same connected Wi-Fi is set as both the active network and the Wi-Fi entry, so
        // either query reports it.
        shadowOf(connectivity).setActiveNetworkInfo(wifiUp);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiUp);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("LivingRoom");
        shadowOf(info).setBSSID("0a:1b:2c:ee:ff:01");
        // 5180 MHz is 5 GHz channel 36; the scan results below use the same frequency.
        shadowOf(info).setFrequency(5180);
        shadowOf(wifi).setConnectionInfo(info);
        // the line the user entered for this network earlier, stored per SSID as CollectorManager.setNetInfo does
        ArrayList<IpBandWidthInfo> lines = new ArrayList<>();
        BandWidthSetUtils.addBandwidthInfoToList(lines, "联通", "300M", "LivingRoom");
        // The entry is keyed by the SSID LivingRoom, which matches the connection info above, so
        // the ISP 联通 can be found by Wi-Fi name.
        SettingManager.getInstance().setBandWidthList(lines);

        ServiceController<NetworkListenService> controller = Robolectric.buildService(NetworkListenService.class).create();
        // The service is created, and its LocalBinder hands back the instance directly, as a
        // client in the same process would get it.
        NetworkListenService service = ((NetworkListenService.LocalBinder) controller.get().onBind(null)).getService();
        // TestRunner's part once bound
        service.registerScanReceiver();
        // Registration comes before the scans and broadcasts below, which the service reacts to.
        service.startScan();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast delivery is queued on the main looper; idling it runs the receivers before the
        // assertions.
        ShadowLooper.idleMainLooper();
        assertEquals("LivingRoom", TestResultInstance.getInstance().getWifiName());
        assertEquals("联通", TestResultInstance.getInstance().getCollectorResults().getIsp());

        // Both access points are on 5180 MHz, and one is the connected BSSID, so only the
        // neighbour counts: the same-frequency figure is 1.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("LivingRoom", "0a:1b:2c:ee:ff:01", "[ESS]", -50, 5180),
                ShadowScanResult.newInstance("Next door", "0a:1b:2c:ee:ff:02", "[ESS]", -72, 5180)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(1, WifiInfoManager.getInstance().getWifiResult().getSameFreq());

        // the network goes: the engine marks the disconnection and forgets the Wi-Fi
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(TestResultInstance.getInstance().isNetworkDisconnection());
        assertNull(WifiInfoManager.getInstance().getWifiResult());
        // The scan is stopped before the controller destroys the service.
        service.stopScan();
        controller.destroy();
    }

    @Test
    public void speedTestServiceAnswersItsMessengerWithSamplesAndTheResult() throws InterruptedException {
        // what the service's starters do before they start it
        HmTestManager.getInstance().init(app, 3);
        List<Message> answers = new CopyOnWriteArrayList<>();
        // Message.obtain(m) copies each answer, because the looper recycles the delivered Message
        // once handleMessage returns.
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), m -> answers.add(Message.obtain(m))));
        // The Messenger travels in the start intent under the key the service reads its reply
        // target from.
        Intent start = new Intent(app, SpeedTestService.class).putExtra("com.huawei.hwbest.ftptest.KEY_MESSAGER", messenger);
        // startCommand(0, 1) starts the service with no flags and start id 1.
        ServiceController<SpeedTestService> service = Robolectric.buildService(SpeedTestService.class, start).create()
                .startCommand(0, 1);

        // Up to 60 seconds are allowed for a full run to post OP_FINISH; the samples checked next
        // must have come before it.
        assertTrue(await(() -> answers.stream().anyMatch(m -> m.what == SpeedTestConst.OP_FINISH), 60));
        assertTrue(answers.stream().anyMatch(m -> m.what == SpeedTestConst.OP_SAMPLE
                && m.getData().getDouble(SpeedTestConst.KEY_SPEED) > 0));
        // The last answer is taken as the finish message, and its state must be the SUCCESS
        // ordinal.
        Message finish = answers.get(answers.size() - 1);
        assertEquals(SpeedTestResultType.SUCCESS.ordinal(), finish.getData().getInt(SpeedTestConst.KEY_STATE_FINISH));
        SpeedResultInfo result = (SpeedResultInfo) finish.getData().getSerializable(SpeedTestConst.KEY_RESULTS);
        assertTrue(result.getAvgDownSpeed() > 0 && result.getAvgUpSpeed() > 0);
        service.destroy();
    }

    @Test
    public void gameServiceShowsItsButtonAndPingsTheGameHostWhileCapturing() {
        // the game TestRunner.startGame chose, as NetworkServer.initVpn stores it
        NetworkServer.intoPackageName(app, "packageName", "com.tencent.tmgp.sgame");
        ServiceController<GameService> game = Robolectric.buildService(GameService.class).create().startCommand(0, 1);
        // The shadow of the service's window manager records every view the service adds as an
        // overlay.
        ShadowWindowManagerImpl windows = Shadow.extract(game.get().getSystemService(Context.WINDOW_SERVICE));
        // get() throws if no added view carries rl_start, which fails the case when the button was
        // never shown.
        View button = windows.getViews().stream().filter(v -> v.getId() == R.id.rl_start).findFirst().get();

        // The first click starts the capture, and the second click further down stops it.
        button.performClick();
        // the first ping 5 s after the start, against the stand-in's host
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // the ping runs on its own thread: wait until that thread has done it
        ShadowLooper.getAllLoopers().stream().filter(l -> l.getThread().getName().equals("NetworkServerPing"))
                .forEach(l -> shadowOf(l).idle());
        // With 6 s of looper time idled, the timer shows 00:05.
        assertEquals("00:05", ((TextView) button.findViewById(R.id.tv_time)).getText().toString());
        button.performClick();
        // the measured delay, not the 50 ms that stands when no ping answered
        double delay = TestManager.getInstance().getLastGameVpn().getNetworkDelay();
        // The delay is put in the failure message, so a failing run shows the value it measured.
        assertTrue(String.valueOf(delay), delay < 50);

        game.destroy();
        // Destroying the service removes every view it added.
        assertTrue(windows.getViews().isEmpty());
    }

    @Test
    public void theGamePingsCommandRunnerReadsAnOutputLargerThanThePipe() {
        // about 110 kB on stdout, more than the pipe holds before the child waits for its reader;
        // a child left waiting is ended after 10 s with its output cut short
        assertTrue(new CommandRunner().runCommandUseJava("timeout 10 seq 20000").endsWith("\n19999\n20000\n"));
    }

    @Test
    public void gameDataGoesUpZippedAndAMissingCaptureIsReported() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        // Heard turns each callback into a string in arrival order, so the cases can check both
        // the events and their sequence.
        GameManager.getInstance().setUp(new Heard(heard));
        File capture = new File(android.os.Environment.getDataDirectory(), "bestgame/network");
        // mkdirs returns false when the folder already exists, which isDirectory accepts.
        assertTrue(capture.mkdirs() || capture.isDirectory());
        // One capture file with a single entry gives the upload something to send.
        Files.write(new File(capture, "VPNInfo.json").toPath(), "[{\"networkDelay\":12.5}]".getBytes());

        GameManager.getInstance().uploadGameData();
        assertTrue(await(() -> heard.contains("uploaded"), 20));
        // The start report has to come before any other event.
        assertEquals("start", heard.get(0));
        // the folder went up and is gone: the next upload has nothing to send
        GameManager.getInstance().uploadGameData();
        // Checked without waiting, so the missing-data report must arrive during the second call
        // itself.
        assertEquals("missing", heard.get(heard.size() - 1));
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void locationServiceStoresTheFixInTheCollectorResults() {
        // The permission is granted before the service starts, since it reads the location as it
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        // The fix is the GPS provider's last known location, which the service can read without
        // waiting for an update.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        BaiduLocationService service = Robolectric.buildService(BaiduLocationService.class).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        // in the foreground on a channel of the app's, which Android 8 and later require
        String channel = shadowOf(service).getLastForegroundNotification().getChannelId();
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(channel));
        LocationBean location = TestResultInstance.getInstance().getCollectorResults().getLocation();
        // Latitude and longitude are stored as strings in the fix's plain decimal form.
        assertEquals("31.2304", location.getLat());
        assertEquals("121.4737", location.getLon());
        assertEquals("上海市", location.getCity());
    }

    @Test
    public void widgetsDrawTheStoredStateAndATapFlipsIt() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes synchronously, so the widget created next draws the enabled state.
        prefs.edit().putBoolean("enabled", true).commit();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // createWidget creates the provider and runs its update, which returns the widget id and a
        // view to inspect.
        int main = shadowOf(widgets).createWidget(WidgetMain.class, R.layout.widgetmain);
        ImageView icon = shadowOf(widgets).getViewFor(main).findViewById(R.id.ivEnabled);
        assertEquals(R.drawable.ic_security_color_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Because the widget was enabled, its tap sends OFF, and the stored flag turns false.
        assertEquals("eu.fenrozo.netguard.OFF", tap(icon));
        assertFalse(prefs.getBoolean("enabled", true));
        // The view is fetched again, because the tap redraws the widget.
        icon = shadowOf(widgets).getViewFor(main).findViewById(R.id.ivEnabled);
        assertEquals(R.drawable.ic_security_white_24dp_60, shadowOf(icon.getDrawable()).getCreatedFromResId());

        int lockdown = shadowOf(widgets).createWidget(WidgetLockdown.class, R.layout.widgetlockdown);
        icon = shadowOf(widgets).getViewFor(lockdown).findViewById(R.id.ivEnabled);
        assertEquals(R.drawable.ic_exp_arrow, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // lockdown is unset, so the first tap asks for LOCKDOWN_ON and the flag becomes true.
        assertEquals("eu.fenrozo.netguard.LOCKDOWN_ON", tap(icon));
        assertTrue(prefs.getBoolean("lockdown", false));
        // its icon is the same in both states: the redrawn widget's next tap asks for the opposite
        assertEquals("eu.fenrozo.netguard.LOCKDOWN_OFF",
                tap(shadowOf(widgets).getViewFor(lockdown).findViewById(R.id.ivEnabled)));
        assertFalse(prefs.getBoolean("lockdown", true));
    }

    /**
     * Taps the icon and lets the app take the broadcast: the action it sent, whose PendingIntent Android 12+ takes
     * only immutable.
     */
    private String tap(ImageView icon) {
        icon.performClick();
        ShadowLooper.idleMainLooper();
        // Every broadcast sent so far is recorded; the tap's broadcast is the last one.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertFalse(sent.isEmpty());
        // With FLAG_NO_CREATE, getBroadcast returns only a PendingIntent that already exists for
        // this intent, and null otherwise, so the non-null check proves the widget registered one.
        PendingIntent pending = PendingIntent.getBroadcast(app, 0, sent.get(sent.size() - 1),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertNotNull(pending);
        assertTrue(shadowOf(pending).isImmutable());
        return sent.get(sent.size() - 1).getAction();
    }

    /**
     * Collects GameManager progress callbacks into a shared list as short tags, one per event, in
     * the order they arrive.
     */
    private static final class Heard implements GameManager.OnProgressListener {
        private final List<String> heard;

        Heard(List<String> heard) {
            this.heard = heard;
        }

        @Override
        public void onProgress(int progress) {
            heard.add("progress " + progress);
        }

        @Override
        public void onFailed(String errorMsg) {
            heard.add("failed " + errorMsg);
        }

        @Override
        public void onMissData() {
            heard.add("missing");
        }

        @Override
        public void onUploadStart() {
            heard.add("start");
        }

        @Override
        public void onUploadSuccess() {
            heard.add("uploaded");
        }

        @Override
        public void onSuccess(com.huawei.hwbest.entity.result.GameProResp.Data.Result result) {
            heard.add("result");
        }
    }
}
