/*
 * Keeps a process-wide snapshot of the connected Wi-Fi link and turns it into WifiResult records.
 * configWifi stores DHCP data, the scan list and the connection info. When recording, it also
 * appends a WifiPerResult sample and calls getWifiResult. getWifiResult sorts scanned APs into
 * same-frequency and neighbor lists, fills gateway, DNS, band type and location, then looks up the
 * AP vendor and uploads the result. A second snapshot is set by setScanResult, read by
 * getSecondScanResult and getThreeSpeedResult, and kept apart from the first; setting it notifies
 * the listeners. wifiDisconnect clears the first snapshot, so later reads return null or empty.
 */
package com.huawei.hwbest.manager;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.http.HttpCallback;
import com.huawei.hwbest.http.HttpClient;
import cn.veltanix.netmaster.entity.HttpFail;
import com.huawei.hwbest.entity.TestResultInstance;
import com.huawei.hwbest.entity.collector.WifiCurrentInfo;
import cn.veltanix.netmaster.entity.BaseResp;
import com.huawei.hwbest.entity.result.GetBassidFac;
import com.huawei.hwbest.entity.result.WifiPerResult;
import com.huawei.hwbest.entity.result.WifiResult;
import com.huawei.hwbest.entity.threespeed.ThreeSpeedWifiResult;
import com.huawei.hwbest.entity.wifi.DisWifi;
import com.huawei.hwbest.entity.wifi.FttrInfo;
import com.huawei.hwbest.service.NetworkListenService;
import com.huawei.hwbest.setting.SettingManager;
import com.huawei.hwbest.share.FttrShare;
import com.huawei.hwbest.utils.ByteStringConverter;
import com.huawei.hwbest.utils.FrequencyUtil;
import com.huawei.hwbest.utils.IpFormatter;
import com.huawei.hwbest.utils.LocationLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiInfoManager {
    private static final AppLogger LOG = new AppLogger(WifiInfoManager.class.getSimpleName());
    /**
     * Created lazily by getInstance; all callers share this one instance and its fields.
     */
    private static WifiInfoManager instance;
    private static final int NUM_MINUS_ONE = -1;
    private static final int FF = 0xff;
    /**
     * Shift width for walking an int IPv4 address one byte at a time.
     */
    private static final int NUM_EIGHT = 9 - 1;
    private static final int NUM_TWENTY_NINE = 29;
    private static final String POINT = ".";
    public static final String GENERATION = "2.4G";
    public static final String FIFTH_GENERATION = "5G";
    public static final String LINE = "-";
    /**
     * Connection info from the last configWifi; getWifiResult reads it together with dhcpInfo and
     * list, and wifiDisconnect clears all three.
     */
    private WifiInfo info;

    /**
     * Separate snapshot filled by setScanResult and read only by getSecondScanResult and
     * getThreeSpeedResult.
     */
    private WifiInfo secondInfo;
    private List<ScanResult> secondList;
    private OnScanResultsChangeListener secondListener;

    private DhcpInfo dhcpInfo;
    private List<ScanResult> list;

    /**
     * Set after a successful post; while it is true upload sends nothing, and only a failed post
     * clears it again.
     */
    private boolean isUpload = false;
    /**
     * Per-sample link history, one entry per recording configWifi call, kept until clearmPlist.
     */
    private List<WifiPerResult> mPlist;

    /**
     * Neighbor and same-frequency AP counts from the last getWifiResult, copied into the next
     * recorded sample.
     */
    private int nearCount;
    private int sameCount;
    private List<OnScanResultsChangeListener> listeners;
    private Context context;
    /**
     * Cache of vendor names by BSSID, so queryFac asks the server only until a name for that AP
     * has been decoded.
     */
    private Map<String, String> facMap = new HashMap<>();

    private NetworkListenService networkListenService;

    private boolean wifiBind;

    private WifiInfoManager() {
    }

    public static synchronized WifiInfoManager getInstance() {
        if (null == instance) {
            instance = new WifiInfoManager();
        }
        return instance;
    }

    private void getLocation(WifiResult result) {
        LocationLoader.load(context, result);
    }


    /**
     * Above API level 29 this returns the wifi standard. Otherwise it returns -1.
     */
    private int getWifiStandardValue() {
        if(Build.VERSION.SDK_INT > NUM_TWENTY_NINE) {
            return info.getWifiStandard();
        }else {
            return NUM_MINUS_ONE;
        }
    }

    public static String intToIp(int ip) {
        return (ip & FF) +
                POINT +
                ((ip >>>= NUM_EIGHT) & FF) +
                POINT +
                ((ip >>>= NUM_EIGHT) & FF) +
                POINT +
                ((ip >>> NUM_EIGHT) & FF);
    }

    /**
     * Decides whether the connected AP is one band of a dual-band pair by looking for another
     * BSSID whose SSID is the same name with a band suffix. Entries with no BSSID, with the
     * connected BSSID or with no SSID are skipped.
     */
    private boolean isSsidSame(List<ScanResult> results, WifiResult result) {
        String currSsid = result.getName();

        if (currSsid.contains(GENERATION) || currSsid.contains(FIFTH_GENERATION)) {
            for (ScanResult res : results) {
                if (TextUtils.isEmpty(res.BSSID)
                        || res.BSSID.equals(result.getBssIds()))
                    continue;

                if (TextUtils.isEmpty(res.SSID)) continue;
                // 只有2.4G的名称才与其他频段比较
                if (!currSsid.contains(GENERATION)) continue;
                // For "Home-2.4G" this matches a scan entry named "Home-5G" or "Home-", ignoring
                // case; a name that contains 5G but not 2.4G never matches.
                String ssidForCompare = currSsid.replace(GENERATION, FIFTH_GENERATION);
                if (res.SSID.equalsIgnoreCase(ssidForCompare)
                        || res.SSID.equalsIgnoreCase(currSsid.replace(GENERATION, ""))) {
                    return true;
                }

                if (res.SSID.contains(LINE + GENERATION)
                        && res.SSID.equalsIgnoreCase(currSsid.replace(LINE + GENERATION, "")))
                    return true;
            }
        } else {

            for (ScanResult res : results) {
                if (TextUtils.isEmpty(res.BSSID)
                        || res.BSSID.equals(result.getBssIds()))
                    continue;

                if (TextUtils.isEmpty(res.SSID)) continue;

                // For a plain name such as "Home" this matches "Home-2.4G", "Home-5G", "Home2.4G"
                // or "Home5G", ignoring case.
                if (res.SSID.equalsIgnoreCase(currSsid + LINE + GENERATION)
                        || res.SSID.equalsIgnoreCase(currSsid + LINE + FIFTH_GENERATION)
                        || res.SSID.equalsIgnoreCase(currSsid + GENERATION)
                        || res.SSID.equalsIgnoreCase(currSsid + FIFTH_GENERATION))
                    return true;
            }

        }

        return false;
    }

    /**
     * Fills the AP vendor name, from the cache or from the server, then uploads the result. upload
     * runs on every path, including a failed request and a failed decode, so a lookup problem does
     * not stop the upload.
     */
    private void queryFac(WifiResult result, String bssId) {
        if (facMap != null && !StringUtil.isEmpty(facMap.get(bssId))) {
            result.setBssFac(facMap.get(bssId));
            upload(result);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("bssid", bssId);

            HttpClient.get("/mobileInfo/getBssVendorName", params, GetBassidFac.class, new HttpCallback<GetBassidFac>() {
                @Override
                public void fail(HttpFail error) {
                    LOG.error("load bassidFac list error:%s", error.getMsg());
                    upload(result);
                }

                @Override
                public void call(GetBassidFac response) {
                    if (response.getData() != null) {
                        try {
                            // Only a decoded name is cached; after a failed decode the vendor
                            // stays unset and the next query asks the server again.
                            String s = ByteStringConverter.convert(response.getData());
                            if (facMap == null) facMap = new HashMap<>();
                            facMap.put(bssId, s);
                            result.setBssFac(s);
                        } catch (UnsupportedEncodingException e) {
                            LOG.error("load bassidFac list fail:%s", e.getMessage());
                        }
                    } else {
                        LOG.error("load bassidFac list fail:%s", response.getMsg());
                    }
                    upload(result);
                }
            });
        }
    }
    /**
     * Takes a recorded reading of the current link through the shared instance, then stores the
     * SSID reported by the connection info in the collected test results.
     */
    public static void setCurrentWifiResults(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiCurrentInfo wifiCurrentInfo =  WifiCurrentInfo.convertWifiInfoToWifiCurrentInfo(wifiManager.getConnectionInfo());
        // 获取wifi结果
        WifiInfoManager.getInstance().configWifi(context, true);
        // 记录wifi名称
        TestResultInstance.getInstance().getCollectorResults().setWifiName(wifiCurrentInfo.getSsid());
    }

    private void setDhcpInfo(DhcpInfo info) {
        this.dhcpInfo = info;
    }

    /**
     * Widens the result's RSSI range to include rssi. The else branch is enough because both
     * bounds start at the connected RSSI, so max never falls below min. Each call also re-derives
     * the band type of every neighbor recorded so far.
     */
    private void setRssi(WifiResult result, int rssi) {
        if (rssi > result.getRssiMax()) {
            result.setRssiMax(rssi);
        } else {
            if (rssi < result.getRssiMin()) {
                result.setRssiMin(rssi);
            }
        }
        for (DisWifi wifi : result.getNeighbor()) {
            wifi.setType(WifiResult.getFreqType(wifi.getFreq()));
        }
    }

    /**
     * Lowest link speed among the current speed and every recorded sample; with an empty list the
     * result is the current speed.
     */
    private void setSpeed(WifiResult result, List<WifiPerResult> mPlist) {
        int min = result.speed;
        for (int i = 0; i < mPlist.size(); i++) {
            if (mPlist.get(i).getSpeed() < min) {
                min = mPlist.get(i).getSpeed();
            }
        }
        result.setSpeedMin(min);
    }

    /**
     * When recording, the sample is appended before getWifiResult runs. That way setSpeed sees it,
     * and its neighbor and same-frequency counts, copied from the previous run, are then
     * overwritten with fresh ones.
     */
    private void setWifiInfo(WifiInfo info, boolean isNeedRecord) {
        this.info = info;
        if (isNeedRecord) {
            if (mPlist == null) {
                mPlist = new ArrayList<>();
            }
            WifiPerResult mPer = new WifiPerResult();
            mPer.setRssi(info.getRssi());
            mPer.setSpeed(info.getLinkSpeed());
            mPer.setTimestamp(System.currentTimeMillis());

            mPer.setNearFreqCnt(nearCount);
            mPer.setSameFreqCnt(sameCount);
            mPlist.add(mPer);
            getWifiResult();
        }
    }


    /**
     * Posts the result unless an earlier post already succeeded; the response only sets isUpload
     * and is logged.
     */
    private void upload(WifiResult result) {
        if (!isUpload) {
            HttpClient.post("/wifiInfo/saveWifiBaseInfo", null, result, BaseResp.class, false, new HttpCallback<BaseResp>() {
                @Override
                public void fail(HttpFail error) {
                    isUpload = false;
                    LOG.error("upload speedpro err:" + error.getMsg());
                }

                @Override
                public void call(BaseResp response) {
                    isUpload = true;
                    LOG.info("upload speedpro res:" + response.toString());
                }

            });
        }

    }

    public void addListener(OnScanResultsChangeListener l) {
        if (listeners == null)
            listeners = new ArrayList<>();
        listeners.add(l);
    }

    public void clearmPlist() {
        if (mPlist != null) mPlist.clear();
    }

    /**
     * DHCP data and the scan list are stored before setWifiInfo, because a recording call reads
     * both right away in getWifiResult.
     */
    public void configWifi(Context context, boolean isNeedRecord) {
        this.context = context;

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        setDhcpInfo(dhcpInfo);
        // 保存扫描结果
        setScanResults(wifiManager.getScanResults());
        setWifiInfo(info, isNeedRecord);
    }

    /**
     * Returns an empty string once wifiDisconnect has cleared the connection info.
     */
    public String getIp() {
        if (info != null) {
            return IpFormatter.format(info.getIpAddress());
        }
        return "";
    }

    /**
     * 获取当前连接ap信息
     */
    public WifiResult getSecondScanResult() {
        // Builds the result from the second snapshot. A scan entry with the connected BSSID, when
        // present, supplies frequency, security, SSID, BSSID and channel width. Channel and band
        // type are set only when a frequency is known.
        if (secondInfo == null) {
            LOG.info("secondInfo is null");
            return null;
        }
        WifiResult res = new WifiResult();
        String currentBssid = secondInfo.getBSSID();
        res.rssi = (secondInfo.getRssi());
        res.speed = (secondInfo.getLinkSpeed());
        res.freq = secondInfo.getFrequency();
        if (secondList != null) {
            for (ScanResult mResult : secondList) {
                if (mResult.BSSID.equals(currentBssid)) {
                    LOG.info("get Wifi freq from scanResult");
                    res.freq = mResult.frequency;
                    res.capabilities = mResult.capabilities;
                    res.name = mResult.SSID;
                    res.bssId = mResult.BSSID;
                    res.channelWidth =FrequencyUtil.toChannelWidth(mResult.channelWidth);
                    break;
                }
            }
        }
        if (res.freq != 0) {
            res.type = (FrequencyUtil.toFreqType(res.freq));

            int[] channels = FrequencyUtil.getChannels(res.freq);
            res.channel = channels[0];
        }
        return res;
    }

    /**
     * Returns the connected AP's details plus one entry holding level and frequency for every
     * scanned AP, the connected one included; a null second scan list gives no entries.
     */
    public ThreeSpeedWifiResult getThreeSpeedResult() {
        if (secondInfo == null) {
            LOG.info("secondInfo is null");
            return null;
        }
        ThreeSpeedWifiResult res = new ThreeSpeedWifiResult();
        res.name = secondInfo.getSSID();
        res.bssId = secondInfo.getBSSID();
        res.rssi = secondInfo.getRssi();
        res.speed = secondInfo.getLinkSpeed();
        if (secondList != null) {
            for (ScanResult mResult : secondList) {
                ThreeSpeedWifiResult r = new ThreeSpeedWifiResult();
                r.rssi = mResult.level;
                r.freq = mResult.frequency;
                // The scan entry for the connected BSSID replaces the connection's SSID and adds
                // band type and channel width.
                if (!StringUtil.isEmpty(res.bssId) && res.bssId.equals(mResult.BSSID)) {
                    res.name = mResult.SSID;
                    res.freqType = WifiResult.getFreqType(mResult.frequency);
                    res.channelWidth = FrequencyUtil.toChannelWidth(mResult.channelWidth);
                }
                res.add(r);
            }
        }
        return res;
    }

    /**
     * Returns null when there is no connection info. Each scanned AP other than the connected
     * BSSID goes to the same list when its frequency equals the connected one exactly, and to the
     * neighbor list otherwise; each also widens the RSSI range. Besides building the result, this
     * stores the counts for the next sample, patches the latest sample, loads the location and
     * starts the vendor lookup that uploads the result.
     */
    public WifiResult getWifiResult() {
        if (info == null) {
            LOG.info("getWifiResult %s", "wifi is null");
            return null;
        }
        String currentBssid = info.getBSSID();
        WifiResult result = new WifiResult();
        if (!getWifiResult(result, currentBssid)) return null;
        if (list != null) {
            for (ScanResult mResult : list) {
                if (mResult.BSSID.equals(currentBssid))
                    continue;
                DisWifi disWifi = new DisWifi(mResult.frequency, mResult.level, mResult.SSID);
                if (result.getFreq() == mResult.frequency) {
                    result.getSame().add(disWifi);
                    setRssi(result, mResult.level);
                } else {
                    result.getNeighbor().add(disWifi);
                    setRssi(result, mResult.level);
                }
            }
        }
        if (dhcpInfo != null) {
            // The gateway goes through intToIp and becomes the result's IP field, while DNS uses
            // IpFormatter.
            result.setIp(intToIp(dhcpInfo.gateway));
            result.setDns(IpFormatter.format(dhcpInfo.dns1));
        }
        LOG.info("WIFI IP : %s", result.getIp());


        result.setType(WifiResult.getFreqType(result.getFreq()));
        result.setSameFreq(result.getSame().size());
        result.setNeighborFreq(result.getNeighbor().size());

        // The current time in milliseconds serves as the task id.
        result.setTaskId(String.valueOf(System.currentTimeMillis()));

        nearCount = result.getNeighbor().size();
        sameCount = result.getSame().size();

        // Skipped when nothing has been recorded yet; speedMin then stays at the current speed.
        if (mPlist != null) {
            setSpeed(result, mPlist);
            if (mPlist.size() > 0) {
                // The newest sample was created with the previous run's counts, so they are
                // replaced with this run's.
                mPlist.get(mPlist.size() - 1).setSameFreqCnt(sameCount);
                mPlist.get(mPlist.size() - 1).setNearFreqCnt(nearCount);

            }
            LOG.info("nearCount and sameCount: index== %s,nearCount== %s ,sameCount== %s",
                    mPlist.size(), nearCount, sameCount);
        }

        result.setWifiStandardValue(getWifiStandardValue());
        result.setOperator(SettingManager.getInstance().getOperator());
        result.setBroadbandPackage(SettingManager.getInstance().getBroadbandPackage());
        getLocation(result);
        queryFac(result, currentBssid);

        return result;
    }

    public List<WifiPerResult> getmPlist() {
        return mPlist;
    }

    public void removeListener(OnScanResultsChangeListener l) {
        if (listeners != null)
            listeners.remove(l);
    }

    /**
     * Only one scan listener is kept, and a new one replaces the old, unlike addListener, which
     * appends.
     */
    public void setScanListener(OnScanResultsChangeListener l) {
        this.secondListener = l;
    }

    /**
     * 设置手机当前的wifi ap信息
     */
    public void setScanResult(Context context) {
        // Replaces the second snapshot, then calls the scan listener and each added listener.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        secondList = wifiManager.getScanResults();
        secondInfo = wifiManager.getConnectionInfo();
        if (secondListener != null) {
            secondListener.onChange();
        }
        if (listeners != null) {
            // Iterates over a copy, so a listener can add or remove listeners inside onChange
            // without a ConcurrentModificationException.
            for (OnScanResultsChangeListener l : new ArrayList<>(listeners)) {
                l.onChange();
            }
        }
    }

    public void setScanResults(List<ScanResult> scanResults) {
        this.list = scanResults;
    }

    /**
     * 设置wifi断开时，不在记录数据
     */
    public void wifiDisconnect() {
        // After this, getWifiResult returns null and getIp returns "" until the next configWifi;
        // the second snapshot is left as it is.
        info = null;
        dhcpInfo = null;
        list = null;
    }

    /**
     * 获取指定bssid的信息
     */
    private boolean getWifiResult(WifiResult result, String currentBssid) {
        // Fills the base fields from the connection info, then lets the scan entry with the same
        // BSSID override frequency, SSID, BSSID, security and channel width. Always returns true.
        result.setRssi(info.getRssi());
        //若存在已申请的mac地址，则取申请的地址
        result.setMac(StringUtil.isEmpty(SettingManager.getInstance().getMac())?
                info.getMacAddress():SettingManager.getInstance().getMac());
        result.setSpeed(info.getLinkSpeed());
        result.setSame(new ArrayList<>());
        result.setNeighbor(new ArrayList<>());
        result.setShow(new ArrayList<>());
        result.setFreq(info.getFrequency());
        result.setName(info.getSSID());
        result.setBssIds(info.getBSSID());
        if (list != null) {
            
            for (ScanResult mResult : list) {
                if (mResult.BSSID.equals(currentBssid)) {
                    LOG.info("scanResult.BSSID : ==%s ,; info.getBSSID() : %s", mResult.BSSID, currentBssid);
                    
                    result.setFreq(mResult.frequency);
                    result.setCapabilities(mResult.capabilities);
                    result.setName(mResult.SSID);
                    result.setBssIds(mResult.BSSID);
                    result.setChannelWidth(FrequencyUtil.toChannelWidth(mResult.channelWidth));
                    break;
                }
            }
        }
        // Looked up by the BSSID just set, which comes from the scan entry when one matched.
        FttrInfo fttrInfo = FttrShare.getInstance().getInfo(result.bssId);
        if (fttrInfo != null) {
            result.setFttrVendor(fttrInfo.getFactory());
            result.setFttrType(fttrInfo.getType());
        }
        // A name equal to the quoted connection SSID has its first and last characters stripped,
        // so a quoted Home becomes Home; an empty name takes the same stripped connection SSID.
        if (StringUtil.isEmpty(result.getName())
                || (result.getName().equals(info.getSSID()) && info.getSSID().startsWith("\""))) {
            result.setName(info.getSSID().substring(1, info.getSSID().length() - 1));
        }
        if (result.getFreq() != 0) {
            result.setType(WifiResult.getFreqType(result.getFreq()));
            // Band type 1 is marked dual band outright; other types are dual band only when
            // isSsidSame finds the matching other-band name in the scan list.
            if (result.getType() == 1) {
                result.setApType("DUAL_BAND");
            } else {
                // 判断是多频还是单频
                if (TextUtils.isEmpty(result.getName())) {
                    // name为空
                    result.setApType ("SINGLE_BAND");
                } else {
                    if (isSsidSame(list, result)) {
                        result.setApType("DUAL_BAND");
                    } else {
                        result.setApType("SINGLE_BAND");
                    }
                }
            }
            result.setCurrent(new DisWifi(result.getFreq(), result.getRssi(), result.getName()));
            int[] channels = FrequencyUtil.getChannels(result.getFreq());
            // Only the first channel returned by FrequencyUtil is kept.
            result.setChannel(channels[0]);

        } else {
            LOG.info("getWifiResult result.freq == 0");
        }
        // The RSSI range and lowest speed start at the connected link's values; the caller then
        // widens the range with each scanned AP.
        result.setRssiMax(result.getRssi());
        result.setRssiMin(result.getRssi());
        result.setSpeedMin(result.getSpeed());
        return true;
    }

    public interface OnScanResultsChangeListener {
        void onChange();
    }

}
