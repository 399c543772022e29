/*
 * Runs a speed test on this device and, when the intent's count is positive, joins a group test
 * run by a server. SpeedTestService reports through a Messenger wrapping the handler, and
 * handleMessage forwards samples to onUpdateSpeed and the final result to onFinish. In group mode
 * each sample is uploaded and the server's reply drives the gauge; on finish the local averages
 * are posted, the returned per-access-point rows are drawn and saved, and waitToStart polls until
 * the server says restart or reset. Launched with a serialized "data" result, it only displays
 * that stored result and never starts a test.
 */
package cn.veltanix.netmaster.ui;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.activity.BaseActivity;
import cn.veltanix.netmaster.db.DBManager;
import cn.veltanix.netmaster.entity.BaseResp;
import cn.veltanix.netmaster.entity.ClientResult;
import cn.veltanix.netmaster.entity.HttpFail;
import cn.veltanix.netmaster.entity.MultiSpeedResp;
import cn.veltanix.netmaster.entity.MultiSpeedResult;
import cn.veltanix.netmaster.entity.ResultResp;
import cn.veltanix.netmaster.entity.StartResp;
import cn.veltanix.netmaster.log.Logger;
import cn.veltanix.netmaster.manager.HmTestManager;
import cn.veltanix.netmaster.net.CanceledCallBack;
import cn.veltanix.netmaster.net.HttpCallBack;
import cn.veltanix.netmaster.net.HttpUtil;
import cn.veltanix.netmaster.service.SpeedTestService;
import cn.veltanix.netmaster.task.SpeedListener;
import cn.veltanix.netmaster.task.SpeedResultInfo;
import cn.veltanix.netmaster.task.SpeedTestConst;
import cn.veltanix.netmaster.task.SpeedTestResultType;
import cn.veltanix.netmaster.utils.PhoneInfoUtils;
import cn.veltanix.netmaster.utils.StringUtil;
import cn.veltanix.netmaster.utils.Tools;

import com.huawei.hwbest.ui.view.SpeedProDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

public class MultiSpeedTestAct extends BaseActivity implements SpeedListener {

    private static final Logger LOGGER = new Logger(MultiSpeedTestAct.class.getSimpleName());

    /**
     * Created first in onCreate because speedTask's Messenger and every postDelayed use it; it
     * runs on the main looper.
     */
    private MultiSpeedTestHandler handler = null;

    private View ll_pic;
    private View ll_cur;
    private DashView dv_speed;
    private TextView tv_cur;
    private TextView tv_type;
    private Button btn_restart;

    private LinearLayout ll_container;
    private LinearLayout ll_clients;
    /**
     * Set only when a new test is launched; restart() reposts this same runnable for each later
     * round.
     */
    private Runnable speedTask;
    private String clientId;
    private String bssid;
    /**
     * Number of access points; a positive value selects group mode, and -1 is used when the
     * "count" extra is absent, giving solo mode.
     */
    private int count;

    /**
     * progressCall is the one in-flight sample upload; waitCall is the current poll, cancelled by
     * quitGroup and onDestroy to end the loop.
     */
    private Call progressCall, waitCall;

    private MultiSpeedResult mResult;

    /**
     * Decides what leaving does: while true the back paths show a confirm dialog, otherwise they
     * quit at once.
     */
    private boolean isTesting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_multispeedtest);

        handler = new MultiSpeedTestHandler(this);

        initToolbar();

        ll_pic = findViewById(R.id.ll_pic);
        ll_cur = findViewById(R.id.ll_cur);
        ll_container = findViewById(R.id.ll_container);
        ll_clients = findViewById(R.id.ll_clients);
        dv_speed = findViewById(R.id.dv_speed);
        tv_cur = findViewById(R.id.tv_cur);
        tv_type = findViewById(R.id.tv_type);
        btn_restart = findViewById(R.id.btn_restart);

        // A stored result means display-only mode: no service is started and the restart button
        // gets no listener.
        MultiSpeedResult itemResult = (MultiSpeedResult) getIntent().getSerializableExtra("data");

        if (itemResult != null) {
            mResult = itemResult;
            count = mResult.apCount;
            updateView(mResult, mResult.data, false);
        } else {
            count = getIntent().getIntExtra("count", -1);
            mResult = new MultiSpeedResult();
            mResult.testId = System.currentTimeMillis();
            mResult.apCount = count;
            mResult.cnt = getIntent().getIntExtra("phone", 0);
            clientId = PhoneInfoUtils.getDeviceId();
            WifiManager mWifiManager =
                    (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
            bssid = connectionInfo.getBSSID();
            mResult.ssid = connectionInfo.getSSID();
            mResult.bssid = bssid;
            HmTestManager.getInstance().init(MultiSpeedTestAct.this, 15, 10, 20);

            // Each run passes a Messenger over handler to the service, so its OP_SAMPLE and
            // OP_FINISH messages arrive in handleMessage on the main thread.
            speedTask = () -> {
                isTesting = true;
                Intent serviceTask = new Intent(MultiSpeedTestAct.this, SpeedTestService.class);
                Messenger messenger = new Messenger(handler);
                serviceTask.putExtra(SpeedTestConst.KEY_MESSENGER, messenger);
                MultiSpeedTestAct.this.startService(serviceTask);
            };
            // Posting on handler rather than starting directly lets quitGroup's
            // removeCallbacksAndMessages(null) drop a start that has not run yet.
            handler.postDelayed(speedTask, 500);

            // The request itself does nothing locally on success; the new round starts only when
            // waitToStart's poll returns a reply other than "reset".
            btn_restart.setOnClickListener(v -> callRestart());
        }

    }

    @Override
    public void onUpdateSpeed(final int type, final double speed) {
        // handleMessage already runs on the UI thread, so runOnUiThread runs this block
        // immediately there.
        runOnUiThread(() -> {
            LOGGER.info("onUpdateSpeed %d,%f", type, speed);
            // In group mode the gauge shows the value the server returns, not the raw sample; in
            // solo mode the sample is shown and truncated for the dial, e.g. 87.6 becomes 87.
            if (count > 0) {
                getMultiSpeed(type, speed);
            } else {
                tv_cur.setText(StringUtil.formatSpeed(speed));
                dv_speed.setmRealTimeValue((int) speed);
            }
            // Type 1 is upload; the label is switched here only, and restart() sets it back to the
            // downlink label.
            if (type == 1) {
                tv_type.setText("上行速率 Mbps");
            }
        });
    }

    /**
     * 获取测速速率
     *
     * @param type 0-下载，1-上传
     */
    private void getMultiSpeed(final int type, final double speed) {
        // Only the newest sample is uploaded: a still-pending earlier request is cancelled so its
        // late reply cannot overwrite a newer gauge value.
        if (progressCall != null && !progressCall.isCanceled()) {
            progressCall.cancel();
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("data", String.valueOf(speed));
        progressCall = HttpUtil.get("/speed/saveProcessResult", params, MultiSpeedResp.class, false, 1, 1,
                new HttpCallBack<MultiSpeedResp>() {
                    @Override
                    public void call(MultiSpeedResp baseResp) {
                        // Cleared on completion so the next sample finds nothing to cancel.
                        progressCall = null;
                        LOGGER.info("onUpdateSppeed %d,%f", type, baseResp.data);
                        tv_cur.setText(StringUtil.formatSpeed(baseResp.data));
                        dv_speed.setmRealTimeValue((int) baseResp.data);
                    }

                    @Override
                    public void fail(HttpFail err) {
                        LOGGER.info("onUpdateSppeed %d,%d", type, -1);
                        progressCall = null;
                    }
                });
    }

    /**
     * Polls the server until it decides the next round: "reset" leaves the group, any other reply
     * restarts the test. On failure it re-issues itself with no limit, so only a reply or
     * quitGroup() or onDestroy() cancelling waitCall ends the loop.
     */
    private void waitToStart() {
        waitCall = HttpUtil.get("/speed/resetBlockageStart", null, StartResp.class, false, 5, 60,
                new CanceledCallBack<StartResp>() {
                    @Override
                    public void call(StartResp baseResp) {
                        if ("reset".equals(baseResp.data)) {
                            quitGroup();
                        } else {
                            restart();
                        }
                    }

                    @Override
                    public void fail(HttpFail err) {
                        waitToStart();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void callRestart() {
        HttpUtil.get("/speed/resetAndStart", null, BaseResp.class,
                new HttpCallBack<BaseResp>() {
                    @Override
                    public void fail(HttpFail err) {
                        // Only failure is reported to the user; success gives no local feedback.
                        Tools.showToast(MultiSpeedTestAct.this, "重新测速失败，请退出后重新启动家庭测速");
                    }

                    @Override
                    public void call(BaseResp baseResp) {

                    }

                });
    }

    /**
     * Returns the screen to gauge mode and starts a fresh MultiSpeedResult with a new testId,
     * keeping apCount and cnt and re-reading SSID and BSSID from the current Wi-Fi connection.
     */
    private void restart() {
        ll_container.removeAllViews();
        btn_restart.setVisibility(View.GONE);
        ll_cur.setVisibility(View.VISIBLE);
        ll_pic.setVisibility(View.GONE);
        tv_type.setText("下行速率 Mbps");
        tv_type.setVisibility(View.VISIBLE);
        dv_speed.setShowPointer(true);
        MultiSpeedResult result = new MultiSpeedResult();
        result.testId = System.currentTimeMillis();
        result.apCount = count;
        result.cnt = mResult.cnt;
        WifiManager mWifiManager =
                (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
        bssid = connectionInfo.getBSSID();
        result.ssid = connectionInfo.getSSID();
        result.bssid = bssid;
        mResult = result;
        isTesting = true;
        handler.postDelayed(speedTask, 500);
    }

    @Override
    public void onFinish(SpeedResultInfo results) {
        // Stored before updateView is posted so the local row shows these averages.
        mResult.localDownload = results.getAvgDownSpeed();
        mResult.localUpload = results.getAvgUpSpeed();
        mResult.localDelay = results.delay;
        // Passing null data draws only the local row; nothing is saved yet.
        runOnUiThread(() -> updateView(mResult, null, false));
        // Group mode posts the averages tagged with this device's clientId and bssid; the server's
        // reply carries the rows for every access point.
        if (count > 0) {
            ClientResult baseReq = new ClientResult();
            baseReq.download = results.getAvgDownSpeed();
            baseReq.upload = results.getAvgUpSpeed();
            baseReq.delay = results.delay;
            baseReq.bssid = bssid;
            baseReq.clientId = clientId;
            HttpUtil.post("/speed/saveResult", null, baseReq, ResultResp.class, 30, 30,
                    new HttpCallBack<ResultResp>() {
                        @Override
                        public void call(ResultResp baseResp) {
                            // updateView adds the local row again, so the container is cleared
                            // first to avoid a duplicate.
                            ll_container.removeAllViews();
                            isTesting = false;
                            updateView(mResult, baseResp.data, true);
                            // Polling starts only after a successful post; on failure no poll runs
                            // and the back key quits directly.
                            waitToStart();
                            dv_speed.setShowPointer(false);
                            btn_restart.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void fail(HttpFail err) {
                            isTesting = false;
                        }
                    });
        } else {
            // Solo mode saves at once with only the local figures.
            isTesting = false;
            DBManager.getInstance().insertResult(mResult);
        }
    }

    /**
     * Always resets the gauge, adds the local row when results is non-null, and only for non-empty
     * datas stores them in mResult, adds server rows, swaps the gauge for the picture and draws
     * one client icon per access point.
     */
    private void updateView(MultiSpeedResult results, List<ResultResp.Data> datas,
                            boolean saveDB) {
        dv_speed.setmRealTimeValue(0);
        tv_cur.setText("");
        tv_type.setVisibility(View.INVISIBLE);

        if (results != null) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_result, ll_container,
                    false);
            ((TextView) view.findViewById(R.id.tv_down)).setText(StringUtil.formatSpeed(results.localDownload));
            ((TextView) view.findViewById(R.id.tv_up)).setText(StringUtil.formatSpeed(results.localUpload));
            ((TextView) view.findViewById(R.id.tv_delay)).setText(StringUtil.formatSpeed(results.localDelay));
            view.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.icon_result_corner_local);
            ll_container.addView(view);
        }

        if (datas != null && !datas.isEmpty()) {
            mResult.data = datas;
            // skip the entry for the local access point, which is already shown as the local row
            datas.stream().filter(data -> StringUtil.isEmpty(data.bssid) || !data.bssid.equals(results.bssid)).forEach(this::addView);
            // addView sets mResult.multiDownload during the forEach above, so the insert must come
            // after it to store that value; display mode passes false so a stored result is not
            // inserted again.
            if (saveDB) {
                DBManager.getInstance().insertResult(mResult);
            }
            ll_cur.setVisibility(View.GONE);
            ll_pic.setVisibility(View.VISIBLE);

            ll_clients.removeAllViews();
            // The first icon hides its left connector and the last its right, e.g. count 3 hides
            // left on i=0 and right on i=2; count 1 hides both on one icon.
            for (int i = 0; i < count; i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_result_client,
                        ll_clients, false);
                if (i == 0) {
                    view.findViewById(R.id.line_left).setVisibility(View.INVISIBLE);
                }
                if (i == count - 1) {
                    view.findViewById(R.id.line_right).setVisibility(View.INVISIBLE);
                }
                ll_clients.addView(view);
            }
        }
    }

    private void addView(ResultResp.Data data) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_result, ll_container, false);
        ((TextView) view.findViewById(R.id.tv_down)).setText(StringUtil.formatSpeed(data.download));
        ((TextView) view.findViewById(R.id.tv_up)).setText(StringUtil.formatSpeed(data.upload));
        ((TextView) view.findViewById(R.id.tv_delay)).setText(StringUtil.formatSpeed(data.delay));
        // An empty bssid marks the combined entry: it is labelled with the access point count,
        // placed at index 0 above the local row, and its download is kept as multiDownload.
        if (StringUtil.isEmpty(data.bssid)) {
            ((TextView) view.findViewById(R.id.tv_count)).setText(String.format(Locale.getDefault(), "%d个接入点", count));
            view.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.icon_result_corner_multi);
            ll_container.addView(view, 0);
            mResult.multiDownload = data.download;
        } else {
            view.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.icon_result_corner_other);
            ll_container.addView(view);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so leaving always goes through checkIfQuit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            checkIfQuit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removes every pending message and callback, including a not-yet-run speedTask, stops the
     * poll, sends the clean request without waiting for its reply, and finishes.
     */
    private void quitGroup() {
        handler.removeCallbacksAndMessages(null);
        if (waitCall != null) {
            waitCall.cancel();
        }
        HttpUtil.get("/speed/clean", null, BaseResp.class, new HttpCallBack<BaseResp>() {
            @Override
            public void call(BaseResp baseResp) {

            }

            @Override
            public void fail(HttpFail err) {

            }
        });
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling waitCall ends the poll loop because its onCancel does nothing; release() then
        // drops queued messages and the activity reference.
        if (waitCall != null) {
            waitCall.cancel();
        }
        handler.release();
        super.onDestroy();
    }

    private SpeedProDialog cancelDialog = null;

    // 退出确认提示框
    private void showConfirmDialog() {
        // Built once on first use; the message text depends on group mode.
        if (cancelDialog == null) {
            cancelDialog = new SpeedProDialog(this, "提示", getString(count > 0 ?
                    R.string.quit_multi_confirm_tip : R.string.quit_confirm_tip), R.mipmap.ic_launcher)
                    .setOnConfirmButton("确定", (dialog, which) -> {
                        dialog.dismiss();
                        stopTestQuit();
                    }).setOnCancleButton("取消", (dialog, which) -> dialog.dismiss()).createDialog();
        }
        if (!cancelDialog.isShowing()) {
            cancelDialog.show();
        }
    }

    private void stopTestQuit() {
        // Confirming acts only while a test runs: it stops the service and then quits the group.
        if (!isTesting) {
            return;
        }
        isTesting = false;
        stopService(new Intent(getApplicationContext(), SpeedTestService.class));
        quitGroup();
    }

    private void checkIfQuit() {
        if (isTesting) {
            showConfirmDialog();
        } else {
            quitGroup();
        }
    }

    /**
     * Bound to the main looper and holding the activity weakly; after release() clears the
     * reference, late service messages are ignored.
     */
    private static class MultiSpeedTestHandler extends Handler {

        private final WeakReference<MultiSpeedTestAct> reference;

        private MultiSpeedTestHandler(MultiSpeedTestAct pageFragment) {
            super(Looper.getMainLooper());
            reference = new WeakReference<>(pageFragment);
        }

        private void release() {
            this.removeCallbacksAndMessages(null);
            this.reference.clear();
        }

        @Override
        public void handleMessage(Message msg) {
            MultiSpeedTestAct activity = reference.get();
            if (activity == null) {
                return;
            }
            if (msg.what == SpeedTestConst.OP_SAMPLE) { // 速度返回
                double speed = msg.getData().getDouble(SpeedTestConst.KEY_SPEED);
                int type = msg.getData().getInt("type");
                activity.onUpdateSpeed(type, speed);
            } else if (msg.what == SpeedTestConst.OP_FINISH) { // 测速完毕
                // A missing state defaults to -1, which matches no ordinal, so it takes the
                // failure path: quit the group and show a toast.
                int state = msg.getData().getInt(SpeedTestConst.KEY_STATE_FINISH, -1);
                if (state == SpeedTestResultType.SUCCESS.ordinal()) {
                    SpeedResultInfo result = (SpeedResultInfo) msg.getData().getSerializable(SpeedTestConst.KEY_RESULTS);
                    activity.onFinish(result);
                } else {
                    activity.quitGroup();
                    Tools.showToast(activity, "家庭测速失败，请重试");
                }
            }
        }
    }

    /**
     * The toolbar back button uses the same checkIfQuit path as the back key.
     */
    private void initToolbar() {
        ((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.title_speed));

        ImageButton mBtnBack = findViewById(R.id.iv_left);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIfQuit();
            }
        });
        mBtnBack.setVisibility(View.VISIBLE);
    }
}
