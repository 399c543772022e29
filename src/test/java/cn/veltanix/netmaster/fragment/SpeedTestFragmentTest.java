/*
 * Runs the speed-test tab inside MainActivity end to end against the backend AppTest.start() sets
 * up. The main test grants location with a fixed GPS fix, waits for SpeedTestHelper's server list,
 * picks a server, runs a test and checks the saved row. It then rebuilds the activity and checks
 * that the last result is shown again. The other tests cover the start refused without a backend
 * or network, and the warnings on mobile data against the traffic limit. open() builds a new
 * MainActivity each time and finds its SpeedTestFragment view.
 */
package cn.veltanix.netmaster.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.activity.GlobalApp;
import cn.veltanix.netmaster.activity.MainActivity;
import cn.veltanix.netmaster.data.SpeedTestResult;
import cn.veltanix.netmaster.helper.SpeedDBHelper;
import cn.veltanix.netmaster.helper.SpeedTestHelper;
import cn.veltanix.netmaster.testing.AppTest;
import cn.veltanix.netmaster.testing.DeviceGeocoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;


/** The speed-test tab as MainActivity shows it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SpeedTestFragmentTest {

    /**
     * Both fields are replaced on each open(), so text() always reads the most recent activity.
     */
    private MainActivity main;
    private View tab;

    @Before
    public void setUp() throws ReflectiveOperationException {
        AppTest.start();
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SpeedTestFragment) {
                tab = fragment.getView();
            }
        }
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * DeviceGeocoder replaces the platform geocoder, so the fix set below resolves to the address
     * checked on the saved row.
     */
    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void aTestOnTheChosenServerShowsItsFiguresAndEndsSavedSentAndShown() throws Exception {
        // the device has a fix, whose place the geocoder names
        Application app = RuntimeEnvironment.getApplication();
        // Permission and last-known GPS location are set before open(), so they are in place when
        // the tab is built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        open();
        SpeedTestHelper helper = SpeedTestHelper.getInstance();
        // Waits, with a limit of 20, until the server list is filled and no fetch is still
        // running.
        AppTest.idleUntil(() -> !helper.getHuaweiSpeedTestServerList().isEmpty() && !helper.isGettingHuaweiServer(), 20);

        // job 2: the list dialog offers the default and each server; the choice is shown and used
        tab.findViewById(R.id.server_select).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        // The dialog lists a default entry before the servers, hence size + 1; item 2 is therefore
        // server index 1, whose name the selector must show after OK.
        assertEquals(helper.getHuaweiSpeedTestServerList().size() + 1, items.getCount());
        String chosen = helper.getHuaweiSpeedTestServerList().get(1).getName();
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(chosen, text(R.id.server_select));

        // The first tap starts a test and sets GlobalApp's testing flag; a second tap during the
        // run only shows the speed_testing toast.
        tab.findViewById(R.id.btn_speed_test).performClick();
        assertTrue(GlobalApp.getInstance().isTesting());
        tab.findViewById(R.id.btn_speed_test).performClick();
        assertEquals(string(R.string.speed_testing), ShadowToast.getTextOfLatestToast());
        // First waits until the download figure shows digits with exactly two decimals, then waits
        // up to 60 for the report button to be enabled at the end of the run.
        AppTest.idleUntil(() -> text(R.id.tv_speed_down_level).matches("\\d+\\.\\d\\d"), 20);
        AppTest.idleUntil(() -> tab.findViewById(R.id.btn_find_report).isEnabled(), 60);

        // Index 0 is taken as the row just saved; it should carry the chosen server's name and the
        // geocoded address.
        SpeedTestResult saved = new SpeedDBHelper().getAllSpeedTestResults().get(0);
        assertEquals(chosen, saved.getDetectServerList());
        assertTrue(saved.getSpeedDown() > 0 && saved.getSpeedUp() > 0);
        assertEquals("中国上海市黄浦区人民大道200号", saved.getLocation());
        // the backend's comparison came back with it
        assertTrue(saved.getAvgArea() > 0 && saved.getAvgIsp() > 0);

        // a new start shows it as the last result, and its report keeps the averages whole
        open();
        // (read back as text, the speed keeps 6 digits)
        assertEquals(saved.getSpeedUp(), Double.parseDouble(text(R.id.tv_speed_up_level)), saved.getSpeedUp() * 1e-5 + 0.01);
        tab.findViewById(R.id.btn_find_report).performClick();
        SpeedTestResult shown = shadowOf(main).getNextStartedActivity().getParcelableExtra("test_results");
        // A delta of 0 means the averages must pass through the report intent unchanged.
        assertEquals(saved.getAvgArea(), shown.getAvgArea(), 0);
        assertEquals(saved.getAvgIsp(), shown.getAvgIsp(), 0);
    }

    @Test
    public void withoutTheBackendOrANetworkATestDoesNotStart() {
        String backend = System.getProperty("netmaster.backend");
        // The backend is pointed at port 9 on loopback, so the server list stays empty; the old
        // value is put back in finally for later tests.
        System.setProperty("netmaster.backend", "http://127.0.0.1:9");
        try {
            open();
            tab.findViewById(R.id.btn_speed_test).performClick();
            assertEquals(string(R.string.sever_list_empty), ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("netmaster.backend", backend);
        }
        ShadowConnectivityManager networks = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
        // No active network, and both mobile and Wi-Fi report DISCONNECTED.
        networks.setActiveNetworkInfo(null);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            networks.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                    false, NetworkInfo.State.DISCONNECTED));
        }
        tab.findViewById(R.id.btn_speed_test).performClick();
        assertEquals(string(R.string.net_unavailable), ShadowToast.getTextOfLatestToast());
        // Neither refusal sets the testing flag.
        assertTrue(!GlobalApp.getInstance().isTesting());
    }

    @Test
    public void onMobileDataTheUsedUpLimitIsWarnedOf() {
        Context app = RuntimeEnvironment.getApplication();
        // 3500 MB used this month
        AppTest.mobileTrafficUsed(app, 3500);
        // With isLimit on and a limit of 3000M, the 3500 MB used is over the limit, so the first
        // dialog should show traffic_out_of_limit.
        app.getSharedPreferences("SP_AppInfo", Context.MODE_PRIVATE).edit()
                .putBoolean("isLimit", true).putString("limitDisply", "3000M").commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is connected LTE mobile, with the matching data network type and
        // READ_PHONE_STATE granted, so the tab can read the connection as mobile data.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        open();

        tab.findViewById(R.id.btn_speed_test).performClick();
        assertEquals(string(R.string.traffic_out_of_limit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // a limit above 2047 MB not yet reached: the plain mobile-data warning
        app.getSharedPreferences("SP_AppInfo", Context.MODE_PRIVATE).edit().putString("limitDisply", "4000M").commit();
        tab.findViewById(R.id.btn_speed_test).performClick();
        assertEquals(string(R.string.mobile_traffic_alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Showing either warning leaves the testing flag off.
        assertTrue(!GlobalApp.getInstance().isTesting());
    }
}
