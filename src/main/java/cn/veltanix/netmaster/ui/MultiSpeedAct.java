/*
 * Joins this phone to a shared speed-test group on the server, shows the group's clients, and
 * opens the test screen once the server reports the start. onCreate builds the local entry from
 * the current Wi‑Fi connection and calls startMulti, which posts /speed/saveClient. On success, or
 * on error code 2, updateStatus(1) and joined start two things side by side: a one-second poll of
 * /speed/getClient driven by MultiHandler, and a long wait on /speed/blockageStart. The status
 * field decides whether the poll runs, what the start button does and whether back asks before
 * leaving. quitGroup and onDestroy both stop the poll and cancel the wait.
 */
package cn.veltanix.netmaster.ui;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.activity.BaseActivity;
import cn.veltanix.netmaster.entity.BaseResp;
import cn.veltanix.netmaster.entity.ClientInfo;
import cn.veltanix.netmaster.entity.ClientListResp;
import cn.veltanix.netmaster.entity.HttpFail;
import cn.veltanix.netmaster.entity.MultiSpeedResp;
import cn.veltanix.netmaster.net.HttpCallBack;
import cn.veltanix.netmaster.net.HttpUtil;
import cn.veltanix.netmaster.utils.PhoneInfoUtils;
import cn.veltanix.netmaster.utils.SettingUtils;
import cn.veltanix.netmaster.utils.StringUtil;
import cn.veltanix.netmaster.utils.Tools;

import com.huawei.hwbest.ui.view.SpeedProDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MultiSpeedAct extends BaseActivity implements View.OnClickListener {
    /**
     * Failure code from saveClient meaning this device is already in the group; startMulti treats
     * it the same as success.
     */
    private static final int ERR_CODE_ALREADY_IN = 2;
    /**
     * Failure code from /speed/start that triggers the one-terminal warning toast.
     */
    private static final int ERR_CODE_ONLY_ONE = 6;
    /**
     * The message's what value; MultiHandler answers it by calling refresh.
     */
    private static final int MSG_REFRESH_CLIENT_LIST = 1000;

    /**
     * 0 未开始，未在家庭组内，显示加入家庭测速
     * 1 已加入家庭组，显示开始测速
     */
    private int status;
    private ClientAdapter mAdapter;
    private TextView tv_start, tv_log;
    private RecyclerView rv_clients;
    /**
     * Device id used to pick out this phone's entry in the client lists the server returns.
     */
    private String localId;
    /**
     * Holds only the local entry; after the first poll, refreshAdapter gives the adapter a new
     * grouped list and leaves this one unchanged.
     */
    private List<ClientInfo> clients;
    private MultiHandler mHandler;
    /**
     * The local entry; its ssid and bssid are the values sent to saveClient.
     */
    private ClientInfo local;
    private View start;
    private Call waitCall;
    private SpeedProDialog cancelDialog = null;
    /**
     * Raw client count from the last poll, passed to the test screen as "phone", while "count" is
     * the number of grouped rows.
     */
    private int phoneCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_multispeed);
        initToolbar();

        // Must exist before addLocalInfo sends the join request, because the join callbacks post
        // delayed messages to it.
        mHandler = new MultiHandler(this);
        rv_clients = findViewById(R.id.rv_clients);
        tv_start = findViewById(R.id.tv_start);
        tv_log = findViewById(R.id.tv_log);
        start = findViewById(R.id.start);
        clients = new ArrayList<>();
        rv_clients.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new ClientAdapter();
        rv_clients.setAdapter(mAdapter);
        // Shows only this phone until the first poll replaces the list.
        addLocalInfo();
        mAdapter.setClients(clients);
        start.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // With status 0, the refresh that a poll still in flight queues returns without polling.
        status = 0;
        mHandler.removeMessages(MSG_REFRESH_CLIENT_LIST);
        if (waitCall != null) waitCall.cancel();
        super.onDestroy();
    }

    private void addLocalInfo() {
        localId = PhoneInfoUtils.getDeviceId();

        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = manager.getConnectionInfo();

        local = new ClientInfo();
        // getSSID wraps a readable name in double quotes, so the first and last characters are
        // cut: "\"Home\"" becomes Home, and a value one character long or shorter is kept as it
        // is.
        local.ssid = wifiInfo.getSSID();
        if (!StringUtil.isEmpty(local.ssid) && local.ssid.length() > 1) {
            local.ssid = local.ssid.substring(1, local.ssid.length() - 1);
        }
        local.bssid = wifiInfo.getBSSID();
        local.clientId = localId;
        local.addName("本机");
        clients.add(local);

        // The join request goes out as soon as the screen opens; the button's join action only
        // repeats it.
        startMulti();
    }

    private void startMulti() {
        Map<String, String> param = new HashMap<>();
        param.put("ssid", local.ssid);
        param.put("bssid", local.bssid);
        // The wait time from settings goes out as the "time" parameter, next to the network the
        // phone is on.
        param.put("time", String.valueOf(SettingUtils.getInstance().getWaitTime()));
        HttpUtil.post("/speed/saveClient", null, param, MultiSpeedResp.class, new HttpCallBack<MultiSpeedResp>() {
            @Override
            public void call(MultiSpeedResp resp) {
                updateStatus(1);
                joined();
            }

            @Override
            public void fail(HttpFail fail) {
                if (fail.code == ERR_CODE_ALREADY_IN) {
//                    已经在家庭测速中
                    updateStatus(1);
                    joined();
                } else {
                    updateStatus(0);
                    Tools.showToast(MultiSpeedAct.this, "加入家庭测速失败，请稍后再试");
                }

            }
        });
    }

    private void joined() {
        Tools.showToast(this, "加入家庭测速成功");
        // The first poll runs one second later; each poll then queues the next one itself.
        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_CLIENT_LIST, 1000);
        // The wait request runs in parallel with the poll and ends it when it completes.
        waitToStart();
    }

    private void refresh() {
        // Stops the self-queuing poll chain once status is no longer 1.
        if (status != 1) return;

        HttpUtil.get("/speed/getClient", null, ClientListResp.class, new HttpCallBack<ClientListResp>() {
            @Override
            public void call(ClientListResp resp) {
                refreshAdapter(resp.data);
                // The next poll is queued after success and after failure alike, so one failed
                // poll does not end the refreshes.
                mHandler.sendEmptyMessageDelayed(MSG_REFRESH_CLIENT_LIST, 1000);
            }

            @Override
            public void fail(HttpFail fail) {
                mHandler.sendEmptyMessageDelayed(MSG_REFRESH_CLIENT_LIST, 1000);
            }
        });
    }

    private void refreshAdapter(List<ClientInfo> list) {
        // Counts every client, not the grouped rows shown.
        phoneCount = list.size();
        // Clients are grouped by the joined bssid+ssid string, giving one row per access point.
        // For example, local A and B on X plus C on Y give the groups X:[A,B] and Y:[C].
        Map<String, List<ClientInfo>> map = new HashMap<>();
        for (ClientInfo client : list) {
            if (!map.containsKey(client.bssid + client.ssid)) {
                map.put(client.bssid + client.ssid, new ArrayList<ClientInfo>());
            }
            map.get(client.bssid + client.ssid).add(client);
        }
        List<ClientInfo> newList = new ArrayList<>(map.size());
        // Other terminals are numbered from 2 across all rows in HashMap iteration order, which is
        // unspecified, so in the example B and C get 终端2 and 终端3 in either order.
        int index = 2;
        for (Map.Entry<String, List<ClientInfo>> e : map.entrySet()) {
            ClientInfo info = new ClientInfo();
            newList.add(info);
            for (ClientInfo client : e.getValue()) {
                // All clients in a group share the same key string, so copying their ssid and
                // bssid onto the row gives the same values each time.
                info.ssid = client.ssid;
                info.bssid = client.bssid;
//                本机放在首位，其余依次编号
                if (client.clientId.equals(localId)) {
                    info.addName("本机", 0);
                } else {
                    info.addName("终端" + index);
                    index++;
                }
            }
            //                本机排在最前
            info.names.sort((o1, o2) -> {
                if (o1.equals("本机")) return -1;
                return o1.compareTo(o2);
            });
        }
        //                按终端数量升序排列
        newList.sort((o1, o2) -> o1.names.size() - o2.names.size());
        mAdapter.setClients(newList);
    }

    private void startOrCancel() {
        // The success branch is empty; the test screen is opened only by the blockageStart
        // callback in waitToStart.
        HttpUtil.get("/speed/start", new HashMap<>(), BaseResp.class, new HttpCallBack<BaseResp>() {
            @Override
            public void call(BaseResp data) {

            }

            @Override
            public void fail(HttpFail fail) {
                if (fail.code == ERR_CODE_ONLY_ONE) {
                    Tools.showToast(MultiSpeedAct.this, "一台终端无法进行家庭测速！");
                }
            }
        });
    }

    private void waitToStart() {
        // The returned Call is kept so quitGroup and onDestroy can cancel the waiting request.
        waitCall = HttpUtil.get("/speed/blockageStart", null, BaseResp.class, false, 5, 60, new HttpCallBack<BaseResp>() {
            @Override
            public void call(BaseResp resp) {
                // Polling stops before this screen hands off and finishes.
                mHandler.removeMessages(MSG_REFRESH_CLIENT_LIST);
                Intent intent = new Intent(MultiSpeedAct.this, MultiSpeedTestAct.class);
                // count is the number of access-point rows; phone is the raw client count from the
                // last poll.
                intent.putExtra("count", mAdapter.getItemCount());
                intent.putExtra("phone", phoneCount);
                startActivity(intent);
                finish();
            }

            @Override
            public void fail(HttpFail fail) {
                // On failure, polling stops and status returns to 0, so the button reads "加入家庭测速"
                // and a tap rejoins.
                mHandler.removeMessages(MSG_REFRESH_CLIENT_LIST);
                Tools.showToast(MultiSpeedAct.this, "家庭测速已取消！");
                updateStatus(0);
            }
        });
    }

    private void quitGroup() {
        // Stops the poll and the wait, sends /speed/clean while ignoring its result, and finishes
        // without waiting for the reply.
        mHandler.removeMessages(MSG_REFRESH_CLIENT_LIST);
        if (waitCall != null) waitCall.cancel();
        HttpUtil.get("/speed/clean", null, BaseResp.class, new HttpCallBack<BaseResp>() {
            @Override
            public void call(BaseResp resp) {
            }

            @Override
            public void fail(HttpFail fail) {
            }
        });
        finish();
    }

    private void updateStatus(int what) {
        status = what;

        // Only 0 and 1 change the label; any other value is stored but leaves the text as it was.
        switch (what) {
            case 0://退出家庭测速时，界面显示“加入家庭测速”
                tv_start.setText("加入家庭测速");
                break;
            case 1://已加入，显示“开始测速”
                tv_start.setText("开始测速");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start) {
            // Status 0 sends the join request again; otherwise the tap asks the server to start
            // the test.
            if (status == 0) {
    //            点击按钮，加入测速
                startMulti();
            } else {
                startOrCancel();
            }
        } else if (v.getId() == R.id.iv_left) {
            checkIfQuit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // With status 1, back is consumed and sent to the quit prompt; in every other case the
            // default back handling runs.
            if (status == 1) {
                checkIfQuit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showConfirmDialog() {
        // The dialog is built once and reused; it is shown only if hidden, so repeated back
        // presses do not stack dialogs.
        if (cancelDialog == null) {
            cancelDialog = new SpeedProDialog(this, "提示", getString(R.string.quit_multi_confirm_tip), R.mipmap.ic_launcher)
                    .setOnConfirmButton("确定", (dialog, which) -> {
                        dialog.dismiss();
                        quitGroup();
                    })
                    .setOnCancleButton("取消", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .createDialog();
        }
        if (!cancelDialog.isShowing()) {
            cancelDialog.show();
        }
    }

    private void checkIfQuit() {
        // Leaving the group needs confirmation only while joined; otherwise the screen simply
        // closes.
        if (status == 1) {
            showConfirmDialog();
        } else {
            finish();
        }
    }

    private void initToolbar() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.title_clients));
        ImageButton iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        iv_left.setVisibility(View.VISIBLE);

        ImageView iv_right = findViewById(R.id.iv_right);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageResource(R.drawable.history_normal);
        // The right toolbar icon opens the history list screen.
        iv_right.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), MultiSpeedListAct.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
    }

    /**
     * Static, and holding only a weak reference, so queued delayed messages do not keep a
     * destroyed activity in memory; it uses the main looper, so refresh and adapter updates run on
     * the UI thread.
     */
    static class MultiHandler extends Handler {
        WeakReference<MultiSpeedAct> reference;

        public MultiHandler(MultiSpeedAct act) {
            super(Looper.getMainLooper());
            reference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            MultiSpeedAct act = reference.get();
            // The activity has been garbage-collected, so the message is dropped.
            if (act == null) return;

            switch (msg.what) {
                case MSG_REFRESH_CLIENT_LIST:
                    act.refresh();
                    break;
                default:
                    break;
            }
        }
    }

}
