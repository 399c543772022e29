/*
 * Runs a video playback test and shows its metrics. Whether mVideoTestManager is null decides
 * whether the start button starts a test or cancels one. Starting creates the manager and runs it
 * through the shared TestRunner. mVideoTestListener then writes progress and partial values into
 * the text views, and on finish averages all runs and shows the VIDEO grade. Pause and resume are
 * forwarded to the manager, and destroy tears it down.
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
import com.huawei.hwbest.entity.videotest.VideoTestResults;
import com.huawei.hwbest.manager.TestManager;
import com.huawei.hwbest.manager.TestRunner;
import com.huawei.hwbest.manager.VideoTestManager;
import com.huawei.hwbest.ui.view.VideoTestView;

import java.util.List;
import java.util.Locale;

/**
 * 视频测试工具
 */
public class ToolsVideoTestActivity extends BaseActivity implements View.OnClickListener{

    private static final String LOG_TAG = "ToolsVideoTestActivity";

    VideoTestView mVideoTestView;
    View wifiPanel;
    View coverView;
    TextView wifiNameTV;
    TextView bufferTimeTV;
    TextView lagCountTV;
    TextView vMosTV;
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
     * Set only while a test runs; cancel, finish, failure and destroy all reset it to null, so the
     * next start press creates a new manager.
     */
    VideoTestManager mVideoTestManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_test);
        initView();
    }

    private void initView() {
        //设置子页面标题
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.title_video_test));
        //左上角返回键
        ImageButton leftButton = (ImageButton) findViewById(R.id.iv_left);
        leftButton.setOnClickListener(this);
        //显示返回键
        leftButton.setVisibility(View.VISIBLE);

        mVideoTestView = (VideoTestView) findViewById(R.id.video_test_view);
        coverView = findViewById(R.id.video_cover);
        label1 = (TextView) findViewById(R.id.label1);
        label2 = (TextView) findViewById(R.id.label2);
        label3 = (TextView) findViewById(R.id.label3);
        label4 = (TextView) findViewById(R.id.label4);
        resultLabel = (TextView) findViewById(R.id.result_label);
        wifiPanel = findViewById(R.id.wifi_panel);
        wifiNameTV = (TextView) findViewById(R.id.wifi_name);
        bufferTimeTV = (TextView) findViewById(R.id.buffer_time_tv);
        lagCountTV = (TextView) findViewById(R.id.lag_count_tv);
        vMosTV = (TextView) findViewById(R.id.video_mos_tv);
        downSpeedTV = (TextView) findViewById(R.id.down_speed_tv);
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
    protected void onPause() {
        super.onPause();

        if(mVideoTestManager != null) {
            mVideoTestManager.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mVideoTestManager != null) {
            mVideoTestManager.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same teardown as stopTest but without the button update, so a test still running is
        // cancelled along with the screen.
        if(mVideoTestManager != null) {
            mVideoTestManager.cancel();
            TestRunner.getInstance().cancel();
            TestRunner.getInstance().finishOne();
            mVideoTestManager = null;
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
        // The back and start checks are independent ifs, but a view has one id, so only one branch
        // runs.
        if (v.getId() == R.id.iv_left) {
            this.finish();
        }

        if(v.getId() == R.id.btn_start){
            // A press with no manager starts a test: it hides the cover over the video view and
            // resets the captions and values to "-" placeholders. A press with a manager cancels
            // instead.
            if (mVideoTestManager == null) {
                mVideoTestManager = VideoTestManager.create(this, mVideoTestView, mVideoTestListener);
                mVideoTestManager.testRunnerStartVideo();
                changeStartButtonStatus(false);
                coverView.setVisibility(View.GONE);
                label1.setText("首次缓冲时间");
                label2.setText("卡顿次数");
                label3.setText("下载速率");
                label4.setText("vMOS值");
                bufferTimeTV.setText("-");
                downSpeedTV.setText("-");
                lagCountTV.setText("-");
                vMosTV.setText("-");
                progressTV.setText("准备中");
                resultLabel.setText("");
            }else{
                //停止测试
                stopTest();
                // stopTest leaves progressTV alone, so the cancelled status is written here.
                progressTV.setText("已取消");
            }
        }
    }

    /**
     * Common end for cancel, finish and failure: restores the start button, cancels the manager
     * and the shared TestRunner, calls finishOne and clears the manager.
     */
    void stopTest(){
        changeStartButtonStatus(true);

        if(mVideoTestManager != null) {
            mVideoTestManager.cancel();
        }
        TestRunner.getInstance().cancel();
        TestRunner.getInstance().finishOne();
        mVideoTestManager = null;
    }

    /**
     * Source, resolution and cancel events are ignored; the other callbacks write straight into
     * the views.
     */
    VideoTestManager.VideoTestListener mVideoTestListener = new VideoTestManager.VideoTestListener() {
        @Override
        public void videoTestCancel() {

        }

        @Override
        public void videoAveDownspeed(String s) {
            downSpeedTV.setText(s);
        }

        @Override
        public void videoBufferTime(String s) {
            bufferTimeTV.setText(s + "ms");
        }

        @Override
        public void videoMos(String s) {
            vMosTV.setText(s);
        }

        @Override
        public void videoSoucre(String s) {
        }

        @Override
        public void videoResolution(String s) {
        }

        @Override
        public void videoLagCount(String s) {
            lagCountTV.setText(s);
        }

        @Override
        public void updateProgress(int p) {
            // One value drives both the text and the bar; for example, 40 shows "40%".
            progressTV.setText(p + "%");
            progressBar.setProgress(p);
        }

        @Override
        public void videoTestFinish(List<VideoTestResults> list) {
            progressTV.setText("已完成");
            // The grades are fetched before stopTest resets the screen to idle; the averaged
            // results are drawn after that.
            List<ExperParams> paramsList = TestManager.getInstance().upload(ToolsVideoTestActivity.this)
                    .getSingleExperLevels();

            stopTest();//先关闭

            // The third caption now reads as lag rate, so downSpeedTV shows the average buffer
            // rate rather than a speed.
            label1.setText("平均首次缓冲时间");
            label2.setText("平均卡顿次数");
            label3.setText("平均卡顿率");
            label4.setText("vMOS值");

            // Buffer time and lag count are int sums divided as ints, so they truncate: 300 and
            // 451 ms give 375 ms, and lag counts of 1 and 2 give 1. MOS and lag rate are floats
            // and are shown with two decimals in Locale.US, which uses a dot separator.
            int bufferTime = 0;
            int lagCount = 0;
            float mos = 0f;
            float lagRate = 0f;
            for(VideoTestResults r : list){
                bufferTime += r.getInitialBufferTime();
                lagCount += r.getBufferTimes();
                mos += r.getMos();
                lagRate += r.getBufferRate();
            }
            bufferTime = bufferTime / list.size();
            lagCount = lagCount / list.size();
            mos = mos / list.size();
            lagRate = lagRate / list.size();

            bufferTimeTV.setText(bufferTime + "ms");
            lagCountTV.setText(String.valueOf(lagCount));
            vMosTV.setText(String.format(Locale.US,"%.2f", mos));
            downSpeedTV.setText(String.format(Locale.US,"%.2f", lagRate));

            // Only VIDEO entries set the verdict. Grades 1 to 4 map to poor, fair, good and
            // excellent, and any other grade falls to the default text. If several VIDEO entries
            // match, the last one wins. If none match, the label keeps the empty text set at
            // start.
            for(ExperParams params : paramsList){
                if(params.getType().equals(ExperIndexType.VIDEO)){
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

        @Override
        public void failed(String s) {
            // Resets through stopTest so the button offers a retest, then shows the manager's
            // message in a toast.
            progressTV.setText("测试失败");
            stopTest();
            Toast.makeText(ToolsVideoTestActivity.this, s, Toast.LENGTH_SHORT).show();
        }
    };

}
