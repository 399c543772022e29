package cn.veltanix.netmaster.testing;

import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import cn.veltanix.netmaster.helper.DataHelper;
import cn.veltanix.netmaster.helper.SpeedTestHelper;
import cn.veltanix.netmaster.helper.TrafficHelper;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The app's state for a test: its hosts pointed at the stand-in as the launcher does, consent given. */
public final class AppTest {

    private AppTest() {
    }

    /**
     * Starts the app against the stand-in server (AppStart; the test class loads the application lazily) with
     * consent given: the privacy page agreed to and the start-up permission round done, as on a second start.
     * The engine's process-wide singletons, which hold the last test's database and context, are made anew.
     */
    public static void start() throws ReflectiveOperationException {
        Context app = AppStart.withStandIn();
        app.getSharedPreferences("SP_AppInfo", Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_asked", true).putBoolean("checked_permission", true).commit();
        for (Class<?> type : new Class<?>[] {DataHelper.class, TrafficHelper.class, SpeedTestHelper.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** This month's mobile data used so far, as the traffic table holds it. */
    public static void mobileTrafficUsed(Context app, long megabytes) {
        DataHelper db = DataHelper.getInstance(app);
        ContentValues month = new ContentValues();
        month.put("month", Calendar.getInstance().get(Calendar.YEAR) * 100 + Calendar.getInstance().get(Calendar.MONTH) + 1);
        month.put("wifi", 0);
        month.put("mobile", megabytes * 1024 * 1024);
        month.put("lastrx", 0);
        month.put("lasttx", 0);
        db.openDatabase().insert("t_traffic", null, month);
        db.closeDatabase();
    }

    /** Runs the main looper until the condition holds, at most the given real seconds. */
    public static void idleUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }
}
