package cn.veltanix.netmaster.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import cn.veltanix.netmaster.activity.GlobalApp;
import cn.veltanix.netmaster.job.speedtest.GetSpeedTestHostsHandler;
import cn.veltanix.netmaster.job.speedtest.data.SpeedTestStaticServerRepo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

/**
 * Starts the app's Application (GlobalApp, as the manifest names it) with every setting pointing at a
 * server. GlobalApp starts loading at once, so the test class or method needs
 * {@code @LazyApplication(LazyApplication.LazyLoad.ON)} for the settings to come first.
 */
public final class AppStart {

    private AppStart() {
    }

    /** Sets the app's settings to the server, e.g. http://127.0.0.1:8080. */
    public static void pointAt(String server) {
        System.setProperty("netmaster.backend", server);
        System.setProperty("petalspeed.server", server);
        System.setProperty("hwbest.backend", server);
        System.setProperty("hwbest.roaming", "127.0.0.1:19999");
        System.setProperty("hwbest.gamehost", java.net.URI.create(server).getHost());
        SpeedTestStaticServerRepo.URL_REMOTE_SERVER = server + "/speedtest-servers-static.php";
        SpeedTestStaticServerRepo.URL_CONFIG = server + "/speedtest-config.php";
    }

    /** The app started against the stand-in server, its host loader begun afresh, the device on Wi-Fi. */
    public static GlobalApp withStandIn() {
        pointAt(StandIn.url());
        GetSpeedTestHostsHandler.clear();
        GlobalApp app = (GlobalApp) RuntimeEnvironment.getApplication();
        onWifi(app);
        return app;
    }

    /**
     * The device on Wi-Fi with a scan list, as a phone is (Robolectric's default network is a mobile one without
     * a subtype name, and its scan list is null before a scan).
     */
    public static void onWifi(Context app) {
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }
}
