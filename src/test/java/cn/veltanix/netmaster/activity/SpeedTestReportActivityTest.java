/*
 * Builds SpeedTestReportActivity from a SpeedTestResult passed as the test_results extra and
 * checks how each figure is formatted. It then opens the share panel, taps WeChat and waits for
 * the success toast. A second test starts the report with no extra and expects the no-data toast
 * and the activity finishing.
 */
package cn.veltanix.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.data.SpeedTestResult;
import cn.veltanix.netmaster.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** The report of one result, with its share panel, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SpeedTestReportActivityTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        AppTest.start();
    }

    @Test
    public void showsTheFiguresAndTheComparisonAndSharesToWeChat() throws Exception {
        SpeedTestResult result = new SpeedTestResult();
        result.setSpeedDown(12.345);
        result.setAvgArea(8.5);
        result.setAvgIsp(10.25);
        result.setRate(60);
        result.setAccessType("Wi-Fi");
        result.setAvgRTT(23.6);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpeedTestReportActivity.class)
                .putExtra("test_results", result);
        SpeedTestReportActivity report = Robolectric.buildActivity(SpeedTestReportActivity.class, intent).setup().get();
        // Speeds show two decimals: 12.345 as 12.35, 8.5 as 8.50 and 10.25 unchanged. The rate
        // gets a percent sign and also appears with the access type in the beyond sentence. RTT
        // 23.6 is shown whole as 24.
        assertEquals("12.35", text(report, R.id.tv_report_myspeed));
        assertEquals("8.50", text(report, R.id.tv_report_areaspeed));
        assertEquals("10.25", text(report, R.id.tv_report_ispspeed));
        assertEquals("60%", text(report, R.id.tv_report_rate_percent));
        assertEquals("击败了全国60%的Wi-Fi用户", text(report, R.id.tv_report_beyond));
        assertEquals("24", text(report, R.id.tv_speed_rtt));

        report.findViewById(R.id.iv_right).performClick();
        // taps closer than 800 ms count as one
        Thread.sleep(900);
        // The share panel is a PopupWindow, so it is found through the application's shadow rather
        // than as a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ib_share_weixin).performClick();
        String succeed = report.getString(R.string.share_succeed);
        // The share outcome arrives asynchronously, so the looper is idled until the share_succeed
        // toast appears, with a limit of 20.
        AppTest.idleUntil(() -> succeed.equals(ShadowToast.getTextOfLatestToast()), 20);
    }

    @Test
    public void withoutAResultItSaysSoAndCloses() {
        SpeedTestReportActivity report = Robolectric.buildActivity(SpeedTestReportActivity.class).setup().get();
        // With no test_results extra there is nothing to render: a toast, then finish.
        assertEquals(report.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
    }

    private static String text(SpeedTestReportActivity report, int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }
}
