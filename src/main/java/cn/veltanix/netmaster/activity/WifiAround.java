/*
 * Runs the Wi-Fi roaming delay test. The start and cancel buttons start and stop a
 * WifiAroundManager, which reports back through a listener. Each callback posts its view update
 * with runOnUiThread, so the manager can report from any thread. Countdown and failure text
 * replace earlier text, while each roaming event and each result is appended. The test is stopped
 * when the activity is destroyed.
 */
package cn.veltanix.netmaster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.veltanix.netmaster.R;
import com.huawei.hwbest.entity.wifi.UdpInfo;
import cn.veltanix.netmaster.entity.wifi.WifiAroundBean;
import cn.veltanix.netmaster.manager.BaseWifiAroundManager;
import cn.veltanix.netmaster.manager.WifiAroundManager;
import cn.veltanix.netmaster.utils.Utils;

import java.util.List;

/**
 * @description:漫游时延测试
 */
public class WifiAround extends BaseActivity {
    private TextView textView1, textView2, textView3, textView4;
    private WifiAroundManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_around_test);
        TextView textView = (TextView) this.findViewById(R.id.tv_title);
        textView.setText(this.getResources().getString(R.string.title_room_test));
        // 标题栏设置
        ImageButton left = (ImageButton) this.findViewById(R.id.iv_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        left.setVisibility(View.VISIBLE);
        textView1 = findViewById(R.id.text1);
        textView2 = findViewById(R.id.text2);
        textView3 = findViewById(R.id.text3);
        textView4 = findViewById(R.id.text4);
        // These listeners read manager when clicked, so assigning it a few lines later is enough:
        // clicks can only arrive after onCreate returns.
        findViewById(R.id.start).setOnClickListener(v -> manager.startTest());
        findViewById(R.id.cancel).setOnClickListener(v -> manager.stopTest());
        manager = new WifiAroundManager(this, new BaseWifiAroundManager.WifiAroundListener() {
            @Override
            public void onSuccess(WifiAroundBean wifiAroundBean) {
                // A null bean means no switch happened during the test, and that is shown in place
                // of any earlier text.
                if (wifiAroundBean == null) {
                    runOnUiThread(() -> textView3.setText("未发生切换"));
                    return;
                }
                runOnUiThread(() -> {
                    // append keeps earlier results, and the switch time, loss rate and delay
                    // follow one another with no separator between them.
                    textView3.append("time:" + wifiAroundBean.getSwitchTime());
                    textView3.append("lost:" + wifiAroundBean.getLostRate());
                    textView3.append("delay:" + wifiAroundBean.getDelay());
                });
            }

            @Override
            public void onFailed(String error) {
                runOnUiThread(() -> textView4.setText("失败原因:" + error));
            }

            @Override
            public void onCountDown(int remainTime) {
                runOnUiThread(() -> textView1.setText("剩余测试时间:" + remainTime));
            }

            @Override
            public void onAround(int index, long time) {
                runOnUiThread(() -> {
                    // Only the time gets a line break before it, so a roam at index 2 with time
                    // 1500 appends "index:2" followed by a new line "time:1500".
                    textView2.append("index:" + index);
                    textView2.append("\r\ntime:" + time);
                });
            }

            @Override
            public void onProgress(List<UdpInfo> result) {
                // An empty list is skipped so that get(size - 1) never runs on it; otherwise only
                // the receive delay of the last UdpInfo is shown.
                if (Utils.isEmpty(result)) {
                    return;
                }
                runOnUiThread(() -> textView4.setText("udpinfo:" + result.get(result.size() - 1).getReceiveDelay()));
            }
        });
    }

    @Override
    protected void onDestroy() {
        manager.stopTest();
        super.onDestroy();
    }
}
