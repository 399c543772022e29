/*
 * Fills the results database through SpeedDBHelper, opens MainActivity and checks the history
 * ListView. Rows are ordered newest datetime first. A result handed to updateResult lands on top
 * with its speed shown to two decimals. Tapping a row starts SpeedTestReportActivity with that
 * row's result as the test_results extra.
 */
package cn.veltanix.netmaster.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.activity.MainActivity;
import cn.veltanix.netmaster.activity.SpeedTestReportActivity;
import cn.veltanix.netmaster.data.SpeedTestResult;
import cn.veltanix.netmaster.helper.SpeedDBHelper;
import cn.veltanix.netmaster.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The history tab as MainActivity shows it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ResultsFragmentTest {

    /**
     * Only id, time, download and access type are set; every other field keeps its default.
     */
    private static SpeedTestResult result(String id, long time, double down) {
        SpeedTestResult result = new SpeedTestResult();
        result.setTestID(id);
        result.setDatetime(time);
        result.setSpeedDown(down);
        result.setAccessType("Wi-Fi");
        return result;
    }

    @Test
    public void listsNewestFirstTakesANewResultOnTopAndOpensARowsReport() throws Exception {
        AppTest.start();
        // Inserted before MainActivity is built, so the tab reads both rows when it first loads.
        new SpeedDBHelper().insertResult(result("older", 1_000, 10.5));
        new SpeedDBHelper().insertResult(result("newer", 2_000, 20.25));
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = host.findViewById(R.id.lv_results);
        assertEquals(2, list.getCount());
        assertEquals("newer", ((SpeedTestResult) list.getItemAtPosition(0)).getTestID());

        // as the speed-test tab hands on a new result
        host.updateResult(result("newest", 3_000, 30.75));
        assertEquals(3, list.getCount());
        TextView down = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_speed_down);
        // The expected text is built with String.format under the default locale rather than
        // written as a literal.
        assertEquals(String.format("%.2f", 30.75), down.getText().toString());

        // After the update the order is newest, newer, older, so position 2 with id 2 is the
        // oldest row.
        list.performItemClick(null, 2, 2);
        Intent report = shadowOf(host).getNextStartedActivity();
        assertEquals(SpeedTestReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("older", ((SpeedTestResult) report.getParcelableExtra("test_results")).getTestID());
    }
}
