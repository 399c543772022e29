/*
 * Runs a Wi-Fi roaming test on top of the base manager: startTest first loads the saved result
 * list, and stopTest reports the test item, then appends, uploads and saves it, unless no roam was
 * seen.
 */
package com.huawei.hwbest.manager;

import android.content.Context;
import android.util.Log;

import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.setting.SettingManager;

public class WifiAroundManager extends BaseWifiAroundManager {
    private static final AppLogger LOG = new AppLogger(WifiAroundManager.class.getSimpleName());

    public WifiAroundManager( Context context, WifiAroundListener wifiAroundListener) {
        super(context,wifiAroundListener);
    }

    @Override
    public void startTest(){
        resultList = SettingManager.getInstance().getResultList();
        super.startTest();
    }

    @Override
    public synchronized void stopTest() {
        if(!flag) return ;
        super.stopTest();
        Log.e("wifiaround", "11113");
        // With no switch flagged and either no switch time or no after-switch BSSID, no roam was
        // seen, so success(null) is reported and nothing is saved.
        if(!wifiTestItem.isSwitch() && (bssidSwitchTime == 0 || StringUtil.isEmpty(wifiTestItem.getAfterBssid()))){
            LOG.info("SCN==%s", "未检测到WiFi切换或完全无感知漫游");
            success(null);
            return ;
        }
        Log.e("wifiaround", "11114");
        computeAndUpdateUi();

        resultList.add(wifiTestItem);
        uploadResult();
        success(wifiTestItem);
        SettingManager.getInstance().saveResultList(resultList);
    }

}
