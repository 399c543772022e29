/*
 * Extends the base Wi-Fi-around manager, keeping its start unchanged and, on stop, choosing
 * whether to deliver the tested item or a null result.
 */
package cn.veltanix.netmaster.manager;

import android.content.Context;

import cn.veltanix.netmaster.utils.StringUtil;

public class WifiAroundManager extends BaseWifiAroundManager {

    public WifiAroundManager(Context context, WifiAroundListener listener) {
        super(context, listener);
    }

    @Override
    public void startTest(){
        super.startTest();
    }
    @Override
    public synchronized void stopTest(){
        // Returns early unless flag is set. After the base stop, it reports the item if it
        // switched, or if a switch time and an after-BSSID exist; otherwise it reports null.
        if(!flag){
            return;
        }
        super.stopTest();
        if(wifiTestItem.isSwitch()||(bssidSwitchTime!=0&&!StringUtil.isEmpty(wifiTestItem.getAfterBssid()))) {
            computeAndUpdateUi();
            success(wifiTestItem);
        }else{
            success(null);
        }
    }
}
