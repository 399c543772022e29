/*
 * Keeps a foreground service that follows connectivity changes, tracks whether the device is on
 * Wi-Fi and which SSID it uses, and runs a repeating Wi-Fi scan loop. Connectivity broadcasts go
 * through refreshNetwork: checkNetwork updates the shared disconnection flag and network type,
 * then handleWifiChange reacts to an SSID change by applying stored ISP and bandwidth settings and
 * running the FTTR check. startScan starts the loop; ScanResultReceiver schedules message 1000 one
 * second later and ScanHandler turns it into the next scan, until stopScan or onDestroy removes
 * it. Clients bind through LocalBinder, and scan results arrive only after registerScanReceiver
 * has been called.
 */
package com.huawei.hwbest.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hwbest.R;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.entity.CollectorResults;
import com.huawei.hwbest.entity.TestResultInstance;
import com.huawei.hwbest.entity.settings.IpBandWidthInfo;
import com.huawei.hwbest.manager.CollectorManager;
import com.huawei.hwbest.manager.FttrManager;
import com.huawei.hwbest.manager.WifiInfoManager;
import com.huawei.hwbest.setting.SettingManager;
import com.huawei.hwbest.utils.BandWidthSetUtils;
import com.huawei.hwbest.utils.ToastUtil;

import java.util.ArrayList;

public class NetworkListenService extends Service {
    private static final AppLogger logger = new AppLogger("NetworkListenService");

    /**
     * Counts processed scan batches. On the 10th it triggers a Wi-Fi config refresh and goes back
     * to 0.
     */
    private int scanCount;

    /**
     * SSID as returned by WifiManager, quotes included. Empty means no SSID has been seen since
     * start or since Wi-Fi was lost, so the next one takes the first-load branch.
     */
    private String wifiId = "";

    /**
     * SSID with its surrounding quotes removed. It is stored in TestResultInstance and matched
     * against the stored bandwidth entries.
     */
    private String wifiName = "";

    private BroadcastReceiver connectivityReceiver = null;

    private BroadcastReceiver scanReceiver = null;

    /**
     * Built in onCreate but not registered there; registerScanReceiver uses it later.
     */
    private IntentFilter scanResultFilter;

    // -1: unknown, 1: wifi disconnected, 2: wifi connected
    private int wifiState = -1;

    /**
     * Time of the last processed scan batch. Batches arriving within 1000 ms of it are not stored.
     */
    private long lastScanTime;

    private ScanHandler scanHandler = null;

    private final LocalBinder binder = new LocalBinder();

    /**
     * Set by startScan and cleared by stopScan. ScanResultReceiver ignores results while it is
     * false.
     */
    private boolean scanning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.info(" start service ");
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channel "1" is created before the builder that refers to it, and the service goes to the
        // foreground at once.
        NotificationChannel mChannel = new NotificationChannel("1", NetworkListenService.class.getName(),NotificationManager.IMPORTANCE_HIGH);
        Notification.Builder builder;
        if(manager!=null){
            manager.createNotificationChannel(mChannel);
        }
        builder = new Notification.Builder(getApplicationContext(),"1");
        Notification notification = builder.build();
        startForeground(1, notification);
        // Created before checkNetwork runs, because checkNetwork may remove its pending messages.
        scanHandler = new ScanHandler();
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
        scanReceiver = new ScanResultReceiver();
        scanResultFilter = new IntentFilter();
        scanResultFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The first check passes false. It sets the disconnection flag and network type but does
        // not read the SSID; that waits for the next connectivity broadcast or start command.
        checkNetwork(false);
    }

    @Override
    public void onDestroy() {
        logger.debug(" kill this service");
        // Both receivers are released here, and the scan loop is ended.
        unregisterReceiver(connectivityReceiver);
        // Clearing the flag and removing message 1000 keeps both a queued message and a late scan
        // result from restarting the loop.
        this.scanning = false;
        this.scanHandler.removeMessages(1000);
        // scanReceiver is registered only by registerScanReceiver, so unregistering it throws
        // IllegalArgumentException when that call never happened; the exception is logged and
        // shutdown goes on.
        try {
            unregisterReceiver(scanReceiver);
        } catch (IllegalArgumentException e) {
            logger.debug(" scan receiver not registered");
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The first command follows onCreate, which has already checked the network. Later
        // commands do a full refresh with false, so no toast is shown and no scan is started.
        if (isFirstStart) {
            isFirstStart = false;
        } else {
            refreshNetwork(false);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void refreshNetwork(boolean isDoChecked) {
        // Must run first: it sets the disconnection flag that decides whether handleWifiChange
        // runs. The true value comes only from connectivity broadcasts and enables the disconnect
        // toast and the scan start.
        checkNetwork(isDoChecked);
        if (!TestResultInstance.getInstance().isNetworkDisconnection()) {
            NetworkListenService.this.handleWifiChange((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE), isDoChecked);
        }
    }

    /**
     * Ends the scan loop and unregisters the receiver that registerScanReceiver added.
     */
    public void stopScan() {
        this.scanning = false;
        this.scanHandler.removeMessages(1000);
        unregisterReceiver(scanReceiver);
    }

    private void checkNetwork(boolean isDoChecked) {
        ConnectivityManager conMann = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMann.getActiveNetworkInfo();
        // When there is no active network, or it is unavailable, the pending scan message is
        // removed, Wi-Fi is marked disconnected and the flag is set; the stored network type is
        // left as it was.
        if (networkInfo == null || !networkInfo.isAvailable()) {
            this.scanHandler.removeMessages(1000);
            WifiInfoManager.getInstance().wifiDisconnect();
            TestResultInstance.getInstance().setNetworkDisconnection(true);
            return;
        }
        updateNetworkType(conMann, isDoChecked);
        TestResultInstance.getInstance().setNetworkDisconnection(false);
    }

    private void updateNetworkType(ConnectivityManager conMann, boolean isDoChecked) {
        CollectorResults collectorResults = TestResultInstance.getInstance().getCollectorResults();
        if (collectorResults == null) {
            collectorResults = new CollectorResults();
            TestResultInstance.getInstance().setCollectorResults(collectorResults);
        }

        // Only a Wi-Fi state of CONNECTED or CONNECTING sets the type to TYPE_WIFI, and the RSSI
        // read here is only logged. Any other state drops the pending scan and marks Wi-Fi
        // disconnected without changing the stored type.
        android.net.NetworkInfo.State state = conMann.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int signalStrength = wifiManager.getConnectionInfo().getRssi();
            logger.info("wifi signalStrength is " + signalStrength);
            logger.info("ConnectivityManager.TYPE_WIFI = " + ConnectivityManager.TYPE_WIFI);
            TestResultInstance.getInstance().setNetworkType(ConnectivityManager.TYPE_WIFI);
            collectorResults.setNetworktypes(ConnectivityManager.TYPE_WIFI);
            return;
        }

        this.scanHandler.removeMessages(1000);
        WifiInfoManager.getInstance().wifiDisconnect();
    }

    /**
     * 查看监听网络的状态
     */
    private void handleWifiChange(ConnectivityManager con, boolean isDoChecked) {
        // For any stored type other than Wi-Fi, the toast shows only on a broadcast-triggered call
        // whose previous state was 2. Setting the state to 1 means repeated broadcasts while off
        // Wi-Fi show it once, and clearing wifiId makes the next SSID a first load.
        if (TestResultInstance.getInstance().getNetworkType() != ConnectivityManager.TYPE_WIFI) {
            //断网，弹toast
            if (isDoChecked && wifiState == 2) {
                ToastUtil.showToast(NetworkListenService.this, getString(R.string.toast_wifi_dis));
            }
            wifiState = 1;
            wifiId = "";
            this.scanHandler.removeMessages(1000);
            WifiInfoManager.getInstance().wifiDisconnect();
            return;
        }

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();

        // An empty SSID or the "<unknown ssid>" placeholder returns before wifiState changes.
        if (StringUtil.isEmpty(ssid) || "<unknown ssid>".equals(ssid)) {
            return;
        }
        wifiState = 2;
        // Only broadcast-triggered calls start scanning and call configWifi with false.
        if(isDoChecked){
            this.startScan();
            WifiInfoManager.getInstance().configWifi(NetworkListenService.this,false);
        }
        logger.info(" onWifiSSIDChanged wifiId = " + wifiId);
        // An unchanged SSID returns here, so settings are reapplied only on a change. Both
        // branches store the new SSID, apply its config and run the FTTR check.
        if (!StringUtil.isEmpty(wifiId) ) {
            if (wifiId.equals(ssid)) {
                return;
            }
            logger.debug("wifiId = " + wifiId + ",tempedWifiId = " + ssid);
            wifiId = ssid;
            applyWifiConfig(ssid);
            FttrManager.getInstance().checkFttr(this,null);
        } else {
            logger.info(" first load config information tempwifiId = "+ssid);
            wifiId = ssid;
            applyWifiConfig(ssid);
            FttrManager.getInstance().checkFttr(this,null);
        }
    }

    public void startScan() {
        scanning = true;
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
    }

    private class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Results are dropped unless scanning is on and the network is not flagged as
            // disconnected.
            if (!WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction()) ||
                    !NetworkListenService.this.scanning || TestResultInstance.getInstance().isNetworkDisconnection()) {
                return;
            }
            WifiManager manager;
            // Throttles processing: with results at t=0 and t=400 ms, the second is neither
            // counted nor stored, but it still schedules the next scan below.
            if (System.currentTimeMillis() - NetworkListenService.this.lastScanTime >= 1000) {
                scanCount++;
                NetworkListenService.this.lastScanTime = System.currentTimeMillis();

                if (scanCount == 10) {
                    WifiInfoManager.getInstance().configWifi(context,true);
                    scanCount = 0;
                }

                manager = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfoManager.getInstance().setScanResults(manager.getScanResults());
            }

            // Scheduled on every accepted broadcast, throttled ones included, so a new scan starts
            // one second after each result until message 1000 is removed.
            NetworkListenService.this.scanHandler.sendEmptyMessageDelayed(1000, 1000);
        }
    }

    /**
     * True until the first onStartCommand, which skips its refresh because onCreate has already
     * checked.
     */
    private boolean isFirstStart = true;

    private void applyWifiConfig(String wifiName) {
        // Removes the first and last characters, the quotes around an SSID from WifiManager:
        // "\"Home\"" becomes "Home". The argument needs at least two characters.
        this.wifiName = wifiName.substring(1, wifiName.length() - 1);
        if (wifiName.equalsIgnoreCase("unknown ssid")) {
            this.wifiName = getResources().getString(R.string.status_unknown);
        }

        TestResultInstance.getInstance().setWifiName(this.wifiName);
        logger.info("before ISP= " + SettingManager.getInstance().getIsp() + ",before Bandwidth = "
                + SettingManager.getInstance().getBandwidth());
        logger.info("ISP reset = " + SettingManager.getInstance().getIsp() + ",Bandwidth reset = "
                + SettingManager.getInstance().getBandwidth());
        ArrayList<IpBandWidthInfo> ipInfoList = SettingManager.getInstance().getIpBandWidthInfoList();
        logger.info("ipInfoList size :"+ipInfoList.size());
        logger.info("ipInfoList :"+ipInfoList.toString());
        if (!ipInfoList.isEmpty()) {
            logger.info("ipInfoList size :"+ipInfoList.size());
            // The first non-null entry whose wifi id equals the unquoted name supplies the ISP and
            // bandwidth, and the loop stops there. With no match the settings are left untouched.
            for (IpBandWidthInfo info : ipInfoList) {
                if (info == null) {
                    continue;
                }

                if (!this.wifiName.equals(info.getWifiId())) {
                    continue;
                }

                String ispNameFromSetting = info.getBandWidth();
                BandWidthSetUtils.setBanwidthInfo(info.getIsp(), ispNameFromSetting, "netlisten");
                break;
            }
        }
        // Runs on every applied SSID, whether or not an entry matched.
        CollectorManager.getInstance().resetIndex();
    }


    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Makes sure collector results exist. Only CONNECTIVITY_ACTION triggers a refresh;
            // WIFI_STATE_CHANGED_ACTION is received but not acted on.
            CollectorResults collectorResults = TestResultInstance.getInstance().getCollectorResults();

            if (collectorResults == null) {
                collectorResults = new CollectorResults();
                TestResultInstance.getInstance().setCollectorResults(collectorResults);
            }
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                logger.info("NetworkListenReceiver receive");
                refreshNetwork(true);
            }
        }

    }

    private class ScanHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Message 1000 is the only code handled; each one starts the next scan of the loop.
            if (msg.what == 1000) {
                startScan();
            }
        }
    }

    public void registerScanReceiver() {
        // Needed before ScanResultReceiver gets any results; the service never calls this itself.
        this.registerReceiver(this.scanReceiver, this.scanResultFilter);
    }

    public class LocalBinder extends Binder {
        /**
         * Returns the running instance, so bound clients can call startScan, stopScan and
         * registerScanReceiver on it.
         */
        public NetworkListenService getService() {
            return NetworkListenService.this;
        }
    }

}
