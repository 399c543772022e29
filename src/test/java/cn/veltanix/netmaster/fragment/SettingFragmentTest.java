/*
 * Exercises the settings tab inside MainActivity: the traffic-limit switch, the limit picker and
 * its typed custom value, the used-traffic figures, the location permission request and the links
 * to the About and privacy pages. setUp records 150 MB of mobile data used this month before the
 * activity is built, then finds the SettingFragment's root view. tap idles the main looper 300 ms
 * after each click. The second test moves TrafficHelper's stored month back by reflection and
 * checks that an update books to the current month.
 */
package cn.veltanix.netmaster.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.activity.AboutActivity;
import cn.veltanix.netmaster.activity.MainActivity;
import cn.veltanix.netmaster.activity.WebActivity;
import cn.veltanix.netmaster.helper.TrafficHelper;
import cn.veltanix.netmaster.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;

/** The settings tab as MainActivity shows it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingFragmentTest {

    private MainActivity main;
    private View tab;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws ReflectiveOperationException {
        AppTest.start();
        Context app = RuntimeEnvironment.getApplication();
        // 150 MB of mobile data used this month
        AppTest.mobileTrafficUsed(app, 150);
        prefs = app.getSharedPreferences("SP_AppInfo", Context.MODE_PRIVATE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loop keeps the last SettingFragment found; if none is attached, tab stays null and
        // every findViewById call fails.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingFragment) {
                tab = fragment.getView();
            }
        }
    }

    private void tap(int id) {
        tab.findViewById(id).performClick();
        // 300 ms of looper time lets work the click posted or delayed run before the checks.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Chooses "自定义" on the picker and enters text in the dialog it opens. */
    private void enterLimit(NumberPicker picker, String text) {
        // The listener is called directly, from the current value to 9, the index the picker uses
        // for the custom entry; that change opens the input dialog read below.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, picker.getValue(), 9);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View view = dialog.getWindow().getDecorView();
        ((EditText) find(view)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if there is none;
     * enterLimit casts the result, so a dialog without an EditText fails there.
     */
    private static View find(View view) {
        if (view instanceof EditText) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theLimitIsSwitchedChosenOrTypedTheUsedTrafficShownAndTheOtherPagesOpened() {
        // The 150 MB from setUp is shown as whole megabytes with an MB suffix.
        assertEquals("150MB", ((TextView) tab.findViewById(R.id.tv_current_limit)).getText().toString());

        // Each tap flips isLimit and the limit row's visibility with it; two taps leave both off.
        tap(R.id.sb_limit);
        assertTrue(prefs.getBoolean("isLimit", false));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ml_traffic_limit).getVisibility());
        tap(R.id.sb_limit);
        assertFalse(prefs.getBoolean("isLimit", true));
        assertEquals(View.GONE, tab.findViewById(R.id.ml_traffic_limit).getVisibility());

        // from the picker: 250M, of which 150 MB used is 60 %
        NumberPicker picker = tab.findViewById(R.id.numberPicker);
        // Between two taps on the limit button the picker moves from 0 to 5. The stored display
        // becomes 250M, and 150 of 250 MB gives 60 on the bar.
        tap(R.id.btn_traffic_up_limit);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 5);
        tap(R.id.btn_traffic_up_limit);
        assertEquals("250M", prefs.getString("limitDisply", ""));
        assertEquals(60, ((ProgressBar) tab.findViewById(R.id.pb_traffic_used)).getProgress());

        // typed: out of range is refused with the code's message, 3000 is taken
        tap(R.id.btn_traffic_up_limit);
        // 6001 lies just above the 6000 given to the max_limit message.
        enterLimit(picker, "6001");
        assertEquals(main.getString(R.string.max_limit, 6000), ShadowToast.getTextOfLatestToast());
        assertEquals("250M", prefs.getString("limitDisply", ""));
        // A typed value is stored with an M suffix and limitLevel 9, the custom index, and the
        // picker is hidden afterwards.
        enterLimit(picker, "3000");
        assertEquals("3000M", prefs.getString("limitDisply", ""));
        assertEquals(9, prefs.getInt("limitLevel", 0));
        assertEquals(View.GONE, picker.getVisibility());

        tap(R.id.btn_grant_location_permission);
        // The activity's shadow records the request: code 2, with ACCESS_FINE_LOCATION as the
        // first permission.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        tap(R.id.rl_arrow);
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(R.id.privacy_row);
        // The privacy row starts WebActivity with the page URL as its url extra, the same intent
        // WebActivityTest builds by hand.
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://app.example/ST_privacy.html", privacy.getStringExtra("url"));
    }

    @Test
    public void aProcessThatRunsIntoANewMonthCountsOnThatMonthsRow() throws ReflectiveOperationException {
        // as if the helper was built last month and the process ran on into this one
        TrafficHelper traffic = TrafficHelper.getInstance();
        // mMonth is private, so reflection writes a value one below the current month code.
        Field month = TrafficHelper.class.getDeclaredField("mMonth");
        month.setAccessible(true);
        month.set(traffic, traffic.getMonth() - 1);
        // the next update books to this month's row
        traffic.updateTrafficFlow(0);
        Calendar now = Calendar.getInstance();
        // Month codes are the year times 100 plus the 1-based month, so March of year Y is
        // Y*100+3; Calendar.MONTH counts from 0, hence the +1.
        assertEquals(now.get(Calendar.YEAR) * 100 + now.get(Calendar.MONTH) + 1, traffic.getMonth());
    }
}
