/*
 * Runs a Wi-Fi roaming test screen. The start button creates a WifiAroundManager with the listener
 * below and starts it, and a second press cancels the run. The manager's callbacks drive the UI:
 * countdown ticks become a percentage on the progress bar, UdpInfo batches feed the line chart,
 * and success or failure ends the run and shows either the results or a failure label. A non-null
 * mWifiAroundManager is what marks a test as running, and stopTest clears it together with the
 * countdown baseline.
 */
package cn.veltanix.netmaster.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.utils.SystemStateUtils;

import com.github.mikephil.charting.charts.LineChart;
import com.huawei.hwbest.entity.wifi.UdpInfo;
import com.huawei.hwbest.entity.wifi.WifiAroundBean;
import com.huawei.hwbest.manager.BaseWifiAroundManager;
import com.huawei.hwbest.manager.WifiAroundManager;
import com.huawei.hwbest.ui.controller.MainChartConfig;

import java.util.ArrayList;
import java.util.List;

public class ToolsWifiAroundActivity extends BaseActivity implements View.OnClickListener{
    private static final String LOG_TAG = "ToolsWifiAroundActivity";
    /**
     * Non-null exactly while a test is running; onClick, onDestroy and the success, failure and
     * countdown callbacks all branch on it, and stopTest sets it back to null.
     */
    WifiAroundManager mWifiAroundManager;
    /**
     * Countdown span used as the progress denominator; 0 means no tick has been seen yet in the
     * current run, and stopTest resets it so the next run recalibrates from its own first tick.
     */
    int firstCountDown = 0;
    TextView startBtn;
    View introPanel;
    TextView resultLabel;

    View resultPanel;
    TextView switchTimeTV,delayTV, shakeTV,lossRateTV;


    View wifiPanel;
    TextView wifiNameTV;
    TextView progressTV;
    ProgressBar progressBar;

    LineChart mLineChart;
    MainChartConfig mControler;

    /**
     * View changes in the success, failure and countdown callbacks are posted through
     * runOnUiThread rather than made directly in the callback.
     */
    BaseWifiAroundManager.WifiAroundListener mWifiArroundListener = new BaseWifiAroundManager.WifiAroundListener() {
        @Override
        public void onSuccess(final WifiAroundBean wifiAroundBean) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked inside the posted task, so a result that lands after the user
                    // cancelled does nothing instead of calling stopTest, which dereferences the
                    // manager, a second time.
                    if (mWifiAroundManager == null) return;
                    progressTV.setText("已完成");
                    // stopTest resets the button to its restart style and releases the manager
                    // before the outcome is drawn.
                    stopTest();
                    progressBar.setProgress(100);

                    introPanel.setVisibility(View.GONE);
                    resultLabel.setVisibility(View.VISIBLE);
                    // A null bean is the no-roam outcome: only the label changes and the detail
                    // panel stays hidden.
                    if (wifiAroundBean == null) {
                        resultLabel.setText("未发生漫游切换");
                        resultPanel.setVisibility(View.GONE);
                    } else {
                        resultLabel.setText("已完成1次漫游切换");
                        resultPanel.setVisibility(View.VISIBLE);
                        switchTimeTV.setText(wifiAroundBean.getSwitchTime());
                        delayTV.setText(wifiAroundBean.getDelay());
                        shakeTV.setText(wifiAroundBean.getShakeCount()+"次");
                        lossRateTV.setText(wifiAroundBean.getLostRate());

                    }
                }
            });
        }

        @Override
        public void onFailed(String msg) {
            Log.e(LOG_TAG,"onFailed:" + msg);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWifiAroundManager == null) return;
                    stopTest();
                    progressTV.setText("测试失败");
                }
            });
        }

        @Override
        public void onCountDown(final int seconds) {
            // Ticks that arrive after the test was stopped are dropped before they can set a new
            // firstCountDown.
            if (mWifiAroundManager == null) return;
            Log.e(LOG_TAG,"onCountDown : " + seconds);
            // The first tick only calibrates, with no visible update: seconds = 29 sets the span
            // to 30. The +1 keeps the span at least 1 for a non-negative first value, so the
            // division below never divides by zero.
            if(firstCountDown == 0 ) {
                firstCountDown = seconds + 1;
            }else {
                // Integer percentage of elapsed time, computed on the calling thread: with span
                // 30, seconds = 28 gives (30 - 28) * 100 / 30 = 6, and seconds = 0 gives 100.
                final int progress = (firstCountDown - seconds) * 100 / firstCountDown;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressTV.setText(progress+"%");
                        progressBar.setProgress(progress);
                    }
                });
            }
        }

        @Override
        public void onWifiArroundProgress(List<UdpInfo> progress) {
            Log.e(LOG_TAG,"onWifiArroundProgress : " + progress.size());
            // Each progress batch goes straight to the chart controller created in initView.
            mControler.setData(progress);
        }

        // Roam count and cost time are ignored; the result panel is filled from onSuccess alone.
        @Override
        public void onAround(int aroundCount, long costTime) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifiaround_test);
        initView();
    }

    private void initView() {
        TextView tv_time = findViewById(R.id.tv_title);
        tv_time.setText(getResources().getString(R.string.title_room_test));
        ImageButton iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        iv_left.setVisibility(View.VISIBLE);

        wifiPanel = findViewById(R.id.wifi_panel);
        wifiNameTV = findViewById(R.id.wifi_name);

        progressTV = findViewById(R.id.progress_value_tv);
        progressBar = findViewById(R.id.progressBar);

        startBtn = findViewById(R.id.btn_start);
        startBtn.setOnClickListener(this);
        // The Wi-Fi name panel appears only when the device is not on mobile data, and the SSID is
        // read once here without later refreshes.
        if (SystemStateUtils.isUseMobileTraffic()) {
            wifiPanel.setVisibility(View.GONE);
        } else {
            wifiPanel.setVisibility(View.VISIBLE);
            wifiNameTV.setText(SystemStateUtils.getWifiSSID());
        }
        progressTV.setText("未开始");




        mLineChart = findViewById(R.id.chart);

        mLineChart.setGridBackgroundColor(getColor(R.color.tab_bg));
        mLineChart.getXAxis().setTextColor(Color.GRAY);
        mLineChart.getXAxis().setGridColor(Color.GRAY);
        mLineChart.getAxisLeft().setTextColor(Color.GRAY);
        mLineChart.getAxisLeft().setGridColor(Color.GRAY);

        // Seeding the controller with an empty list gives the chart a data set before any test has
        // run.
        mControler = new MainChartConfig(mLineChart,this);
        mControler.setLineColor(getColor(R.color.colorPrimary));
        mControler.setData(new ArrayList<UdpInfo>());

        introPanel = findViewById(R.id.intro_panel);
        resultLabel = findViewById(R.id.result_label);
        resultPanel = findViewById(R.id.result_panel);
        switchTimeTV = findViewById(R.id.switch_time_tv);
        delayTV = findViewById(R.id.delay_tv);
        shakeTV = findViewById(R.id.shake_count_tv);
        lossRateTV = findViewById(R.id.loss_rate_tv);
    }

    @Override
    protected void onDestroy() {
        // Stops a run still in progress when the screen closes; the check is needed because
        // stopTest dereferences the manager.
        if (mWifiAroundManager != null) {
            stopTest();
        }
        super.onDestroy();
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            finish();
        }
        if (v.getId() == R.id.btn_start) {
            // The same button starts a run when idle and cancels it while running. A new manager
            // is built for each run, and the intro panel comes back while earlier results are
            // hidden.
            if (mWifiAroundManager == null) {
                mWifiAroundManager = new WifiAroundManager(this,mWifiArroundListener);
                changeStartButtonStatus(false);
                mWifiAroundManager.startTest();
                introPanel.setVisibility(View.VISIBLE);
                resultLabel.setVisibility(View.GONE);
                resultPanel.setVisibility(View.GONE);
            }else {
                stopTest();
                progressTV.setText("已取消");
            }
        }

    }

    /**
     * true gives the restart style shown when idle; false gives the cancel style shown while a run
     * is active.
     */
    void changeStartButtonStatus(boolean stop) {
        if (stop) {
            startBtn.setText("重新测试");
            startBtn.setBackgroundResource(R.drawable.sl_btn_test);
            startBtn.setTextColor(getColor(R.color.text_normal));
        }else {
            startBtn.setText("取消测试");
            startBtn.setBackgroundResource(R.drawable.sl_btn_result);
            startBtn.setTextColor(getColor(R.color.color_btn_result));
        }
    }

    /**
     * Precondition: mWifiAroundManager is non-null. Clearing it and firstCountDown leaves the
     * screen idle, so the next press starts a fresh run with a fresh countdown baseline.
     */
    void stopTest() {
        changeStartButtonStatus(true);

        mWifiAroundManager.stopTest();
        mWifiAroundManager = null;
        firstCountDown = 0;
    }
}
