/*
 * Builds a snapshot of the current Wi-Fi connection for display. configWifi pulls the connection
 * info, DHCP data and latest scan list from the system WifiManager into three shared fields. The
 * public getWifiResult calls configWifi first, then fills a WifiResult. Name, frequency, security
 * and channel come from the scan entry whose BSSID matches the connection, and fall back to the
 * connection info when there is no such entry. Every other scanned access point is sorted into a
 * same-frequency or a neighbor list, and the RSSI range is widened as each one is added. The
 * instance is a lazily created singleton whose fields are read and written without locking.
 */
package cn.veltanix.netmaster.manager;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import cn.veltanix.netmaster.entity.wifi.DisWifi;
import cn.veltanix.netmaster.entity.wifi.WifiResult;
import cn.veltanix.netmaster.log.Logger;
import cn.veltanix.netmaster.utils.StringUtil;
import cn.veltanix.netmaster.utils.WifiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 描述：wifi管理类
 */
public class WifiInfoManager
{

    /**
     * Tokens searched for in SSIDs to judge whether a router broadcasts paired 2.4G and 5G
     * networks; LINE is the separator in names like "Home-5G".
     */
    public static final String FIFTH_GENERATION = "5G";
    public static final String GENERATION = "2.4G";
    public static final String LINE = "-";
    private static final Logger LOG = new Logger("WifiInfoManager");
    private static WifiInfoManager instance;
    /**
     * Connection state: configWifi replaces these three fields, wifiDisconnect clears them, and
     * getWifiResult reads all of them.
     */
    private WifiInfo info;
    private DhcpInfo dhcpInfo;
    private List<OnScanResultsChangeListener> listeners;
    private List<ScanResult> list;

    private WifiInfoManager()
    {
    }

    /**
     * 单例模式获取对象
     *
     * @return 单例对象
     */
    public static synchronized WifiInfoManager getInstance()
    {
        // synchronized makes the null check and creation atomic, so concurrent first calls still
        // share one instance.
        if (null == instance)
        {
            instance = new WifiInfoManager();
        }
        return instance;
    }

    /**
     * 将int类型ip转换为String类型ip
     *
     * @param ipAddress int类型ip
     * @return String类型ip
     */
    public static String intToIp(int ipAddress)
    {
        return (ipAddress & 0xFF) + "." + ((ipAddress >>> 8) & 0x00FF) + "." + ((ipAddress >>> 16) & 0xFF) + "."
                + (ipAddress >>> 24);
    }

    private void setDhcpInfo(DhcpInfo dhcpInfo)
    {
        this.dhcpInfo = dhcpInfo;
    }

    /**
     * Fills the connection fields of wifiResult and requires info to be non-null. It starts from
     * the connection info, then lets the scan entry with the same BSSID override name and
     * frequency and add capabilities, BSSID and channel width. RSSI min/max and the minimum speed
     * start at the current values so later scan entries can widen the range. Always returns true.
     */
    private boolean getWifiResult(WifiResult wifiResult, String bssid)
    {
        wifiResult.setRssi(info.getRssi());
        wifiResult.setSpeed(info.getLinkSpeed());
        // Fresh lists so the caller can append same-frequency and neighbor entries.
        wifiResult.setSame(new ArrayList<>());
        wifiResult.setNeighbor(new ArrayList<>());
        wifiResult.setShow(new ArrayList<>());
        wifiResult.setFreq(info.getFrequency());
        wifiResult.setName(info.getSSID());
        if (list != null)
        {
            for (ScanResult scanResult : list)
            {
                if (scanResult.BSSID.equals(bssid))
                {
                    wifiResult.setFreq(scanResult.frequency);
                    wifiResult.setCapabilities(scanResult.capabilities);
                    wifiResult.setName(scanResult.SSID);// wifi名称
                    wifiResult.setBssId(scanResult.BSSID);// 连接wifi的Bssid
                    wifiResult.setChannelWidth(WifiUtil.getChannelWidth(scanResult.channelWidth));
                    break;
                }
            }
        }
        // WifiInfo reports the SSID wrapped in double quotes; when no scan entry gave a name, or
        // the name is still that raw quoted value, the first and last characters are dropped, so
        // "\"Home\"" becomes "Home".
        if (StringUtil.isEmpty(wifiResult.getName())
                || (wifiResult.getName().equals(info.getSSID()) && info.getSSID().startsWith("\"")))
        {
            wifiResult.setName(info.getSSID().substring(1, info.getSSID().length() - 1));
        }
        // With frequency 0 the band type, AP type, current entry and channel are left unset here.
        if (wifiResult.getFreq() != 0)
        {
            wifiResult.setType(WifiResult.getFreqType(wifiResult.getFreq()));
            // A type of 1 from getFreqType marks dual band outright; otherwise an unnamed network
            // counts as single band, and a named one is dual only if isSsidSame finds a sibling
            // SSID.
            if (wifiResult.getType() == 1)
            {
                wifiResult.setApType("DUAL_BAND");
            }
            else if (TextUtils.isEmpty(wifiResult.getName()))
            {
                wifiResult.setApType("SINGLE_BAND");
            }
            else
            {
                if (isSsidSame(list, wifiResult))
                {
                    wifiResult.setApType("DUAL_BAND");
                }
                else {
                    wifiResult.setApType("SINGLE_BAND");
                }
            }
            wifiResult.setCurrent(new DisWifi(wifiResult.getFreq(), wifiResult.getRssi(), wifiResult.getName()));
            // Only the first element of the array from getChannel is kept.
            wifiResult.setChannel(WifiUtil.getChannel(wifiResult.getFreq())[0]);
        }
        wifiResult.setRssiMax(wifiResult.getRssi());
        wifiResult.setRssiMin(wifiResult.getRssi());
        wifiResult.setSpeedMin(wifiResult.getSpeed());
        return true;
    }

    private int getWifiStandardValue()
    {
        // 802.11 standard on API levels above 29, -1 otherwise.
        return Build.VERSION.SDK_INT > 29 ? info.getWifiStandard() : -1;
    }

    /**
     * 判断当前list中是否有与result相同的ssid
     * @param list scanList
     * @param wifiResult 被比较的wifi结果
     * @return 是否相同
     */
    private boolean isSsidSame(List<ScanResult> list, WifiResult wifiResult)
    {
        boolean isSameSsid = false;
        String currentWifiName = wifiResult.getName();//当前连接的wifi名称
        String currentWifiBssid = wifiResult.getBssId();//当前连接的wifi的bssid
        // A name carrying a band token can only match if it contains "2.4G", because the inner
        // test also requires it, so a name holding only "5G" yields false; "Home2.4G" matches a
        // scanned "Home5G" or "Home".
        if (currentWifiName.contains(GENERATION) || currentWifiName.contains(FIFTH_GENERATION))
        {
            for (ScanResult result : list)
            {
                // Entries with an empty BSSID or SSID are skipped, and so is the connected AP;
                // when the connected BSSID is null nothing is excluded by it, since equals(null)
                // is false.
                if (!StringUtil.isEmpty(result.BSSID) && !result.BSSID.equals(currentWifiBssid) && !StringUtil.isEmpty(result.SSID) && currentWifiName.contains(GENERATION) &&
                        (result.SSID.equalsIgnoreCase(currentWifiName.replace(GENERATION, FIFTH_GENERATION)) || result.SSID.equalsIgnoreCase(currentWifiName.replace(GENERATION, ""))
                        || result.SSID.contains(LINE + GENERATION) && result.SSID.equalsIgnoreCase(currentWifiName.replace(LINE + GENERATION, ""))))
                { //仅判断2.4G的网络，并且列表中有“xxx-5G" 或者"xxx5G" 或者"xxx" 的ssid就认为是双频
                    isSameSsid = true;
                    break;
                }
            }
        }
        else
        {
            // A name with no token matches a different AP whose SSID is the name plus "-2.4G",
            // "-5G", "2.4G" or "5G", ignoring case: "Home" pairs with "home-5G".
            for (ScanResult result : list)
            {
                if (!StringUtil.isEmpty(result.BSSID) && !result.BSSID.equals(currentWifiBssid))
                {
                    if (!StringUtil.isEmpty(result.SSID) && (result.SSID.equalsIgnoreCase(currentWifiName + LINE + GENERATION) || result.SSID.equalsIgnoreCase(currentWifiName + LINE + FIFTH_GENERATION)
                            || result.SSID.equalsIgnoreCase(currentWifiName + GENERATION) || result.SSID.equalsIgnoreCase(currentWifiName + FIFTH_GENERATION)))
                    {
                        isSameSsid = true;
                        break;
                    }
                }
            }
        }
        return isSameSsid;
    }

    /**
     * Widens the recorded RSSI range by one scan level. Max and min both start at the connection
     * RSSI and max never falls below min, so a value above max can never also be below min, and
     * the else-if misses no update. Each call also recomputes the frequency type of every neighbor
     * entry.
     */
    private void setRssi(WifiResult wifiResult, int rssi)
    {
        if (rssi > wifiResult.getRssiMax())
        {
            wifiResult.setRssiMax(rssi);
        }
        else if (rssi < wifiResult.getRssiMin())
        {
            wifiResult.setRssiMin(rssi);
        }
        for (DisWifi disWifi : wifiResult.getNeighbor())
        {
            disWifi.setType(WifiResult.getFreqType(disWifi.getFreq()));
        }
    }

    /**
     * 添加监听
     *
     * @param onScanResultsChangeListener OnScanResultsChangeListener
     */
    public void addListener(OnScanResultsChangeListener onScanResultsChangeListener)
    {
        // The list is created on the first add; the same listener added twice is stored twice.
        if (null == listeners)
        {
            listeners = new ArrayList<>();
        }
        listeners.add(onScanResultsChangeListener);
    }

    /**
     * 移除监听
     *
     * @param onScanResultsChangeListener OnScanResultsChangeListener
     */
    public void removeListener(OnScanResultsChangeListener onScanResultsChangeListener)
    {
        // A null listener, or no list yet, is a no-op; otherwise the first matching occurrence is
        // removed.
        if (null != onScanResultsChangeListener && null != listeners)
        {
            listeners.remove(onScanResultsChangeListener);
        }
    }

    public void configWifi(Context context){
        // Uses the application context for the system service. Each call replaces all three
        // fields, and info is stored last, after the DHCP and scan data.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        setDhcpInfo(wifiManager.getDhcpInfo());
        setScanResults(wifiManager.getScanResults());
        this.info = info;
    }

    /**
     * 刷新ScanResult
     */
    public void setScanResults(List<ScanResult> list){
        this.list = list;
    }

    /**
     * 清空wifi数据
     */
    public void wifiDisconnect()
    {
        // Clears the captured state; the next getWifiResult fetches it again through configWifi.
        info = null;
        dhcpInfo = null;
        list = null;
    }

    public WifiResult getWifiResult(Context context)
    {
        // Refreshes from the system on every call, so the result reflects the latest scan; returns
        // null when there is no connection info.
        this.configWifi(context);
        if (info == null)
        {
            return null;
        }
        String bssid = info.getBSSID();
        WifiResult result = new WifiResult();
        if (!getWifiResult(result, bssid))
        {
            return null;
        }
        if (list != null)
        {
            for (ScanResult scanResult : list)
            {
                // The connected AP is left out of both lists.
                if (scanResult.BSSID.equals(bssid))
                {
                    continue;
                }
                DisWifi disWifi = new DisWifi(scanResult.frequency, scanResult.level, scanResult.SSID);
                // A scan entry whose frequency in MHz equals the connection's goes to same, and
                // any other goes to neighbor. Connected at 2437, an entry at 2437 is same and one
                // at 5180 is neighbor; both paths widen the RSSI range.
                if (result.getFreq() == scanResult.frequency)
                {
                    result.getSame().add(disWifi);
                    setRssi(result, scanResult.level);
                }
                else
                {
                    result.getNeighbor().add(disWifi);
                    setRssi(result, scanResult.level);
                }
            }
        }
        if (dhcpInfo != null)
        {
            // The gateway address is stored as ip and the first DNS server as dns.
            result.setIp(intToIp(dhcpInfo.gateway));
            result.setDns(intToIp(dhcpInfo.dns1));
        }
        // The type is recomputed here even when the frequency is 0, unlike inside the helper.
        result.setType(WifiResult.getFreqType(result.getFreq()));
        result.setSameFreq(result.getSame().size());
        result.setNeighborFreq(result.getNeighbor().size());
        result.setWifiStandardValue(getWifiStandardValue());
        return result;
    }

    /**
     * scanResult 回调
     */
    public interface OnScanResultsChangeListener
    {
        /**
         * 扫描信息回调
         */
        void onChange();
    }

}
