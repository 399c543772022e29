/*
 * Runs the speed test screen: a needle-and-arc gauge, readouts for download, upload and latency, a
 * server picker and a report button. A tap on the start button reaches doSpeedTest, which resets
 * the gauge scale, records traffic and location, creates a fresh SpeedTestResult and calls
 * startHuiweiTest. The HMS SpeedTestService then reports download, upload and ping through
 * listeners that update the views and fill that shared result. Upload completion or any error
 * hands the result to an AsyncTask that adds device and network fields off the main thread and
 * uploads it; the success path also saves it to the local database. The SpeedTestJob listener
 * drives the same gauge state (lastDegree, speedDistance, lastAnimator), and initViewLastTest
 * restores the display from the newest stored result.
 */
package cn.veltanix.netmaster.fragment;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.activity.GlobalApp;
import cn.veltanix.netmaster.activity.MainActivity;
import cn.veltanix.netmaster.activity.SpeedTestReportActivity;
import cn.veltanix.netmaster.data.IspInfo;
import cn.veltanix.netmaster.data.ServerInfo;
import cn.veltanix.netmaster.data.SpeedTestResult;
import cn.veltanix.netmaster.data.UploadReturn;
import cn.veltanix.netmaster.helper.SpeedDBHelper;
import cn.veltanix.netmaster.helper.SpeedTestHelper;
import cn.veltanix.netmaster.helper.TrafficHelper;
import cn.veltanix.netmaster.job.SpeedTestJob;
import cn.veltanix.netmaster.job.speedtest.GetSpeedTestHostsHandler;
import cn.veltanix.netmaster.job.speedtest.NameServerHandler;
import cn.veltanix.netmaster.job.speedtest.data.SpeedTestStaticServerRepo;
import cn.veltanix.netmaster.listener.SpeedTestListener;
import cn.veltanix.netmaster.request.SpeedTestRequest;
import cn.veltanix.netmaster.ui.MyToast;
import cn.veltanix.netmaster.ui.ProgressDrawable;
import cn.veltanix.netmaster.utils.ALog;
import cn.veltanix.netmaster.utils.CommonUtils;
import cn.veltanix.netmaster.utils.Location;
import cn.veltanix.netmaster.utils.SystemStateUtils;

import com.huawei.hms.petalspeed.speedtest.SpeedTestServer;
import com.huawei.hms.petalspeed.speedtest.SpeedTestService;
import com.huawei.hms.petalspeed.speedtest.listener.PingCallbackListener;
import com.huawei.hms.petalspeed.speedtest.listener.SpeedTestCallbackV2Listener;
import com.huawei.hms.petalspeed.speedtest.model.SpeedResult;
import com.huawei.hms.petalspeed.speedtest.model.SpeedValueBean;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fragment that owns the gauge, the readouts and the test flow; it also handles clicks for the
 * start, report and server-select views.
 */
public class SpeedTestFragment extends BaseFragment implements View.OnClickListener {

    private static final String LOG_TAG = "SpeedTestFragment";

    public static Fragment getInstance() {
        return new SpeedTestFragment();
    }

    /**
     * Default animation length in milliseconds, used when rotateIndicator is passed -1, so each
     * progress update animates over 200 ms.
     */
    public static final int REFRESH_FREQUENCY = 200;

    private ImageView mSpeedIndicator;//速度指针图片
    private ImageView mSpeedProgress;//速度进度条
    private TextView mDownloadSpeedTV;//下载速度
    private TextView mBoardSpeed;//仪表盘速度显示
    private TextView mUploadSpeedTV;//上传速度
    private TextView mRttTV;//平均延时
    private TextView mNetTypeTV;//检测的网络类型
    private TextView mNetConnectPoint;//连接的WIFI
    private TextView mNetIp;//当前IP
    private TextView speedTestBtn;//开始测速按钮
    private View reportBtn;//查看报告的的按钮
    private TextView serverSelect;//服务器选择菜单

    /**
     * The gauge spans -135 to +135 degrees, a 270 degree sweep; every degree method clamps its
     * result to +135.
     */
    private final float START_DEGREE = -135;
    /**
     * Degree the needle was last animated to; each progress callback animates from here, and reset
     * paths set it back to START_DEGREE.
     */
    private float lastDegree = START_DEGREE;
    private float currentDegree = 0;
    private ProgressDrawable progressDrawable;
    private SpeedTestHelper mHelper;
    private List<ServerInfo> mSelectServerList;
    /**
     * mTrafficBefore below holds this helper's process traffic as read when a test starts, so the
     * test's own data use can be worked out later.
     */
    private TrafficHelper mTrafficHelper = TrafficHelper.getInstance();//流量统计
    private long mTrafficBefore;
    private double mSpeedDown;//下载速度
    private SharedPreferences preferences;//用户设置
    private List<SpeedTestResult.Detail> mResultDetails;//一次完整测速的结果片段
    private SpeedTestResult mFinalTestResult;//当前页面展示的测速基础信息
    Location location = Location.getInstance();

    /**
     * Which stage failed (0 download, 1 upload, 2 ping) and the exception message; both are set on
     * the callback thread and read by HandleFailTask in the background.
     */
    private int testFailType;
    private String testFailExceptionText;

    private View downStreamContainer;

    /**
     * Latest values seen during a run; lastRTT is also what gets written into the result as the
     * average RTT.
     */
    private double lastSpeedDown;
    private double lastSpeedUp;
    private double lastRTT;
    /**
     * Kept so a new rotation can cancel the running one before it starts, which stops two
     * animators from writing the progress drawable at once.
     */
    private ValueAnimator lastAnimator;

    /**
     * Singly linked chain of gauge full-scale values in Mbps: 100 → 300 → 500 → 1000 → null.
     * calcScaledDegree walks forward along it while the speed exceeds the current scale.
     */
    static class SpeedDistance {
        /**
         * Static initializers run in textual order, so each node must be declared after the node
         * it points to; if N1000 came after N500, N500.next would be null.
         */
        static SpeedDistance N1000 = createLast(1000);
        static SpeedDistance N500 = create(500, N1000);
        static SpeedDistance N300 = create(300, N500);
        static SpeedDistance N100 = create(100, N300);
        final int distance;
        final SpeedDistance next;

        SpeedDistance(int distance, SpeedDistance next) {
            this.next = next;
            this.distance = distance;
        }

        static SpeedDistance createLast(int distance) {
            return create(distance, null);
        }

        static SpeedDistance create(int distance, SpeedDistance next) {
            return new SpeedDistance(distance, next);
        }
    }

    /**
     * The listener field is set by its initializer before onCreate runs, so setData can hand a
     * non-null listener to the SpeedTestJob.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same preferences file holds the cached user id and the mobile-traffic limit settings
        // read by checkLimit.
        preferences = getActivity().getSharedPreferences("SP_AppInfo", Context.MODE_PRIVATE);
        setData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speed_test, null);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Binds the views and builds the arc drawable with its font and a starting maximum of 100. It
     * then shows the current network and the last stored result and schedules the arc position fix
     * for after layout.
     */
    private void initView(View view) {
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        String titleText = getResources().getString(R.string.speed_test);
        title.setText(titleText);
        mSpeedIndicator = view.findViewById(R.id.iv_speed_indicator);
        mSpeedProgress = view.findViewById(R.id.iv_progress);
        downStreamContainer = view.findViewById(R.id.downStreamContainer);
        int width = getResources().getDimensionPixelSize(R.dimen.progress_width);
        int height = getResources().getDimensionPixelSize(R.dimen.progress_height);
        progressDrawable = new ProgressDrawable(width, height);
        progressDrawable.setTypeface(ResourcesCompat.getFont(getContext(), R.font.bebas));
        progressDrawable.setMax(100);
        mSpeedProgress.setImageDrawable(progressDrawable);

        // Sets the needle's top-left margin in dp, converted to pixels for this activity's
        // density.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSpeedIndicator.getLayoutParams();
        params.setMargins(CommonUtils.dp2px(110, getActivity()), CommonUtils.dp2px(58, getActivity()), 0, 0);
        mSpeedIndicator.setLayoutParams(params);
        speedTestBtn = view.findViewById(R.id.btn_speed_test);
        speedTestBtn.setOnClickListener(this);
        reportBtn = view.findViewById(R.id.btn_find_report);
        reportBtn.setOnClickListener(this);

        serverSelect = view.findViewById(R.id.server_select);
        serverSelect.setOnClickListener(this);

        mDownloadSpeedTV = view.findViewById(R.id.tv_speed_down_level);
        mBoardSpeed = view.findViewById(R.id.board_speed);
        mUploadSpeedTV = view.findViewById(R.id.tv_speed_up_level);
        mRttTV = view.findViewById(R.id.tv_speed_rtt);
        mNetTypeTV = view.findViewById(R.id.tv_current_net);
        mNetConnectPoint = view.findViewById(R.id.tv_current_connect_point);
        mNetIp = view.findViewById(R.id.tv_current_ip);

        // updateNetworkType and initViewLastTest read the views found above, so they have to run
        // after all the findViewById calls.
        updateNetworkType();
        initViewLastTest();

        calculateProgressViewPosition();
    }

    /**
     * Moves the arc down relative to the download section once that section's position is known
     * after layout.
     */
    private void calculateProgressViewPosition() {
        downStreamContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed on its first call, so the margin is computed once and
                // not on every later layout pass.
                downStreamContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (getContext() != null) {
                    Log.i("ProgressViewPosition", "top " + downStreamContainer.getTop());
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSpeedProgress.getLayoutParams();
                    if (params != null) {
                        // Example: a container top of 300 px gives (300 - 72) / 3 = 76 px of top
                        // margin; a top under 72 gives a negative value, which Math.max turns into
                        // 0.
                        params.topMargin = Math.max(0, (downStreamContainer.getTop() - 72) / 3);
                        mSpeedProgress.setLayoutParams(params);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes the shared helper, which supplies the server lists, and builds the SpeedTestJob wired
     * to mListener; its isStop() guards new tests and the report button.
     */
    private void setData() {
        mHelper = SpeedTestHelper.getInstance();
        mSpeedTestJob = new SpeedTestJob(getActivity(), mListener);
    }

    /**
     * Two-slope mapping: 2.25 degrees per Mbps up to 100, then 0.45 per Mbps. Example: 50 Mbps
     * gives 2.25 * 50 - 135 = -22.5; 200 Mbps gives 225 + 45 - 135 = 135, the end of the dial.
     */
    private float calcDegree(float speed) {
        float degree = 0;
        if (speed <= 100) {
            degree = 2.25f * speed + START_DEGREE;
        } else {
            degree = 2.25f * 100 + (speed - 100) * 0.45f + START_DEGREE;
        }

        if (degree > 135) {
            return 135;
        } else {
            return degree;
        }
    }

    /**
     * Current full-scale value of the gauge. It only moves forward during a run; doSpeedTest and
     * onTestStart reset it to N100.
     */
    private SpeedDistance speedDistance = SpeedDistance.N100;

    /**
     * Linear mapping onto the current scale, which grows as needed. Example: 250 Mbps on N100
     * steps to N300 (250 ≤ 300), giving 250 / 300 * 270 - 135 = 90. 1500 Mbps stops at N1000
     * because next is null, giving 270, which is clamped to 135.
     */
    private float calcScaledDegree(float speed) {
        // step up the scale until the speed fits, up to 1000M
        while (speed > speedDistance.distance && speedDistance.next != null) {
            speedDistance = speedDistance.next;
        }

        float degree = (speed / speedDistance.distance) * 270 + START_DEGREE;
        if (degree > 135) {
            return 135;
        } else {
            return degree;
        }
    }

    /**
     * Turns two degrees into percentages of the 270 degree sweep and animates the arc drawable
     * between them. Example: from -135 to 90 animates 0 to 83, since (225 / 270) * 100 = 83.3 is
     * truncated.
     */
    private void rotateIndicator(float fromDegree, float toDegree, int duration) {
        if (lastAnimator != null) {
            lastAnimator.cancel();
        }
        int fromPercent = (int) (((fromDegree + 135f) / 270f) * 100);
        int toPercent = (int) (((toDegree + 135f) / 270f) * 100);
        lastAnimator = ValueAnimator.ofInt(fromPercent, toPercent);
        lastAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // A duration of -1 selects REFRESH_FREQUENCY; reset paths pass 500 for a slower sweep
        // back.
        if (duration == -1) {
            lastAnimator.setDuration(REFRESH_FREQUENCY);
        } else {
            lastAnimator.setDuration(duration);
        }
        lastAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                progressDrawable.setProgress(value);
            }
        });
        lastAnimator.start();
    }

    /**
     * Entry point for a test; it runs only from the click handler or the traffic alert dialogs.
     */
    public void doSpeedTest() {
        if (!SystemStateUtils.isNetworkAvaliable(getActivity())) {
            MyToast.showLong(R.string.net_unavailable);
            return;
        }

        // Refuses to start while the app-wide testing flag is set or the SpeedTestJob is still
        // running, so only one test runs at a time.
        if (GlobalApp.getInstance().isTesting() || !mSpeedTestJob.isStop()) {
            MyToast.showLong(R.string.speed_testing);
            return;
        }

        // The list is read again here because startHuiweiTest indexes into it with the index
        // chosen in the server dialog; an empty list stops before any state changes.
        mHuaweiServerList = mHelper.getHuaweiSpeedTestServerList();

        if (mHuaweiServerList.size() == 0) {
            MyToast.showLong(R.string.sever_list_empty);
            return;
        }
        // Each test starts the gauge back on the 100 Mbps scale; otherwise it would keep the
        // larger scale reached by the previous run.
        speedDistance = SpeedDistance.N100;

        setViewBeforeTest();
        // Process traffic before the test; setValueToFinalTestResult subtracts it to get what this
        // test used.
        mTrafficBefore = mTrafficHelper.getProcessTraffic();
        location.requestLocation();
        mFinalTestResult = new SpeedTestResult();
        mFinalTestResult.setDatetime(System.currentTimeMillis());

        // The fresh result must exist before this call, because every callback set up inside
        // writes into mFinalTestResult.
        startHuiweiTest();
    }

    /**
     * 0 means the default entry in the server dialog; values from 1 upward map to
     * mHuaweiServerList at index - 1.
     */
    private int selectedServerIndex = 0;
    private List<ServerInfo> serverInfos = new ArrayList<>();
    private List<SpeedTestServer> mHuaweiServerList;

    /**
     * Sets up the download, upload and ping listeners on the shared service, picks a server,
     * records its name and starts the test.
     */
    private void startHuiweiTest() {
        SpeedTestService speedTestService = GlobalApp.getInstance().getHuaweiSpeedTestService();
        // Callbacks are routed through the main-thread executor, which is why the listeners below
        // can update views directly.
        speedTestService.setCallbackExecutor(ContextCompat.getMainExecutor(getActivity()));
        speedTestService.setDownloadCallbackListener(new SpeedTestCallbackV2Listener() {
            @Override
            public void onStart(SpeedTestServer server) {
                Log.e(LOG_TAG, "huawei download onStart");
            }

            @Override
            public void onProcess(SpeedValueBean res) {
                onProcess(0, res.getSpeedValue());
            }

            // Shared by live samples (code 0) and the final average (code -1); code is not read,
            // and both show the value and move the needle on the current scale.
            public void onProcess(int code, double res) {
                mSpeedDown = res;
                lastSpeedDown = res;
                mDownloadSpeedTV.setText(String.format(Locale.ENGLISH, "%.2f", mSpeedDown));
                mBoardSpeed.setText(String.format(Locale.ENGLISH, "%.2f", mSpeedDown));

                currentDegree = calcScaledDegree((float) mSpeedDown);
                // The arc maximum follows the scale that calcScaledDegree may just have enlarged.
                progressDrawable.setMax(speedDistance.distance);
                ALog.d(LOG_TAG, "onSpeedChange: " + mSpeedDown + " degree:" + currentDegree);
                rotateIndicator(lastDegree, currentDegree, -1);
                lastDegree = currentDegree;
            }

            @Override
            public void onComplete(SpeedResult.LoadSpeedResult result) {
                Log.e(LOG_TAG, "huawei download onComplete:" + result.getAvgSpeed());
                // The download average is stored before the readout is updated, so the result
                // holds the library's average and not the last sample.
                mFinalTestResult.setSpeedDown(result.getAvgSpeed());
                onProcess(-1, result.getAvgSpeed());
            }

            @Override
            public void onError(Exception e) {
                Log.e(LOG_TAG, "huawei download onError: " + Log.getStackTraceString(e));
                huaweiTestFailed(0, e);
            }
        });

        // Mirrors the download listener, but upload completion also ends a successful run through
        // huaweiTestComplete.
        speedTestService.setUploadCallBackListener(new SpeedTestCallbackV2Listener() {
            @Override
            public void onStart(SpeedTestServer server) {
                Log.e(LOG_TAG, "huawei upload onStart");
            }

            @Override
            public void onProcess(SpeedValueBean res) {
                onProcess(0, res.getSpeedValue());
            }

            public void onProcess(int code, double res) {
                lastSpeedUp = res;
                mUploadSpeedTV.setText(String.format(Locale.ENGLISH, "%.2f", res));
                mBoardSpeed.setText(String.format(Locale.ENGLISH, "%.2f", res));

                currentDegree = calcScaledDegree((float) res);
                progressDrawable.setMax(speedDistance.distance);
                rotateIndicator(lastDegree, currentDegree, -1);
                lastDegree = currentDegree;
            }

            @Override
            public void onComplete(SpeedResult.LoadSpeedResult result) {
                Log.e(LOG_TAG, "huawei upload onComplete");
                mFinalTestResult.setSpeedUp(result.getAvgSpeed());
                onProcess(-1, result.getAvgSpeed());
                // This is the only place the success path starts, so the result is saved and
                // uploaded only after upload finishes.
                huaweiTestComplete();
            }

            @Override
            public void onError(Exception e) {
                Log.e(LOG_TAG, "huawei upload onError: " + Log.getStackTraceString(e));
                huaweiTestFailed(1, e);
            }
        });

        speedTestService.setPingCallbackListener(new PingCallbackListener() {
            @Override
            public void onComplete(SpeedResult.PingResult result) {
                Log.e(LOG_TAG, "huawei ping onComplete getPingLatency:" + result.getPingLatency() +
                        " getJitterLatency:" + result.getJitterLatency() + " getPckLossPercent:" + result.getPckLossPercent());

                double res = result.getPingLatency();
                // A latency under 1 ms truncates to 0 and is shown as "--" with RTT 0; packet loss
                // is then left unset. Example: 23.8 ms is floored to 23 and shown as "23.00".
                if ((int) res == 0) {
                    lastRTT = 0;
                    mRttTV.setText("--");
                } else {
                    res = Math.floor(res);
                    lastRTT = res;
                    mFinalTestResult.setPacketLoss(String.format(Locale.ENGLISH, "%d%%", (int) result.getPckLossPercent()));
                    mRttTV.setText(String.format(Locale.ENGLISH, "%.2f", res));
                }

                // Runs on both branches, so the result always gets an RTT, with 0 for the "--"
                // case.
                mFinalTestResult.setAvgRTT(lastRTT);
            }

            @Override
            public void onError(Exception e) {
                Log.e(LOG_TAG, "huawei ping onError: " + Log.getStackTraceString(e));
                huaweiTestFailed(2, e);
            }
        });

        SpeedTestServer speedTestServer = null;

        // index 0 of the dialog is the default (best) server
        int serverIndex = selectedServerIndex - 1;
        // The default entry asks the server manager for its best server; if that call throws, the
        // first listed server is used.
        if (serverIndex < 0) {
            try {
                speedTestServer = GlobalApp.getInstance().getHuaweiSpeedTestService().getServerManager().getBestServer();
            } catch (Exception e) {
                speedTestServer = mHuaweiServerList.get(0);
            }
        } else {
            // Example: dialog entry 3 becomes serverIndex 2, the third server in the list.
            speedTestServer = mHuaweiServerList.get(serverIndex);
        }

        // The chosen server's name is stored as the detect-server field before the test starts.
        mFinalTestResult.setDetectServerList(speedTestServer.getName());
        speedTestService.startSpeedTest(speedTestServer);
    }

    /**
     * Puts the needle origin back at the start and moves processing and upload to
     * HandleResultsTask. The testing flag is cleared right away, before that task finishes.
     */
    private void huaweiTestComplete() {
        ALog.d(LOG_TAG, "huaweiTestComplete");

        lastDegree = START_DEGREE;
        new HandleResultsTask().execute();
        mGlobalApp.setTesting(false);
    }

    /**
     * Records which stage failed and why, reports the exception to Bugly, and runs HandleFailTask
     * to send the failure report and restore the display.
     */
    private void huaweiTestFailed(int type, Exception e) {
        ALog.d(LOG_TAG, "huaweiTestFailed");

        testFailType = type;
        testFailExceptionText = e.getMessage();
        CrashReport.postCatchedException(e);
        new HandleFailTask().execute();
        mGlobalApp.setTesting(false);
    }

    /**
     * Joins server names with commas and cuts the trailing one. Example: ["A","B"] builds "A,B,"
     * and returns "A,B"; an empty list gives "", returned unchanged.
     */
    private String parseDectectServerlist() {
        StringBuffer buffer = new StringBuffer();
        for (ServerInfo serverInfo : mSelectServerList) {
            buffer.append(serverInfo.getServerName()).append(",");
        }
        String serverNames = buffer.toString();
        // drop the trailing comma
        return serverNames.contains(",") ? serverNames.substring(0, serverNames.length() - 1) : serverNames;
    }

    /**
     * Failure path: doInBackground fills the result's device fields and sends a failure report off
     * the main thread; onPostExecute then shows a toast, sweeps the needle back and reloads the
     * last stored result.
     */
    class HandleFailTask extends AsyncTask<Void, Double, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            //set value to test result
            setValueToFinalTestResult();
            SpeedTestRequest request = new SpeedTestRequest();
            request.uploadTestFailResultToBUAPP(mFinalTestResult, testFailType, testFailExceptionText);

            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean validResult) {
            super.onPostExecute(validResult);
            MyToast.showLong(R.string.test_fail);
            rotateIndicator(lastDegree, START_DEGREE, 500);
            lastDegree = START_DEGREE;
            // This replaces mFinalTestResult with the newest database row, so the failed run's
            // partial result is no longer what the report button opens.
            initViewLastTest();
        }
    }

    /**
     * Success path, in this order off the main thread: fill device fields, upload the result,
     * merge the server's returned averages and rate, save to the database, update traffic totals,
     * then upload again. The second upload therefore includes the merged values.
     */
    class HandleResultsTask extends AsyncTask<Void, Double, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            //set value to test result
            setValueToFinalTestResult();

            SpeedTestRequest request = new SpeedTestRequest();
            //上传测试结果
            UploadReturn ur = request.uploadTestResult(mFinalTestResult);
            // A null reply leaves area average, ISP average and rate unset, but the result is
            // still saved and uploaded.
            if (ur != null) {
                mFinalTestResult.setAvgArea(ur.mAvgSpeedArea);
                mFinalTestResult.setAvgIsp(ur.mAvgSpeedCn);
                mFinalTestResult.setRate((int) ur.mRatePercent);
            }

            SpeedDBHelper speedDBHelper = new SpeedDBHelper();
            //把测试结果插入数据库
            speedDBHelper.insertResult(mFinalTestResult);
            //更新流量统计
            mTrafficHelper.updateTrafficFlow();
            //上传测试到bua_app
            request.uploadTestResultToBUAPP(mFinalTestResult);
            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the main thread after the background work. It passes the finished result to the
         * hosting MainActivity when the fragment is still attached and re-enables both buttons.
         */
        @Override
        protected void onPostExecute(Boolean validResult) {
            super.onPostExecute(validResult);
            if (getActivity() != null) {
                ((MainActivity) getActivity()).updateResult(mFinalTestResult);
            }
            reportBtn.setEnabled(true);
            speedTestBtn.setEnabled(true);
            speedTestBtn.setText(R.string.do_net_test);
        }
    }

    private SpeedTestJob mSpeedTestJob;
    /**
     * Listener for the older SpeedTestJob path; it drives the same gauge fields as the HMS
     * listeners, so both paths share lastDegree and speedDistance.
     */
    private SpeedTestListener mListener = new SpeedTestListener() {
        @Override
        public void onTestProgressChanged(int progress) {
            ALog.d(LOG_TAG, "onTestProgressChanged: " + progress);
        }

        @Override
        public void onResultChange(int type, double result) {
            // Callbacks can arrive after the fragment is detached or the activity is closing; both
            // cases return before touching views.
            if (getActivity() == null) return;
            if (getActivity().isFinishing()) return;

            // Download and upload samples are applied only after the job reports at least 300 for
            // its start duration, so the first readings after a phase begins are ignored.
            if (type == 1) {
                // 1:下载结果 2:上传结果 3:延时结果
                if (mSpeedTestJob.getDownloadStartDuration() >= 300) {
                    mSpeedDown = result;
                    lastSpeedDown = result;
                    mDownloadSpeedTV.setText(String.format("%.2f", mSpeedDown));
                    mBoardSpeed.setText(String.format("%.2f", mSpeedDown));

                    currentDegree = calcScaledDegree((float) mSpeedDown);
                    progressDrawable.setMax(speedDistance.distance);
                    ALog.d(LOG_TAG, "onSpeedChange: " + mSpeedDown + " degree:" + currentDegree);
                    rotateIndicator(lastDegree, currentDegree, -1);
                    lastDegree = currentDegree;
                }
            } else if (type == 2) {
                if (mSpeedTestJob.getUploadStartDuration() >= 300) {
                    lastSpeedUp = result;
                    mUploadSpeedTV.setText(String.format("%.2f", result));
                    mBoardSpeed.setText(String.format("%.2f", result));

                    currentDegree = calcScaledDegree((float) result);
                    progressDrawable.setMax(speedDistance.distance);
                    rotateIndicator(lastDegree, currentDegree, -1);
                    lastDegree = currentDegree;
                }
            } else if (type == 3) {
                // Latency follows the same rule as the ping callback: a value that truncates to 0
                // shows "--", anything else is floored.
                if ((int) result == 0) {
                    lastRTT = 0;
                    mRttTV.setText("--");
                } else {
                    double res = Math.floor(result);
                    lastRTT = res;
                    mRttTV.setText(String.format(Locale.ENGLISH, "%.2f", res));
                }

                //进度改为下载速度
                currentDegree = calcScaledDegree((float) mSpeedDown);
                // After latency arrives, the needle moves back to the last download speed and not
                // the latency value.
                ALog.d(LOG_TAG, "reset speed to: " + mSpeedDown);
                rotateIndicator(lastDegree, currentDegree, -1);
                lastDegree = currentDegree;
            }
        }

        @Override
        public void onTestSuccess(List<SpeedTestResult.Detail> resultDetails) {
            ALog.d(LOG_TAG, "onTestSuccess");
            // An empty or null detail list is only logged, so the testing flag stays set on that
            // branch.
            if (resultDetails != null && resultDetails.size() > 0) {
                mResultDetails = resultDetails;
                lastDegree = START_DEGREE;
                //处理并上传结果
                new HandleResultsTask().execute();

                mGlobalApp.setTesting(false);
            } else {
                ALog.e(LOG_TAG, "SpeedTestResult is null");
            }
        }

        // Resets the scale to 100 Mbps and sets the arc maximum to match before the first sample
        // arrives.
        @Override
        public void onTestStart() {
            ALog.d(LOG_TAG, "onTestStart");
            speedDistance = SpeedDistance.N100;
            progressDrawable.setMax(speedDistance.distance);
        }

        // Stop and failure both sweep the needle to the start over 500 ms, reload the last stored
        // result and clear the testing flag.
        @Override
        public void onTestStop() {
            ALog.d(LOG_TAG, "onTestStop");
            rotateIndicator(lastDegree, START_DEGREE, 500);
            lastDegree = START_DEGREE;
            initViewLastTest();
            mGlobalApp.setTesting(false);
        }

        @Override
        public void onTestFailed(String errorMessage) {
            ALog.d(LOG_TAG, "onTestFailed");

            MyToast.showLong(R.string.test_fail2);
            rotateIndicator(lastDegree, START_DEGREE, 500);
            lastDegree = START_DEGREE;
            initViewLastTest();
            mGlobalApp.setTesting(false);
        }
    };

    /**
     * Shows the newest stored result, or placeholders when there is none. It also re-enables the
     * start button, so every reset path leaves the screen ready for a new test.
     */
    public void initViewLastTest() {//初始显示上次测试的结果

        speedTestBtn.setEnabled(true);
        speedTestBtn.setText(R.string.do_net_test);
        SpeedDBHelper databaseHelper = new SpeedDBHelper();
        mFinalTestResult = databaseHelper.getRecentSpeedTestResults();
        // A stored download speed of 0 counts as no result: the report button is disabled and
        // placeholders are shown.
        if (mFinalTestResult != null && mFinalTestResult.getSpeedDown() != 0) {

            reportBtn.setEnabled(true);
            mDownloadSpeedTV.setText(String.format(Locale.ENGLISH, "%.2f", mFinalTestResult.getSpeedDown()));
            mBoardSpeed.setText(String.format(Locale.ENGLISH, "%.2f", mFinalTestResult.getSpeedDown()));
            mUploadSpeedTV.setText(String.format(Locale.ENGLISH, "%.2f", mFinalTestResult.getSpeedUp()));
            if ((int) mFinalTestResult.getAvgRTT() == 0) {
                mRttTV.setText("--");
            } else {
                mRttTV.setText(String.format(Locale.ENGLISH, "%.2f", mFinalTestResult.getAvgRTT()));
            }

            // Uses whatever scale speedDistance holds at this point. lastDegree is not updated
            // here, so the next animation starts from its previous value.
            currentDegree = calcScaledDegree((float) mFinalTestResult.getSpeedDown());
            progressDrawable.setMax(speedDistance.distance);
            rotateIndicator(lastDegree, currentDegree, 500);

        } else {
            // With no usable result the report button stays disabled; this is what blocks
            // go2Report from opening an empty report.
            reportBtn.setEnabled(false);
            mDownloadSpeedTV.setText(". . .");
            mBoardSpeed.setText(". . .");
            mUploadSpeedTV.setText(". . .");
            mRttTV.setText(". . .");
        }
    }

    /**
     * Clears the readouts, locks both buttons and sets the app-wide testing flag that doSpeedTest
     * checks.
     */
    private void setViewBeforeTest() {
        mDownloadSpeedTV.setText(". . .");
        mBoardSpeed.setText(". . .");
        mUploadSpeedTV.setText(". . .");
        mRttTV.setText(". . .");
        reportBtn.setEnabled(false);
        speedTestBtn.setEnabled(false);
        speedTestBtn.setText(R.string.speed_testing);
        mGlobalApp.setTesting(true);
    }

    /**
     * Fills device, network, ISP and location fields just before upload. It runs on an AsyncTask
     * background thread, so it reads helpers and does not touch views.
     */
    void setValueToFinalTestResult() {
        // Traffic used by this test. Example: 120 MB now minus 20 MB at start gives 100 MB.
        mFinalTestResult.setTraffic(mTrafficHelper.getProcessTraffic() - mTrafficBefore);
        mFinalTestResult.setTestID(CommonUtils.getUUID());
        mFinalTestResult.setUserID(getUserId());
        mFinalTestResult.setModel(Build.MODEL);
        mFinalTestResult.setOs("Android");
        mFinalTestResult.setAppVer(SystemStateUtils.getAppVersionName(GlobalApp.getInstance().getApplicationContext()));
        mFinalTestResult.setImei(CommonUtils.getIMEI(getContext()));
        mFinalTestResult.setImsi(CommonUtils.getIMSI(getContext()));
        mFinalTestResult.setIccid(CommonUtils.getICCID(getContext()));
        mFinalTestResult.setProv(mGlobalApp.getIspInfo() != null ? mGlobalApp.getIspInfo().provinceCn : null);
        String netType = SystemStateUtils.getNetworkTypeString(getContext());
        mFinalTestResult.setAccessType(netType);
        // The SSID is read only when the network type string is exactly "Wi-Fi"; any other type
        // stores "-".
        String ssid = "";
        if ("Wi-Fi".equals(netType)) {
            ssid = SystemStateUtils.getWifiSSID();
        } else {
            ssid = "-";
        }
        mFinalTestResult.setSsid(ssid);
        mFinalTestResult.setWifiAp(SystemStateUtils.getWifiAp(getActivity()));

        IspInfo ispInfo = mGlobalApp.getIspInfo();
        if (ispInfo != null) {
            mFinalTestResult.setIp(ispInfo.ip);
            mFinalTestResult.setIsp(ispInfo.ispCn);
            mFinalTestResult.setIspCity(ispInfo.cityCn);
        }

        // The location requested in doSpeedTest may not have arrived yet; in that case the
        // coordinates and address stay unset.
        Location.LocationResult locationResult = location.getLocationResult();
        if (locationResult != null) {
            mFinalTestResult.setLatitude(locationResult.latitude);
            mFinalTestResult.setLongitude(locationResult.longitude);
            mFinalTestResult.setLocation(locationResult.address);
        }
    }

    /**
     * Returns the cached user id. The first time it generates one and saves it with apply(), which
     * writes to disk asynchronously while the value is returned at once.
     */
    private String getUserId() {
        String uid = preferences.getString("uid", "");
        if (uid.equals("")) {
            uid = CommonUtils.getUID(mGlobalApp);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("uid", uid);
            editor.apply();
        }
        return uid;
    }

    /**
     * Routes clicks by view id: start test, open report, or choose server.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_speed_test) {//开始测速
            // On mobile data a confirmation is shown first: the over-limit dialog when checkLimit
            // passes, otherwise the mobile-data warning. Both confirm buttons call doSpeedTest.
            if (SystemStateUtils.isUseMobileTraffic()) {
                if (checkLimit()) {
                    outOfLimitAlert();
                } else {
                    showMobileAlert();
                }
            } else {
                doSpeedTest();
            }
        } else if (id == R.id.btn_find_report) { //查看测速报告
            // The report stays blocked while the SpeedTestJob is running.
            if (!mSpeedTestJob.isStop()) {
                MyToast.showLong(R.string.please_wait);
                return;
            }
            go2Report();
        } else if (id == R.id.server_select) {
            showServerSelectDialogOrLoad();
        }
    }

    /**
     * If the helper is still fetching servers, a modal progress dialog is shown and a worker
     * thread polls every 200 ms for up to 5 s. The picker opens on the main thread whether or not
     * the fetch has finished.
     */
    private void showServerSelectDialogOrLoad() {
        if (mHelper.isGettingHuaweiServer()) {
            ProgressDialog dialog = ProgressDialog.show(new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom), "正在加载服务器列表", "", true, false);
            long startTime = System.currentTimeMillis();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler mainHandler = new Handler(Looper.getMainLooper());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    while (System.currentTimeMillis() - startTime < 5000 && mHelper.isGettingHuaweiServer()) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException interruptedException) {
                        }
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            showServerSelectDialog();
                        }
                    });
                }
            });
            // shutdown() lets the single queued task finish and then lets the worker thread end,
            // so no executor is left behind.
            executor.shutdown();
        } else {
            showServerSelectDialog();
        }
    }

    /**
     * Builds the choice list with the default entry at index 0 followed by every server name,
     * which is why startHuiweiTest subtracts 1 from the chosen index.
     */
    private void showServerSelectDialog() {
        mHuaweiServerList = mHelper.getHuaweiSpeedTestServerList();
        final String[] items = new String[mHuaweiServerList.size() + 1];
        items[0] = getString(R.string.default_server);
        if (mHuaweiServerList != null) {
            for (int i = 0; i < mHuaweiServerList.size(); i++) {
                items[i + 1] = mHuaweiServerList.get(i).getName();
            }
        }

        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogCustom);
        alertBuilder.setTitle(R.string.title_select_server);
        // The selection is stored as soon as a row is tapped, even if the dialog is then dismissed
        // without confirming, and it also switches the job to mode 1.
        alertBuilder.setSingleChoiceItems(items, selectedServerIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedServerIndex = which;
                mSpeedTestJob.setCurrentMode(1);
            }
        });
        // Confirm only updates the label shown on the server-select view; the index was already
        // saved by the row tap.
        alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                serverSelect.setText(items[selectedServerIndex]);
            }
        });
        alertBuilder.show();
    }

    /**
     * Syncs the static server list, then on a new thread loads those servers and syncs their
     * names, passing the name result to cb. When the repo reports onCache, cb is not called.
     */
    private void syncServers(NameServerHandler.Callback cb) {
        SpeedTestStaticServerRepo.startSyncRemoteData(true, new SpeedTestStaticServerRepo.Callback() {
            @Override
            public void onDone() {
                // sync static server done
                Executors.newSingleThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // load static server
                        GetSpeedTestHostsHandler.get().obtainStaticServers();

                        // sync name
                        GetSpeedTestHostsHandler.get().syncNames(getContext(), new NameServerHandler.Callback() {
                            @Override
                            public void onDone() {
                                cb.onDone();
                            }

                            @Override
                            public void onEmpty() {
                                cb.onEmpty();
                            }
                        });
                    }
                });
            }

            @Override
            public void onCache() {

            }
        });
    }

    /**
     * Keeps only servers whose IP has a non-empty name from NameServerHandler, in their original
     * order; an empty input gives an empty list.
     */
    private List<ServerInfo> filterHasNameServer(List<ServerInfo> serverInfoList) {
        List<ServerInfo> ret = new ArrayList<>();
        for (ServerInfo serverInfo : serverInfoList) {
            String name = NameServerHandler.get().getName(getContext(), serverInfo.getIp());
            if (!TextUtils.isEmpty(name)) {
                ret.add(serverInfo);
            }
        }
        return ret;
    }

    /**
     * Warns that the mobile-data limit is reached; confirming still runs the test.
     */
    private void outOfLimitAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.traffic_out_of_limit));
        builder.setTitle(getString(R.string.prompt));
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doSpeedTest();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void showMobileAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.mobile_traffic_alert));
        builder.setTitle(getString(R.string.prompt));
        builder.setPositiveButton(getString(R.string.continue_test), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doSpeedTest();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel_test), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Opens the report screen for the result currently held in mFinalTestResult.
     */
    private void go2Report() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SpeedTestReportActivity.class);
        intent.putExtra("test_results", mFinalTestResult);
        startActivity(intent);
    }

    /**
     * Shows the network type and, only on Wi-Fi, the SSID, then refreshes the IP line.
     */
    public void updateNetworkType() {
        mNetTypeTV.setText(getString(R.string.current_net_type) + SystemStateUtils.getNetworkTypeString(getContext()));
        if (!SystemStateUtils.isUseWifiTraffic()) {
            mNetConnectPoint.setVisibility(View.GONE);
        } else {
            mNetConnectPoint.setVisibility(View.VISIBLE);
            mNetConnectPoint.setText(getString(R.string.current_connect_point) + SystemStateUtils.getWifiSSID());
        }
        updateIp();
    }

    /**
     * Shows the IP the hosts handler holds now, then registers a listener that replaces that text
     * with the name passed back when the reloaded config arrives.
     */
    private void updateIp() {
        String ip = GetSpeedTestHostsHandler.get().getIp();
        mNetIp.setText(ip);
        GetSpeedTestHostsHandler.get().setOnGetConfigListener(new GetSpeedTestHostsHandler.OnGetConfig() {
            @Override
            public void onGetConfig(double lat, double lon, String name) {
                mNetIp.setText(name);
            }
        });
        GetSpeedTestHostsHandler.get().reloadConfig();
    }

    /**
     * True only when the limit setting is on and mobile traffic has reached it. The stored value
     * drops its last character to give megabytes: "10M" becomes 10, or 10485760 bytes.
     */
    private boolean checkLimit() {
        boolean isLimit = preferences.getBoolean("isLimit", false);
        if (isLimit) {
            String limitDisplay = preferences.getString("limitDisply", "10M");
            int limit = Integer.parseInt(limitDisplay.substring(0, limitDisplay.length() - 1));
            long mobile_traffic = mTrafficHelper.getMobileTraffic();
            // The 1024L makes the product a long, so a large limit such as 4096 gives 4294967296
            // with no int overflow.
            if (mobile_traffic >= limit * 1024L * 1024) {
                return true;
            }
        }
        return false;
    }
}
