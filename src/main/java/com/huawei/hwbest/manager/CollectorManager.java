/*
 * Keeps the chosen bandwidth and operator strings in a lazily created singleton, loading them from
 * SettingManager at construction and again on resetIndex. checkCollector validates the shared
 * collector results in TestResultInstance and returns bit flags. Only when no flag is set does it
 * publish the checked copy to TestManager, together with the last location from updateLoction.
 * Those flags feed syncCacheData, which on a bandwidth or ISP error looks up saved per-Wi-Fi
 * bandwidth entries and applies the first usable one. initCacheCollector must run before
 * setNetInfo gets a non-empty SSID, because that path writes into the shared collector results.
 */
package com.huawei.hwbest.manager;

import android.content.Context;

import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.analyze.ActionCall;
import com.huawei.hwbest.entity.CollectorResults;
import com.huawei.hwbest.entity.TestResultInstance;
import com.huawei.hwbest.entity.map.LocationBean;
import com.huawei.hwbest.entity.settings.IpBandWidthInfo;
import com.huawei.hwbest.setting.SettingManager;
import com.huawei.hwbest.utils.BandWidthSetUtils;

import java.util.ArrayList;

/**
 * collectormanage
 */
public class CollectorManager {

    private static final AppLogger LOG = new AppLogger(CollectorManager.class.getSimpleName());

    /**
     * bandwidth is invalid
     */
    public static final int ERR_BANDWITH = 1;

    /**
     * isp is error
     */
    public static final int ERR_ISP = 2;

    /**
     * collector is error
     */
    public static final int ERR_COLLECTOR = -1000;

    /**
     * Created on the first call to the synchronized getInstance and reused after that.
     */
    private static CollectorManager instance;

    /**
     * Both strings use "" for no value. resetIndex restores them from settings, while the setters
     * overwrite them without saving anywhere.
     */
    private String bandwith = "";
    private String operator = "";

    private final String[] bandwithArray =
            new String[]{"20M", "50M", "100M", "200M", "300M", "500M", "1000M"};

    /**
     * Stays null until updateLoction is called. checkCollector attaches it only to a result that
     * passed every check.
     */
    private LocationBean locationBean;

    private CollectorManager() {
        resetIndex();
    }

    /**
     * instance
     *
     * @return CollectorManager
     */
    public synchronized static CollectorManager getInstance() {
        if (instance == null) {
            instance = new CollectorManager();
        }
        return instance;
    }

    /**
     * check collector
     *
     * @return int
     */
    public int checkCollector() {
        if (TestResultInstance.getInstance().getCollectorResults() == null) {
            LOG.error("collector is null!");
            // The -1000 code is negative and distinct from the flag bits. syncCacheData ANDs it
            // with 1 and with 2 and gets 0 both times, so it never triggers a sync.
            return ERR_COLLECTOR;
        }
        int res = 0;
        CollectorResults collectorResults =
                TestResultInstance.getInstance().getCollectorResults().copy();
        // Bandwidth is checked only when the network type is above 0, so with type 0 a negative
        // band value is ignored. Flags are ORed: a bad bandwidth plus an empty ISP returns 1 | 2 =
        // 3.
        if (collectorResults.getNetworktypes() > 0 && (collectorResults.getBandFloatValue() < 0)) {
            LOG.error("bandwith is invalid!");
            res |= ERR_BANDWITH;
        }
        if (StringUtil.isEmpty(collectorResults.getIsp())) {
            LOG.error("isp is null!");
            res |= ERR_ISP;
        }
        // Nothing is published on any failure, so TestManager keeps whatever collector results it
        // had before.
        if (res == 0) {
            if (locationBean != null) {
                collectorResults.setLocation(locationBean);
            }
            TestManager.getInstance().setCollectorResults(collectorResults);
        }
        return res;
    }

    public String getBandwith() {
        return bandwith;
    }

    /**
     * get isp flag
     *
     * @return an flag of isp
     */
    public String getOperator() {
        return operator;
    }

    /**
     * initialize cache collector
     */
    public void initCacheCollector() {
        CollectorResults collectorResults = new CollectorResults();
        TestResultInstance.getInstance().setCollectorResults(collectorResults);
        // The new object is registered first and then given the network type currently stored in
        // TestResultInstance.
        collectorResults.setNetworktypes(TestResultInstance.getInstance().getNetworkType());
    }

    /**
     * reset bandwidth and isp
     */
    public void resetIndex() {
        // An empty setting resets the field to "" rather than keeping the value from an earlier
        // call.
        if (!StringUtil.isEmpty(SettingManager.getInstance().getOperator())) {
            operator = SettingManager.getInstance().getOperator();
        } else {
            operator = "";
        }
        if (!StringUtil.isEmpty(SettingManager.getInstance().getBandwidth())) {
            bandwith = SettingManager.getInstance().getBandwidth();
        } else {
            bandwith = "";
        }
    }

    public void setBandwith(String bandwith) {
        this.bandwith = bandwith;
    }

    /**
     * set isp flag
     *
     * @param index isp flag
     */
    public void setIndex(String index) {
        // Writes the same operator field as setOperator.
        this.operator = index;
    }

    /**
     * set network, bandwidth and isp
     *
     * @param isp isp
     * @param bandwidth bandwidth
     * @param specialSsid wifi ssid
     */
    public void setNetInfo(String isp, String bandwidth, String specialSsid) {
        ArrayList<IpBandWidthInfo> bandwidthList = SettingManager.getInstance().getIpBandWidthList();
        // The saved list is changed in place and written back to settings. Only then is it applied
        // as the current bandwidth and ISP, with the "dialog" source label.
        BandWidthSetUtils.addBandwidthInfoToList(bandwidthList, isp, bandwidth, specialSsid);
        if (!StringUtil.isEmpty(specialSsid)) {
            // A non-empty SSID forces network type 1 on the shared collector results. This throws
            // if initCacheCollector has not created them yet.
            TestResultInstance.getInstance().getCollectorResults()
                    .setNetworktypes(1);
        }
        SettingManager.getInstance().setBandWidthList(bandwidthList);
        BandWidthSetUtils.setBanwidthInfo(isp, bandwidth, "dialog");
    }

    /**
     * set isp flag
     *
     * @param index isp flag
     */
    public void setOperator(String index) {
        this.operator = index;
    }

    public void syncBandwith(Context context, ActionCall ac) {
        String wifiName = TestResultInstance.getInstance().getWifiName();
        // Without a Wi-Fi name there is nothing to match, so no setting is applied and ac is not
        // called.
        if (StringUtil.isEmpty(wifiName)) {
            return;
        }
        ArrayList<IpBandWidthInfo> list = SettingManager.getInstance().getIpBandWidthList();
        if (list.isEmpty()) {
            return;
        }
        for (IpBandWidthInfo ipb : list) {
            if (ipb == null) {
                continue;
            }
            // The first entry for this Wi-Fi name that has both a bandwidth and an ISP wins.
            // Matching entries missing either field are skipped and the search goes on; if none
            // qualifies, ac is never called.
            if (wifiName.equals(ipb.getWifiId())) {
                String bandWidth = ipb.getBandWidth();
                String isp = ipb.getIsp();
                if (StringUtil.isEmpty(bandWidth) || StringUtil.isEmpty(isp)) {
                    continue;
                }
                BandWidthSetUtils.setBanwidthInfo(isp, bandWidth, "collectorManager");
                ac.call();
                return;
            }
        }
    }

    /**
     * sync cache data
     *
     * @param errCode errcode
     * @param ac ActionCall
     */
    public void syncCacheData(int errCode, Context context, ActionCall ac) {
        // errCode 1, 2 or 3 triggers a sync and 0 does not. ERR_COLLECTOR (-1000) has both low
        // bits clear, so it does not trigger one either.
        if ((errCode & ERR_BANDWITH) > 0 || (errCode & ERR_ISP) > 0) {
            syncBandwith(context, ac);
        }
    }

    /**
     * update location
     *
     * @param locationBean
     */
    public void updateLoction(LocationBean locationBean) {
        this.locationBean = locationBean;
        // The location is kept for later checkCollector calls and also pushed to TestManager at
        // once.
        TestManager.getInstance().updateLocation(locationBean);
    }

}
