/*
 * Shows details of the current Wi-Fi connection taken from the WifiInfoManager singleton,
 * including SSID, capabilities, channel, band, speed, RSSI and the neighbor and same-frequency
 * values. The view is redrawn from the manager's change callback and from connectivity broadcasts.
 * A scan loop feeds fresh scan results into the manager: each scan-results broadcast posts message
 * 10001 one second later, whose handling calls WifiManager.startScan, and that scan produces the
 * next broadcast. onCreate registers the listener and both receivers, and onDestroy removes them
 * and cancels any pending rescan.
 */
package cn.veltanix.netmaster.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.veltanix.netmaster.R;

import com.huawei.hwbest.entity.CollectorResults;
import com.huawei.hwbest.entity.TestResultInstance;
import com.huawei.hwbest.entity.result.WifiResult;
import com.huawei.hwbest.manager.WifiInfoManager;

public class WifiInfoActivity extends BaseActivity implements WifiInfoManager.OnScanResultsChangeListener {

    private BroadcastReceiver networkReceiver = null;
    private BroadcastReceiver wifiReceiver = null;
    private TextView tv_name;
    private TextView tv_cap;
    private TextView tv_channel;
    private TextView tv_channelwidth;
    private TextView tv_speed;
    private TextView tv_mac;
    private TextView tv_dns;
    private TextView tv_bssid;
    private TextView tv_rssi;
    private TextView tv_ip;
    private TextView tv_neighbor;
    private TextView tv_same;
    private Context mContext;
    private TextView mTvWifiType;
    private TextView mTvBassidFac;
    private TextView mTvApType;

    /**
     * Time of the last scan batch handed to the manager; scan broadcasts arriving less than 1000
     * ms after it are not processed.
     */
    private long lastTime;
    /**
     * Processed batches since the last reconfiguration; at 10 it triggers configWifi(context,
     * true) and goes back to 0.
     */
    private int count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_info);
        this.mContext = this;
        WifiInfoManager.getInstance().configWifi(this.mContext, false);
        WifiInfoManager.getInstance().setScanListener(this);
        // initView must run before showWifiResult, because showWifiResult writes into TextView
        // fields that stay null until initView assigns them.
        initView();
        showWifiResult();
        // Receivers are registered only after the views exist, since the connectivity receiver
        // calls showWifiResult.
        onAddReceiver();
    }

    private void showWifiResult() {
        WifiResult wifiResult = WifiInfoManager.getInstance().getWifiResult();
        // With no result yet, every field keeps its layout text or the values from the previous
        // refresh.
        if (wifiResult != null) {
            tv_name.setText(wifiResult.name);
            tv_cap.setText(wifiResult.capabilities);

            tv_channel.setText(String.valueOf(wifiResult.channel));
            tv_mac.setText(wifiResult.getMac());
            tv_dns.setText(wifiResult.getDns());
            tv_bssid.setText(wifiResult.bssId);

            // The IP comes from WifiManager at each refresh rather than from wifiResult.
            tv_ip.setText(getLocalIpAddress(mContext));
            tv_channelwidth.setText(wifiResult.channelWidth + "MHz");
            mTvBassidFac.setText(wifiResult.getBssFac());
            // Band comes from type: 0 shows 2.4G and any other value shows 5G.
            if (wifiResult.type == 0) {
                mTvWifiType.setText("2.4G");
            } else {
                mTvWifiType.setText("5G");
            }
            // Only the exact string DUAL_BAND counts as dual-band; any other AP type is shown as
            // single-band.
            if (wifiResult.getApType().equals("DUAL_BAND")) {
                mTvApType.setText("双频");
            } else {
                mTvApType.setText("单频");
            }

            tv_speed.setText(wifiResult.speed + "Mbps");

            tv_rssi.setText(wifiResult.rssi + "dBm");
            tv_neighbor.setText(String.valueOf(wifiResult.getNeighborFreq()));
            tv_same.setText(String.valueOf(wifiResult.getSameFreq()));
        }
    }

    private void initView() {
        TextView tv_time = findViewById(R.id.tv_title);
        tv_time.setText(getResources().getString(R.string.title_network_info));
        ImageButton iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_left.setVisibility(View.VISIBLE);

        tv_name = findViewById(R.id.wifi_name_value);
        tv_cap = findViewById(R.id.wifi_cap_value);
        tv_channel = findViewById(R.id.wifi_channel_value);
        tv_channelwidth = findViewById(R.id.wifi_channel_width_value);
        tv_speed = findViewById(R.id.wifi_speed_value);


        tv_mac = findViewById(R.id.wifi_address_value);
        tv_dns = findViewById(R.id.wifi_dns_value);
        tv_bssid = findViewById(R.id.wifi_bssid_value);
        tv_rssi = findViewById(R.id.wifi_rssi_value);

        tv_ip = findViewById(R.id.wifi_ip_value);
        tv_neighbor = findViewById(R.id.wifi_neighbor_value);
        tv_same = findViewById(R.id.wifi_same_value);
        mTvBassidFac = findViewById(R.id.wifi_manufacturer_value);
        mTvWifiType = findViewById(R.id.wifi_type_value);
        mTvApType = findViewById(R.id.wifi_device_type_value);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Invoked by WifiInfoManager, which receives this activity as listener in onCreate; it redraws
     * the whole screen from the manager's current result.
     */
    @Override
    public void onChange() {
        showWifiResult();
    }

    /**
     * Runs on the main looper. Message 10001 is the delayed rescan posted by WifiScanReceiver, and
     * onRemoveReceiver removes any still pending.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10001) {
                startScanWifi();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        onRemoveReceiver();
        // Clearing the listener keeps the singleton manager from calling back into this destroyed
        // activity.
        WifiInfoManager.getInstance().setScanListener(null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * One receiver handles connectivity and Wi-Fi state changes, the other scan results. Both are
     * registered in onCreate and unregistered in onDestroy.
     */
    private void onAddReceiver() {
        this.networkReceiver = new NetworkListenReceiver();
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(this.networkReceiver, networkFilter);
        this.wifiReceiver = new WifiScanReceiver();
        IntentFilter scanFilter = new IntentFilter();
        scanFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(this.wifiReceiver, scanFilter);
    }

    private void onRemoveReceiver() {
        // Pending rescans are removed first, so no startScan runs after teardown.
        this.handler.removeMessages(10001);
        if (this.networkReceiver != null) {
            unregisterReceiver(this.networkReceiver);
        }
        if (this.wifiReceiver != null) {
            unregisterReceiver(this.wifiReceiver);
        }
    }

    /**
     * Only requests a scan; the results arrive later as SCAN_RESULTS_AVAILABLE_ACTION in
     * WifiScanReceiver, which posts the next request and so closes the loop.
     */
    public void startScanWifi() {
        WifiManager mWifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        mWifiManager.startScan();
    }

    private class NetworkListenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Runs for both registered actions, so a Wi-Fi state change also makes sure the shared
            // CollectorResults exists, but only a connectivity change redraws the screen.
            if (TestResultInstance.getInstance().getCollectorResults() == null) {
                TestResultInstance.getInstance()
                        .setCollectorResults(new CollectorResults());
            }

            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.e("wifiinfo", "NetworkListenReceiver receive");
                showWifiResult();
            }
        }
    }

    private class WifiScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the shared result reports a network disconnection, the receiver returns before
            // posting a rescan, so the loop stops until another scan broadcast arrives.
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                // 是否停止扫描
                if (TestResultInstance.getInstance().isNetworkDisconnection())
                    return;
                // 数据一秒更新一次
                if (System.currentTimeMillis() - lastTime >= 1000) {
                    // The rescan below is posted whether or not this batch passed the one-second
                    // gate, so skipped broadcasts still keep the loop going.
                    lastTime = System.currentTimeMillis();

                    // count advances only for batches that pass the gate; when broadcasts come
                    // every second, the tenth processed batch, about ten seconds in, calls
                    // configWifi with true and counting restarts.
                    count++;
                    if (count == 10) {
                        WifiInfoManager.getInstance().configWifi(context, true);
                        count = 0;
                    }
                    Log.e("wifiinfo", "WifiScanReceiver");
                    // Passes the scan to the manager; the screen is not redrawn here.
                    WifiInfoManager.getInstance().setScanResult(context);

                }
                // 延迟1秒后重新开始扫描，不阻塞进程
                handler.sendEmptyMessageDelayed(10001, 1000);
            }
        }
    }

    /**
     * Any exception while reading the address yields the string "0" instead of a dotted address.
     */
    public String getLocalIpAddress(Context context) {
        String ipAddr;
        try {
            return int2ip(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());
        } catch (Exception ex) {
            ipAddr = "0";
            return ipAddr;
        }
    }

    /**
     * The int holds the first octet in its lowest byte, so bytes are emitted from low to high:
     * 0x0101A8C0 gives 192.168.1.1. Masking with 0xFF after each shift drops the sign bits that
     * the arithmetic shift copies in when the last octet is 128 or more.
     */
    public String int2ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }
}
