package com.huawei.hwbest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.activity.GlobalApp;
import cn.veltanix.netmaster.activity.ToolsVideoTestActivity;
import cn.veltanix.netmaster.activity.ToolsWebTestActivity;
import cn.veltanix.netmaster.activity.ToolsWifiAroundActivity;
import cn.veltanix.netmaster.activity.WifiInfoActivity;
import cn.veltanix.netmaster.job.speedtest.data.SpeedTestStaticServerRepo;
import cn.veltanix.netmaster.testing.StandIn;

import com.github.mikephil.charting.charts.LineChart;
import com.huawei.hwbest.entity.TestResultInstance;
import com.huawei.hwbest.manager.CollectorManager;
import com.huawei.hwbest.manager.TestManager;
import com.huawei.hwbest.manager.TestRunner;
import com.huawei.hwbest.service.NetworkListenService;
import com.huawei.hwbest.setting.SettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The hwbest engine as the app joins it: started by GlobalApp after consent, against the stand-in server, and
 * the four screens that use it, started by intent as the launcher starts them.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HwbestScreensTest {

    private GlobalApp app;

    @Before
    public void startAppAfterConsent() {
        String server = StandIn.url();
        System.setProperty("netmaster.backend", server);
        System.setProperty("petalspeed.server", server);
        System.setProperty("hwbest.backend", server);
        System.setProperty("hwbest.roaming", "127.0.0.1:19999");
        SpeedTestStaticServerRepo.URL_REMOTE_SERVER = server + "/speedtest-servers-static.php";
        SpeedTestStaticServerRepo.URL_CONFIG = server + "/speedtest-config.php";
        app = (GlobalApp) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("SP_AppInfo", Context.MODE_PRIVATE).edit().putBoolean("privacy_asked", true).apply();
        app.initWithPermission();
    }

    /** Runs the main looper in step with real time until the condition holds (at most 20 s). */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    @Test
    public void engineStartsWithTheAppAndItsKeyCheckIsRefused() throws InterruptedException {
        // before the check: the lists, from the stand-in server, names read from their byte strings
        assertTrue(await(HwbestScreensTest::webListIn));
        assertEquals("Latency", TestManager.getInstance().getItems().get(0).getName());
        assertTrue(TestManager.getInstance().getItems().get(0).getUrl().startsWith(StandIn.url()));
        // the check: refused by the server, so no test type is enabled
        assertTrue(await(() -> ShadowLog.getLogsForTag("SpeedProApp").stream()
                .anyMatch(log -> log.msg.equals("key is lose efficacy"))));
        assertFalse(SettingManager.getInstance().isBizEnabled("1video"));
        assertFalse(SettingManager.getInstance().isBizEnabled("2web"));
    }

    private static boolean webListIn() {
        return TestManager.getInstance().getItems().size() == 5;
    }

    @Test
    public void webListGivesWhatItHoldsWhileItLoads() throws InterruptedException {
        // a reload empties the list at once and fills it on a thread; a web test started meanwhile reads it
        TestManager.getInstance().initWebItems(app);
        assertTrue(TestManager.getInstance().getItems().size() <= 5);
        assertTrue(await(HwbestScreensTest::webListIn));
    }

    @Test
    public void collectorCheckHandsTheTestTheLineWithItsBoxId() {
        CollectorManager.getInstance().setNetInfo("电信", "100M", "");
        assertEquals(0, CollectorManager.getInstance().checkCollector());
        assertEquals(TestResultInstance.getInstance().getCollectorResults().getBoxids(),
                TestManager.getInstance().getCollectorResults().getBoxids());
    }

    @Test
    public void videoAndWebScreensRunOnlyTheTestsTheSettingsEnable() throws InterruptedException {
        assertTrue(await(HwbestScreensTest::webListIn));
        // the line's ISP and bandwidth, as the engine's entry for them gives them, so the run passes the
        // engine's collector check
        CollectorManager.getInstance().setNetInfo("电信", "100M", "");
        // the host's part: Android binds the engine's network service when the run asks for it
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkListenService.class),
                Robolectric.buildService(NetworkListenService.class).create().get().onBind(null));
        for (Class<? extends Activity> screenClass : Arrays.asList(ToolsVideoTestActivity.class,
                ToolsWebTestActivity.class)) {
            Activity screen = Robolectric.buildActivity(screenClass, new Intent(app, screenClass)).setup().get();
            screen.findViewById(R.id.btn_start).performClick();
            assertEquals("准备中", text(screen, R.id.progress_value_tv));
            shadowOf(Looper.getMainLooper()).idle();
            // the run has ended without a test: the refused key check enabled no test type, so the runner
            // dropped the screen's test; the screen stays as it was at the start
            assertFalse(TestRunner.getInstance().isRunning());
            assertEquals("准备中", text(screen, R.id.progress_value_tv));
            assertEquals("取消测试", text(screen, R.id.btn_start));
            screen.findViewById(R.id.btn_start).performClick();
            assertEquals("已取消", text(screen, R.id.progress_value_tv));
            assertEquals("重新测试", text(screen, R.id.btn_start));
        }
    }

    private static int chartPoints(LineChart chart) {
        int points = 0;
        for (int i = 0; i < chart.getData().getDataSetCount(); i++) {
            points += chart.getData().getDataSetByIndex(i).getEntryCount();
        }
        return points;
    }

    /** The device on HomeNet's first access point, the gateway at 127.0.0.1. */
    private WifiManager joinHomeNet() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(connection("0a:1b:2c:cc:dd:01"));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
        return wifi;
    }

    @Test
    public void roamingScreenRunsAgainstThePeerOnceTheLineIsKnown() throws Exception {
        WifiManager wifi = joinHomeNet();
        ToolsWifiAroundActivity screen = Robolectric.buildActivity(ToolsWifiAroundActivity.class,
                new Intent(app, ToolsWifiAroundActivity.class)).setup().get();
        LineChart chart = screen.findViewById(R.id.chart);

        // the engine's collector check stops the test before it sends anything: the engine knows no ISP for
        // the line, and it has no Wi-Fi name to look one up by
        screen.findViewById(R.id.btn_start).performClick();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, chartPoints(chart));
        screen.findViewById(R.id.btn_start).performClick();
        assertEquals("已取消", text(screen, R.id.progress_value_tv));

        // with the line's ISP and bandwidth entered, the probes and the data come back from the stand-in's
        // peer and the delay chart fills
        CollectorManager.getInstance().setNetInfo("电信", "100M", "");
        screen.findViewById(R.id.btn_start).performClick();
        assertTrue(await(() -> chartPoints(chart) > 50));
        // the phone moves to another access point: the test ends 3 s later with the roam's figures
        shadowOf(wifi).setConnectionInfo(connection("0a:1b:2c:cc:dd:02"));
        assertTrue(await(() -> "已完成1次漫游切换".equals(text(screen, R.id.result_label))));
        assertEquals("已完成", text(screen, R.id.progress_value_tv));
        assertFalse("--".equals(text(screen, R.id.switch_time_tv)));
        assertTrue(text(screen, R.id.loss_rate_tv).endsWith("%"));
    }

    @Test
    public void roamingScreenEndsAsFailedWhenThePeerIsFull() throws Exception {
        // a peer that echoes the probes and, full, answers the start with "max"
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                byte[] buffer = new byte[100];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    while (true) {
                        packet.setData(buffer);
                        peer.receive(packet);
                        if ("start".equals(new String(buffer, 0, packet.getLength()))) {
                            packet.setData("max".getBytes());
                        }
                        peer.send(packet);
                    }
                } catch (IOException closed) {
                    // the case is over
                }
            }).start();
            System.setProperty("hwbest.roaming", "127.0.0.1:" + peer.getLocalPort());
            joinHomeNet();
            CollectorManager.getInstance().setNetInfo("电信", "100M", "");
            ToolsWifiAroundActivity screen = Robolectric.buildActivity(ToolsWifiAroundActivity.class,
                    new Intent(app, ToolsWifiAroundActivity.class)).setup().get();
            screen.findViewById(R.id.btn_start).performClick();
            assertTrue(await(() -> "测试失败".equals(text(screen, R.id.progress_value_tv))));
            // the engine's result without a roam follows the refusal and changes nothing
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("测试失败", text(screen, R.id.progress_value_tv));
            assertEquals("重新测试", text(screen, R.id.btn_start));
        }
    }

    private static WifiInfo connection(String bssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setRssi(-55);
        shadowOf(info).setLinkSpeed(433);
        shadowOf(info).setFrequency(5180);
        shadowOf(info).setMacAddress("02:00:00:12:34:56");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        return info;
    }

    private static ScanResult scan(String ssid, String bssid, int level, int freq, int width) {
        ScanResult result = ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK-CCMP][ESS]", level, freq);
        result.channelWidth = width;
        return result;
    }

    @Test
    public void wifiInfoScreenShowsTheConnectedWifiAndRefreshes() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(connection("0a:1b:2c:aa:bb:01"));
        shadowOf(wifi).setScanResults(Arrays.asList(
                scan("HomeNet", "0a:1b:2c:aa:bb:01", -55, 5180, ScanResult.CHANNEL_WIDTH_80MHZ),
                scan("Neighbour", "0a:1b:2c:aa:bb:02", -70, 5180, ScanResult.CHANNEL_WIDTH_20MHZ),
                scan("HomeNet-2.4G", "0a:1b:2c:aa:bb:03", -60, 2437, ScanResult.CHANNEL_WIDTH_20MHZ)));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101A8C0;
        dhcp.dns1 = 0x0808A8C0;
        shadowOf(wifi).setDhcpInfo(dhcp);

        WifiInfoActivity screen = Robolectric.buildActivity(WifiInfoActivity.class,
                new Intent(app, WifiInfoActivity.class)).setup().get();
        assertEquals("HomeNet", text(screen, R.id.wifi_name_value));
        assertEquals("[WPA2-PSK-CCMP][ESS]", text(screen, R.id.wifi_cap_value));
        assertEquals("36", text(screen, R.id.wifi_channel_value));
        assertEquals("80MHz", text(screen, R.id.wifi_channel_width_value));
        assertEquals("433Mbps", text(screen, R.id.wifi_speed_value));
        assertEquals("02:00:00:12:34:56", text(screen, R.id.wifi_address_value));
        assertEquals("192.168.8.8", text(screen, R.id.wifi_dns_value));
        assertEquals("0a:1b:2c:aa:bb:01", text(screen, R.id.wifi_bssid_value));
        assertEquals("-55dBm", text(screen, R.id.wifi_rssi_value));
        assertEquals("192.168.1.23", text(screen, R.id.wifi_ip_value));
        assertEquals("1", text(screen, R.id.wifi_neighbor_value));
        assertEquals("1", text(screen, R.id.wifi_same_value));
        assertEquals("5G", text(screen, R.id.wifi_type_value));
        assertEquals("双频", text(screen, R.id.wifi_device_type_value));

        // a network change and new scan results each redraw the screen from the engine; the maker, which the
        // backend names meanwhile, shows on the first redraw
        assertTrue(await(() -> {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            return "OUI 0A:1B:2C".equals(text(screen, R.id.wifi_manufacturer_value));
        }));
        ((TextView) screen.findViewById(R.id.wifi_manufacturer_value)).setText("");
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OUI 0A:1B:2C", text(screen, R.id.wifi_manufacturer_value));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
