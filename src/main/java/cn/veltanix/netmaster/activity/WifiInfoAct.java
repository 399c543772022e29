/*
 * Shows a one-time snapshot of the current Wi-Fi connection. onCreate binds thirteen text views,
 * and then showWifiResult fills them from the WifiResult returned by the WifiInfoManager
 * singleton. Nothing in this class refreshes the values later, so they reflect the moment the page
 * opened. A null result leaves every view with its layout text.
 */
package cn.veltanix.netmaster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.entity.wifi.WifiResult;
import cn.veltanix.netmaster.manager.WifiInfoManager;

/**
 * @description: 网络信息页面
 */
public class WifiInfoAct extends BaseActivity {
    private TextView name;

    private TextView cap;

    private TextView channel;

    private TextView channelWidth;

    private TextView speed;

    private TextView dns;

    private TextView rssi;

    private TextView bssid;

    private TextView ip;

    private TextView neighbor;

    private TextView same;

    private TextView type;

    private TextView apType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_info);
        TextView textView = (TextView) this.findViewById(R.id.tv_title);
        textView.setText(this.getResources().getString(R.string.title_network_info));
        ImageButton left = (ImageButton) this.findViewById(R.id.iv_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        left.setVisibility(View.VISIBLE);
        name = (TextView) this.findViewById(R.id.name);
        cap = (TextView) this.findViewById(R.id.cap);
        channel = (TextView) this.findViewById(R.id.channel);
        channelWidth = (TextView) this.findViewById(R.id.channelwidth);
        speed = (TextView) this.findViewById(R.id.speed);
        dns = (TextView) this.findViewById(R.id.dns);
        rssi = (TextView) this.findViewById(R.id.rssi);
        bssid = (TextView) this.findViewById(R.id.bssid);
        ip = (TextView) this.findViewById(R.id.ip);
        neighbor = (TextView) this.findViewById(R.id.neighbor);
        same = (TextView) this.findViewById(R.id.same);
        type = (TextView) this.findViewById(R.id.type);
        apType = (TextView) this.findViewById(R.id.apType);
        // This must run after all the findViewById calls, since showWifiResult writes to every
        // field.
        showWifiResult();
    }

    private void showWifiResult() {
        WifiResult wifiResult = WifiInfoManager.getInstance().getWifiResult(this);
        if (wifiResult != null) {
            name.setText(wifiResult.name);
            cap.setText(wifiResult.capabilities);
            // Units are added only for display, for example a channelWidth of 80 becomes "80MHz";
            // speed and rssi below get "Mbps" and "dBm" the same way.
            channelWidth.setText(wifiResult.channelWidth + "MHz");
            channel.setText(String.valueOf(wifiResult.channel));
            dns.setText(wifiResult.getDns());
            ip.setText(wifiResult.getIp());
            bssid.setText(wifiResult.getBssId());
            // Band code 0 reads as 2.4G, and every other value reads as 5G.
            type.setText(wifiResult.type == 0 ? "2.4G" : "5G");

            // The match ignores case, so "dual_band" also shows 双频, and any other AP type string
            // shows 单频.
            if (wifiResult.getApType().equalsIgnoreCase("DUAL_BAND")) {
                apType.setText("双频");
            } else {
                apType.setText("单频");
            }
            speed.setText(wifiResult.speed + "Mbps");
            rssi.setText(wifiResult.rssi + "dBm");
            // Numbers go through String.valueOf, as channel does, because TextView.setText(int)
            // would look the value up as a string resource id instead of showing it.
            neighbor.setText(String.valueOf(wifiResult.getNeighborFreq()));
            same.setText(String.valueOf(wifiResult.getSameFreq()));
        }
    }
}
