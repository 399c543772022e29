/*
 * Runs a web page loading test and shows its metrics. Whether mWebTestManager is null decides
 * whether the start button starts a test or cancels one. Starting creates a WebTestManager and
 * runs it through the shared TestRunner. mWebTestListener writes progress and per-page values
 * while the test runs, and on finish averages all results and shows the WEB grade. stopTest is the
 * common teardown for cancel, finish and failure.
 */
package cn.veltanix.netmaster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.utils.SystemStateUtils;

import com.huawei.hwbest.analyze.experience.ExperIndexType;
import com.huawei.hwbest.analyze.experience.ExperParams;
import com.huawei.hwbest.entity.webtest.WebTestResult;
import com.huawei.hwbest.manager.TestManager;
import com.huawei.hwbest.manager.TestRunner;
import com.huawei.hwbest.manager.WebTestManager;
import com.huawei.hwbest.ui.view.WebTestView;

import java.util.List;
import java.util.Locale;

/**
 * 网页测试工具
 */
public class ToolsWebTestActivity extends BaseActivity implements View.OnClickListener{

    private static final String LOG_TAG = "ToolsWebTestActivity";

    WebTestView mWebTestView;
    View wifiPanel;
    TextView wifiNameTV;
    TextView responseTimeTV;
    TextView loadDurationTV;
    TextView mosTV;
    TextView downSpeedTV;
    TextView progressTV;
    ProgressBar progressBar;
    TextView startBtn;
    TextView label1;
    TextView label2;
    TextView label3;
    TextView label4;
    TextView resultLabel;

    /**
     * Non-null only while a test runs; onClick uses it to choose between starting and cancelling,
     * and stopTest resets it to null.
     */
    WebTestManager mWebTestManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_test);
        initView();
    }

    private void initView() {

        //设置子页面标题
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.title_web_test));
        //左上角返回键
        ImageButton leftButton = (ImageButton) findViewById(R.id.iv_left);
        leftButton.setOnClickListener(this);
        //显示返回键
        leftButton.setVisibility(View.VISIBLE);

        mWebTestView = (WebTestView) findViewById(R.id.web_test_view);
        wifiPanel = findViewById(R.id.wifi_panel);
        wifiNameTV = (TextView) findViewById(R.id.wifi_name);
        label1 = (TextView) findViewById(R.id.label1);
        label2 = (TextView) findViewById(R.id.label2);
        label3 = (TextView) findViewById(R.id.label3);
        label4 = (TextView) findViewById(R.id.label4);
        resultLabel = (TextView) findViewById(R.id.result_label);
        responseTimeTV = (TextView) findViewById(R.id.response_time_tv);
        loadDurationTV = (TextView) findViewById(R.id.load_duration_tv);
        downSpeedTV = (TextView) findViewById(R.id.down_speed_tv);
        mosTV = (TextView) findViewById(R.id.mos_tv);
        progressTV = (TextView) findViewById(R.id.progress_value_tv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        startBtn = (TextView) findViewById(R.id.btn_start);
        startBtn.setOnClickListener(this);

        if(SystemStateUtils.isUseMobileTraffic()) {
            wifiPanel.setVisibility(View.GONE);
        }else{
            wifiPanel.setVisibility(View.VISIBLE);
            wifiNameTV.setText(SystemStateUtils.getWifiSSID());
        }

        progressTV.setText("未开始");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If a test is still running, cancels and finishes the shared TestRunner job, then drops
        // the manager.
        if(mWebTestManager != null) {
            TestRunner.getInstance().cancel();
            TestRunner.getInstance().finishOne();
            mWebTestManager = null;
        }
    }

    /**
     * true gives the idle look (retest text, test styling); false gives the running look (cancel
     * text, result styling).
     */
    void changeStartButtonStatus(boolean b){
        if(b) {
            startBtn.setText("重新测试");
            startBtn.setBackgroundResource(R.drawable.sl_btn_test);
            startBtn.setTextColor(getColor(R.color.text_normal));
        }else{
            startBtn.setText("取消测试");
            startBtn.setBackgroundResource(R.drawable.sl_btn_result);
            startBtn.setTextColor(getColor(R.color.color_btn_result));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            this.finish();
        }

        if(v.getId() == R.id.btn_start){
            // Starting blanks the fourth caption and the MOS value, because MOS is only filled in
            // on finish. The other three values reset to "-".
            if (mWebTestManager == null) {
                mWebTestManager = new WebTestManager(this, mWebTestView, mWebTestListener);
                mWebTestManager.testRunnerStartWeb();
                changeStartButtonStatus(false);
                label1.setText("响应时间");
                label2.setText("完全加载时间");
                label3.setText("下载速率");
                label4.setText("");
                resultLabel.setText("");
                responseTimeTV.setText("-");
                downSpeedTV.setText("-");
                loadDurationTV.setText("-");
                mosTV.setText("");
                progressTV.setText("准备中");
            }else{
                //停止测试
                stopTest();
                // stopTest does not touch progressTV, so the cancelled status is set here.
                progressTV.setText("已取消");
            }
        }
    }

    /**
     * Calls cancel on mWebTestManager directly, so it expects a running test. It is reached only
     * from the cancel branch of onClick and from the finish and failure callbacks.
     */
    void stopTest(){
        changeStartButtonStatus(true);

        mWebTestManager.cancel();
        TestRunner.getInstance().cancel();
        TestRunner.getInstance().finishOne();
        mWebTestManager = null;
    }

    /**
     * The interim callbacks add units to the manager's strings: "Mbps" for speed and "s" for
     * response and load time. The tested URL is ignored.
     */
    WebTestManager.WebTestListener mWebTestListener = new WebTestManager.WebTestListener() {
        @Override
        public void onProgress(int i) {
            progressTV.setText(i + "%");
            progressBar.setProgress(i);
        }

        @Override
        public void webTestUrl(String s) {
        }

        @Override
        public void webDownload(String s) {
            downSpeedTV.setText(s + "Mbps");
        }

        @Override
        public void responseTime(String s) {
            responseTimeTV.setText(s + "s");
        }

        @Override
        public void loadDuration(String s) {
            loadDurationTV.setText(s + "s");
        }

        @Override
        public void failed(String s) {
            progressTV.setText("测试失败");
            stopTest();
            Toast.makeText(ToolsWebTestActivity.this, s, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void webTestFinish(List<WebTestResult> list) {
            progressTV.setText("已完成");
            // The grades are fetched before stopTest restores the button and clears the manager.
            List<ExperParams> paramsList = TestManager.getInstance().upload(ToolsWebTestActivity.this)
                    .getSingleExperLevels();

            stopTest();//先关闭

            label1.setText("平均响应时间");
            label2.setText("平均加载时间");
            label3.setText("平均下载速率");
            label4.setText("MOS值");

            // The sums are longs and are divided by the run count with truncation, then shown
            // divided by 1000 with two decimals. For example, response times of 1234 and 1567
            // average to 1400, which shows as "1.40s". Download speed gets the same divide by 1000
            // with a Mbps suffix. MOS is a float average, and Locale.US keeps the dot separator.
            long responseTime = 0;
            long downSpeed = 0;
            float mos = 0f;
            long loadDuration = 0;
            for(WebTestResult r : list){
                responseTime += r.getResponseTime();
                loadDuration += r.getLoadingTime();
                downSpeed += r.getDownSpeed();
                mos += r.getMos();
            }
            responseTime /= list.size();
            loadDuration /= list.size();
            downSpeed /= list.size();
            mos /= list.size();

            responseTimeTV.setText(String.format(Locale.US,"%.2fs", responseTime / 1000f));
            loadDurationTV.setText(String.format(Locale.US,"%.2fs", loadDuration / 1000f));
            downSpeedTV.setText(String.format(Locale.US,"%.2fMbps", downSpeed / 1000f));
            mosTV.setText(String.format(Locale.US,"%.2f", mos));

            // Only WEB entries set the verdict. Grades 1 to 4 map to poor, fair, good and
            // excellent, and any other grade falls to the default text. If several WEB entries
            // match, the last one wins, and if none match, the label stays empty.
            for(ExperParams params : paramsList){
                if(params.getType().equals(ExperIndexType.WEB)){
                    switch (params.getGrade()) {
                        case 1:
                            resultLabel.setText("测试结果: 差");
                            break;
                        case 2:
                            resultLabel.setText("测试结果: 中");
                            break;
                        case 3:
                            resultLabel.setText("测试结果: 良");
                            break;
                        case 4:
                            resultLabel.setText("测试结果: 优");
                            break;
                        default:
                            resultLabel.setText("测试结果: 劣");
                            break;
                    }
                }
            }
        }
    };
}
