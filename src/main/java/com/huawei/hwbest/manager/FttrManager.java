/*
 * Runs a time-limited check on the current Wi-Fi network. checkFttr reads the Wi-Fi result,
 * replaces any running FttrTask with one for its BSSID and IP, and arms a timer that stops the
 * task after 5000 ms. getCurrent looks up stored info for the current BSSID in FttrShare.
 */
package com.huawei.hwbest.manager;

import android.content.Context;

import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.task.FttrTask;
import com.huawei.hwbest.entity.result.WifiResult;
import com.huawei.hwbest.entity.wifi.FttrInfo;
import com.huawei.hwbest.share.FttrShare;

import java.util.Timer;
import java.util.TimerTask;

public class FttrManager {

    private static final AppLogger LOG = new AppLogger("DataManager");

    private static FttrManager instance;
   private FttrTask fttrTask;
   private Timer countDownTimer;

    private FttrManager() {
    }


    /**
     * 获取单例
     */
    public static FttrManager getInstance() {
        if (instance == null) {
            instance = new FttrManager();
        }
        return instance;
    }


    /**
     * 执行检测
     */
    public void checkFttr(final Context context, final FttrListener listener) {
        if (context == null) {
            return;
        }

        WifiInfoManager.getInstance().configWifi(context, false);
        WifiResult wifiResult = WifiInfoManager.getInstance().getWifiResult();
        // Nothing starts without a Wi-Fi result; an earlier task is stopped first so that only one
        // runs.
        if (wifiResult != null ){
            if(fttrTask != null) {
                fttrTask.stop();
            }
            fttrTask = new FttrTask(wifiResult.bssId,wifiResult.getIp(), listener);
            fttrTask.start();
            countDown();
        }
    }
    protected void countDown() {
        // A previous timer is cancelled, so a repeated check gets the full 5000 ms; when the timer
        // fires, its thread stops whichever task is current at that moment.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new Timer();
        countDownTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (fttrTask != null) {
                    fttrTask.stop();
                }
            }
        }, 5000);
    }


    public FttrInfo getCurrent(Context context) {
        WifiInfoManager.getInstance().configWifi(context, false);
        WifiResult wifiResult = WifiInfoManager.getInstance().getWifiResult();
        // Null when no Wi-Fi result is available.
        if (wifiResult == null){
            return null;
        }
       return  FttrShare.getInstance().getInfo(wifiResult.bssId);
    }



    public interface FttrListener {
        void finish(FttrInfo result);

        void failed();
    }

}
