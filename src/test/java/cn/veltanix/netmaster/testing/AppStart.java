package cn.veltanix.netmaster.testing;

import cn.veltanix.netmaster.activity.GlobalApp;
import cn.veltanix.netmaster.job.speedtest.GetSpeedTestHostsHandler;
import cn.veltanix.netmaster.job.speedtest.data.SpeedTestStaticServerRepo;

import org.robolectric.RuntimeEnvironment;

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

    /** The app started against the stand-in server, its host loader begun afresh. */
    public static GlobalApp withStandIn() {
        pointAt(StandIn.url());
        GetSpeedTestHostsHandler.clear();
        return (GlobalApp) RuntimeEnvironment.getApplication();
    }
}
