/*
 * Keeps Wi-Fi scans repeating while enabled. startScanWifi requests a scan; the receiver hands
 * results to WifiInfoManager.setScanResult at most once per 1000 ms and schedules the next scan
 * through the handler. regReceiver must run before results can arrive, and unRegReceiver stops the
 * loop and unregisters only after a scan was started.
 */
package com.huawei.hwbest.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.entity.TestResultInstance;

public class WifiScanManager {
    /**
     * Used both as the handler message code and as the delay in milliseconds before the next scan.
     */
    public final static int SCAN_WIFI_DELAY = 1000;
    private final static AppLogger LOG = new AppLogger(WifiScanManager.class.getSimpleName());
    private ScanHandler handler;
    private long lastTime;
    private Context mContext;
    private final ScanReceiver wifiReceiver;
    private final IntentFilter wifiFilter;
    private boolean scan;

    public WifiScanManager(Context context) {
        this.mContext = context;
        handler = new ScanHandler();
        wifiReceiver = new ScanReceiver();
        wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    }

    public void regReceiver(){
        mContext.registerReceiver(wifiReceiver,wifiFilter);
    }

    public void startScanWifi() {
        scan = true;
        WifiManager wifiManager = (WifiManager)mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
    }

    public void unRegReceiver(){
        if(scan){
            scan = false;
            handler.removeMessages(SCAN_WIFI_DELAY);
            mContext.unregisterReceiver(wifiReceiver);
        }
    }

    /**
     * Created with no Looper argument, so it delivers on the looper of the thread that builds the
     * manager.
     */
    private class ScanHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == SCAN_WIFI_DELAY){
                startScanWifi();
            }
        }
    }

    private class ScanReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())){
                if(scan){
                    // While the network is marked disconnected no next scan is scheduled, so the
                    // loop ends until startScanWifi is called again.
                    if(!TestResultInstance.getInstance().isNetworkDisconnection()){
                        if(System.currentTimeMillis() - lastTime >= 1000){
                            lastTime = System.currentTimeMillis();
                            WifiInfoManager.getInstance().setScanResult(context);
                        }
                        handler.sendEmptyMessageDelayed(SCAN_WIFI_DELAY,SCAN_WIFI_DELAY);
                    }
                }
            }
        }
    }
}
