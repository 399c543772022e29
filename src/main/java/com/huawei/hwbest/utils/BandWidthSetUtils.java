/*
 * Keeps a short per-wifiId history of bandwidth and ISP records, and pushes the current bandwidth
 * and ISP into both the settings singleton and the shared test result collector.
 */
package com.huawei.hwbest.utils;

import com.huawei.hwbest.entity.TestResultInstance;
import com.huawei.hwbest.entity.settings.IpBandWidthInfo;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.setting.SettingManager;

import java.util.ArrayList;
import java.util.Iterator;

public class BandWidthSetUtils {
    private static final AppLogger logger = new AppLogger(BandWidthSetUtils.class.getName());

    private BandWidthSetUtils() {
    }

    /**
     * Drops the oldest record when five or more are held, removes every record with the same
     * wifiId, then appends the new one last; e.g. five records with one matching wifiId shrink to
     * three, and the add brings the list to four.
     */
    public static void addBandwidthInfoToList(ArrayList<IpBandWidthInfo> list, String isp, String bandWidth, String wifiId) {
        if (list.size() >= 5) {
            list.remove(0);
        }

        Iterator it = list.iterator();
        while (it.hasNext()) {
            IpBandWidthInfo i = (IpBandWidthInfo) it.next();
            if (i.getWifiId().equals(wifiId)) {
                it.remove();
            }
        }

        IpBandWidthInfo data = new IpBandWidthInfo();
        data.setWifiId(wifiId);
        data.setBandWidth(bandWidth);
        data.setIsp(isp);
        list.add(data);
    }

    public static void setBanwidthInfo(String isp, String bandWidth, String wifiId) {
        logger.info("%s, saved Bandwidth = %s,ISP = %s", new Object[]{wifiId, bandWidth, isp});
        SettingManager.getInstance().setBandwidth(bandWidth);
        SettingManager.getInstance().setIsp(isp);
        TestResultInstance.getInstance().getCollectorResults().setBandwidths(bandWidth, 1);
        TestResultInstance.getInstance().getCollectorResults().setIsp(isp);
    }
}
