/*
 * Drives GlobalApp from a first start to the init behind consent, then waits for its background
 * loads. Before the privacy flag is stored, no speed-test service exists. initWithPermission
 * builds the service on its first call and keeps the same object on the second. The test then
 * waits for the host loader, the TestManager lists and APIUtils.HOST_IP to be filled from the
 * server at StandIn.url().
 */
package cn.veltanix.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.veltanix.netmaster.job.speedtest.GetSpeedTestHostsHandler;
import cn.veltanix.netmaster.manager.TestManager;
import cn.veltanix.netmaster.testing.AppStart;
import cn.veltanix.netmaster.testing.StandIn;
import cn.veltanix.netmaster.utils.APIUtils;

import com.huawei.hms.petalspeed.speedtest.SpeedTestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/** The app's start: the init behind the consent, the lists and the host loader from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GlobalAppTest {

    @Test
    public void startAfterConsentRunsTheInitOnceAndLoadsFromTheServer() throws InterruptedException {
        GlobalApp app = AppStart.withStandIn();
        // a first start stops at the privacy page: nothing behind the consent runs
        assertNull(app.getHuaweiSpeedTestService());

        // Writes the same preference file and key that the privacy page writes on agreement;
        // apply() updates the in-memory preferences at once, so the next call already sees the
        // flag.
        app.getSharedPreferences("SP_AppInfo", Context.MODE_PRIVATE).edit().putBoolean("privacy_asked", true).apply();
        app.initWithPermission();
        SpeedTestService service = app.getHuaweiSpeedTestService();
        assertNotNull(service);
        // assertSame compares identity, so a second init that built a fresh service would fail
        // here.
        app.initWithPermission();
        assertSame(service, app.getHuaweiSpeedTestService());

        GetSpeedTestHostsHandler hosts = GetSpeedTestHostsHandler.get();
        TestManager lists = TestManager.getInstance();
        // Polls at most 400 times. Each pass sleeps 50 ms for worker threads and advances the
        // paused main looper 50 ms for posted callbacks, which caps the wait at about 20 s. It
        // stops early once all four conditions hold, and the asserts below name whichever did not.
        for (int i = 0; i < 400 && !(hosts.isFinished() && !lists.needQueryVideo() && !lists.needQueryWeb()
                && APIUtils.HOST_IP != null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertFalse(lists.needQueryVideo());
        assertTrue(lists.getItems().get(0).getUrl().startsWith(StandIn.url()));
        assertEquals("127.0.0.1", APIUtils.HOST_IP);
        assertTrue(hosts.isFinished());
        assertEquals("127.0.0.1", hosts.getIp());
        // The server's host answer is expected to give exactly three keys.
        assertEquals(3, hosts.getMapKey().size());
    }
}
