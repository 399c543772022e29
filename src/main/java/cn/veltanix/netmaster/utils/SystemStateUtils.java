/*
 * Reads device and network state: the active connection becomes a label such as Wi-Fi, 以太网 or a
 * mobile generation, optionally prefixed by an operator label, and the LTE case asks getHW5GType
 * whether to report 5G NSA instead of 4G. Other helpers read the Wi-Fi MAC and SSID, count nearby
 * operator hotspots, probe whether a ping command exists, and look up the public IP through a
 * chain of HTTP endpoints that ends with the local Wi-Fi address. System services are read fresh
 * on each call; the only shared state is the cached ping result in enablePing. Several helpers use
 * GlobalApp.getInstance() instead of a passed Context, so the application instance must exist
 * before they are called.
 */
package cn.veltanix.netmaster.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import cn.veltanix.netmaster.activity.GlobalApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SystemStateUtils {
    private static final String LOA_TAG = "SystemStateUtils";

    /**
     * Labels returned by getNetType and getNetworkTypeString; the mobile ones are also joined with
     * operator labels and -NSA/-SA suffixes, so callers comparing strings must match the combined
     * form.
     */
    public static final String NETWORK_TYPE_5G = "5G";
    public static final String NETWORK_TYPE_4G = "4G";
    public static final String NETWORK_TYPE_3G = "3G";
    public static final String NETWORK_TYPE_2G = "2G";
    public static final String NETWORK_TYPE_WIFI = "Wi-Fi";
    public static final String NETWORK_TYPE_ETHERNET = "以太网";
    public static final String NETWORK_TYPE_UNKNOW = "未知";

    /**
     * Lowercased so getWifiAp can match them against lowercased SSIDs.
     */
    public static final String CMCC_NAME = "CMCC".toLowerCase();
    public static final String CU_NAME = "ChinaUnicom".toLowerCase();
    public static final String CN_NAME = "chinanet".toLowerCase();

    /**
     * Upper bound on polling attempts in getMacFromDevice; with the 100 ms pause between attempts
     * the wait is capped at about 9.9 seconds.
     */
    private static final int TRY_GET_MAC_TIMES = 100;

    /**
     * Cached result of isPingAble: -1 not yet known, 1 ping available, 0 not available; once set
     * to 0 or 1 it is never reset.
     */
    private static int enablePing = -1;

    /**
     * Returns the raw ConnectivityManager type constant of the active network, such as TYPE_WIFI
     * or TYPE_MOBILE, or -1 when no network is active.
     */
    public static int getNetworkType(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo  networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo!=null){
            return networkInfo.getType();
        }else {
            return -1;
        }
    }

    /**
     * Maps the active network to a label without an operator prefix, using the application
     * context; for mobile links LTE becomes 5G-NSA when getHW5GType reports NETWORK_NR_NSA, and NR
     * becomes 5G-SA.
     */
    public static String getNetType() {
        ConnectivityManager cm = (ConnectivityManager) GlobalApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return NETWORK_TYPE_UNKNOW;
        } else {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_TYPE_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                final TelephonyManager tm = (TelephonyManager) GlobalApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                int nSubType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
                try {
                    // The second call overwrites the first, so the switch sees the data network
                    // type; either call may throw SecurityException without phone-state
                    // permission, which yields 未知.
                    nSubType = tm.getNetworkType();
                    nSubType = tm.getDataNetworkType();
                } catch (SecurityException e) {
                    return NETWORK_TYPE_UNKNOW;
                }

                switch (nSubType) {
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        return NETWORK_TYPE_UNKNOW;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NETWORK_TYPE_2G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        if(getHW5GType(GlobalApp.getInstance()) == NETWORK_NR_NSA) {
                            return NETWORK_TYPE_5G + "-NSA";
                        } else {
                            return NETWORK_TYPE_4G;
                        }
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return NETWORK_TYPE_5G + "-SA";

                    // Every subtype not listed above, including the HSPA, UMTS and EVDO families,
                    // is reported as 3G.
                    default:
                        return NETWORK_TYPE_3G;
                }
            } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET){
                return NETWORK_TYPE_ETHERNET;
            } else {
                return NETWORK_TYPE_UNKNOW;
            }

        }
    }

    /**
     * Like getNetType but prefixes mobile results with an operator label derived from the SIM, for
     * example 中国移动4G; Ethernet and Wi-Fi are checked before any telephony access, so they need no
     * phone permissions.
     */
    public static String getNetworkTypeString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return NETWORK_TYPE_UNKNOW;
        } else {
            if (info.getType() == ConnectivityManager.TYPE_ETHERNET){
                return NETWORK_TYPE_ETHERNET;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI){
                return NETWORK_TYPE_WIFI;
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int nSubType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
                String operator = "";
                // The subscriber ID is tried first and any exception is swallowed; an empty result
                // falls back to the SIM operator code, and a null one to an empty string so the
                // startsWith checks below cannot throw.
                try {
                    String simSerial = tm.getSubscriberId();
                    operator = simSerial;
                } catch (Exception e) {
                }
                if (TextUtils.isEmpty(operator)) {
                    operator = tm.getSimOperator();
                }
                if (TextUtils.isEmpty(operator)) {
                    operator = "";
                }

                String operatorType;
                // Only the leading five characters matter, so a subscriber ID and a SIM operator
                // code with the same prefix give the same label; anything unmatched, including an
                // empty string, becomes 其它.
                if (operator.startsWith("46000") || operator.startsWith("46002")
                        || operator.startsWith("46004") || operator.startsWith("46007")
                        || operator.startsWith("46008")) {
                    operatorType = "中国移动";
                } else if (operator.startsWith("46001") || operator.startsWith("46006")
                        || operator.startsWith("46009") || operator.startsWith("46010")) {
                    operatorType = "中国联通";
                } else if (operator.startsWith("46003") || operator.startsWith("46005")
                        || operator.startsWith("46011") || operator.startsWith("46012")) {
                    operatorType = "中国电信";
                } else {
                    operatorType = "其它";
                }
                try {
                    nSubType = tm.getNetworkType();
                    nSubType = tm.getDataNetworkType();
                } catch (SecurityException e) {
                    return NETWORK_TYPE_UNKNOW;
                }

                switch (nSubType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return operatorType + NETWORK_TYPE_2G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        if(getHW5GType(context) == NETWORK_NR_NSA) {
                            return operatorType + NETWORK_TYPE_5G + "-NSA";
                        } else {
                            return operatorType + NETWORK_TYPE_4G;
                        }
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return operatorType + NETWORK_TYPE_5G + "-SA";
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return operatorType + NETWORK_TYPE_3G;
                    // Reached for NETWORK_TYPE_UNKNOWN and any subtype not listed; here the label
                    // comes from the NetworkInfo subtype name alone and ignores operatorType, so a
                    // WCDMA link is reported as 中国联通3G whatever SIM is inserted.
                    default:
                        if (info.getSubtypeName().equals("TD-SCDMA")) {
                            return "中国移动" + NETWORK_TYPE_3G;
                        } else if (info.getSubtypeName().equals("WCDMA") || info.getSubtypeName().equals("W-CDMA")) {
                            return "中国联通" + NETWORK_TYPE_3G;
                        } else if (info.getSubtypeName().equals("CDMA2000")) {
                            return "中国电信" + NETWORK_TYPE_3G;
                        } else {
                            ALog.e(LOA_TAG, "unknow network SubtypeName:" + info.getSubtypeName());
                            return NETWORK_TYPE_UNKNOW;
                        }
                }
            } else {
                return NETWORK_TYPE_UNKNOW;
            }

        }
    }

    // Vendor network type reported for 5G NSA on an LTE anchor
    private static final int NETWORK_NR_NSA = 20;

    /**
     * Reads a vendor network type from ServiceState by reflection on getHwNetworkType; it returns
     * 0 below Android Q, when location or phone-state permission is missing, or when the method is
     * absent or the call fails, so such devices are treated as plain LTE by the callers.
     */
    private static int getHW5GType(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return 0;
            }
            Object serviceState = tm.getServiceState();
            try {
                Method method=ServiceState.class.getMethod("getHwNetworkType");
                method.setAccessible(true);
                // The unboxing cast expects an int result; any other return type throws and lands
                // in the catch, giving 0.
                return  (int) method.invoke(serviceState);
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * True as soon as any known network, not only the active one, is CONNECTED; false when the
     * service is unavailable or none is connected.
     */
    public static boolean isNetworkAvaliable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            for (int i = 0; i < info.length; i++) {
                NetworkInfo.State state = info[i].getState();
                if (NetworkInfo.State.CONNECTED == state) {
                    return true;//互联网连接正常
                }
            }
        }
        return false;
    }

    /**
     * Decides whether a ping command can be started by running it without arguments and looking
     * for usage text (English or 用法) on its error stream; the answer is cached in enablePing,
     * while an IOException leaves the cache at -1 so the probe runs again on the next call.
     */
    public static boolean isPingAble() {

        if (enablePing == 1) {
            return true;
        } else if (enablePing == 0) {
            return false;
        }

        Process process = null;
        BufferedReader bufferedReader = null;

        try {
            process = Runtime.getRuntime().exec("ping");
            // Only stderr is read, since the usage message for a missing argument is looked for
            // there; stdout is ignored.
            bufferedReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String line = null;
            StringBuffer buffer = new StringBuffer();
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }
            String content = buffer.toString();

            if (content.contains("用法") || content.toLowerCase().contains("usage")) {
                enablePing = 1;
                return true;
            } else {
                enablePing = 0;
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Destroyed on every path so the child process does not linger after the probe.
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    /**
     * Turns Wi-Fi on when it is neither enabled nor enabling and reports whether it asked;
     * getMacFromDevice ignores the return value.
     */
    private static boolean tryOpenMAC(WifiManager wifiManager) {
        int state = wifiManager.getWifiState();
        if (state != WifiManager.WIFI_STATE_ENABLED && state != WifiManager.WIFI_STATE_ENABLING) {
            //打开Wifi开关
            wifiManager.setWifiEnabled(true);
            return true;
        }
        return false;
    }

    /**
     * Returns the MAC from the current connection info, trimmed and upper-cased, or null when
     * there is no info or the address is empty.
     */
    private static String tryGetMAC(WifiManager wifiManager) {
        String mac = null;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && !CommonUtils.isStringEmpty(wifiInfo.getMacAddress())) {
            mac = wifiInfo.getMacAddress().trim().toUpperCase();
        }

        return mac;
    }

    /**
     * 查询本地 WiFi Mac
     */
    public static String getMacFromDevice() {
        // A first read is tried before touching the Wi-Fi switch, so nothing changes on devices
        // that already report a MAC.
        WifiManager wifiManager = (WifiManager) GlobalApp.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        String mac = tryGetMAC(wifiManager);

        if (!CommonUtils.isStringEmpty(mac)) {
            return mac;
        }

        //尝试打开WIFI状态
        tryOpenMAC(wifiManager);
        // Polls up to TRY_GET_MAC_TIMES times, sleeping 100 ms between attempts but not before the
        // first, so the calling thread can block for about 9.9 seconds; if every attempt is empty
        // the method returns null.
        for(int i=0; i<TRY_GET_MAC_TIMES; i++) {
            if(i != 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            mac = tryGetMAC(wifiManager);

            if(!CommonUtils.isStringEmpty(mac)) {
                break;
            }
        }

        return mac;
    }

    /**
     * Counts nearby scan results whose SSID contains each operator name and returns them as
     * cmcc/cu/cn, for example 2/0/1; when Wi-Fi is off or all three counts are zero the result is
     * -/-/-.
     */
    public static String getWifiAp(Context mContext) {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> list = wifi.getScanResults();
        String operator = "";
        int cmccWifi = 0;
        int cuWifi = 0;
        int cnWifi = 0;
        if (wifi.isWifiEnabled()) {
            for (ScanResult result : list) {
                String ssid = result.SSID.toLowerCase();
                ALog.d(LOA_TAG, ssid);
                boolean isCMCCWifi = true;
                // An SSID with the CMCC name between two non-empty parts is skipped when either
                // part is only letters and digits: xcmccy splits into x and y and is not counted,
                // while cmcc-edu splits into an empty first part and is counted.
                if (ssid.contains(CMCC_NAME)) {
                    String[] ssids = ssid.split(CMCC_NAME);
                    if (ssids.length >= 2) {
                        if (!ssids[0].equals("") && !ssids[1].equals("")) {
                            Pattern pattern1 = Pattern.compile("[a-zA-Z0-9]*$");
                            Pattern pattern2 = Pattern.compile("^[a-zA-Z0-9]*$");
                            if (pattern1.matcher(ssids[0]).matches() ||
                                    pattern2.matcher(ssids[1]).matches()) {
                                isCMCCWifi = false;
                            }
                        }
                    }
                    if (isCMCCWifi) {
                        cmccWifi++;
                    }
                } else if (ssid.contains(CU_NAME)) {
                    cuWifi++;
                } else if (ssid.contains(CN_NAME)) {
                    cnWifi++;
                }
            }
            if (cmccWifi != 0 || cuWifi != 0 || cnWifi != 0) {
                operator = String.format("%d/%d/%d", cmccWifi, cuWifi, cnWifi);
            }
        }
        if (TextUtils.isEmpty(operator)) {
            operator = "-/-/-";
        }
        return operator;
    }

    /**
     * Returns the app's versionName from PackageManager, or an empty string when it is missing or
     * the lookup throws.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * True for any mobile label from getNetType, that is everything except 未知, Wi-Fi and 以太网;
     * these literals mirror NETWORK_TYPE_UNKNOW, NETWORK_TYPE_WIFI and NETWORK_TYPE_ETHERNET and
     * must change with them.
     */
    public static boolean isUseMobileTraffic() {
        String netType = getNetType();
        if (!"未知".equals(netType) && !"Wi-Fi".equals(netType) && !"以太网".equals(netType)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isUseWifiTraffic() {
        String netType = getNetType();
        if ("Wi-Fi".equals(netType)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts from the connection info SSID and prefers the SSID of the configured network with the
     * same network ID when the configured list is available; surrounding double quotes are
     * stripped, so "Home" becomes Home, and a value without both quotes is returned as is.
     */
    public static String getWifiSSID() {
        WifiManager mWifiManager = (WifiManager) GlobalApp.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
        String ssid = mWifiInfo.getSSID();
        int networkId = mWifiInfo.getNetworkId();
        List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration net : configuredNetworks) {
                if (net.networkId == networkId) {
                    ssid = net.SSID;
                    break;
                }
            }
        }
        if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Public IP lookup endpoints tried in order by getOutNetIP; the position of each entry decides
     * how its response is parsed.
     */
    private static String[] platforms = {
            "http://pv.sohu.com/cityjson",
            "http://pv.sohu.com/cityjson?ie=utf-8",
            "http://ip.chinaz.com/getip.aspx",
    };

    /**
     * Asks platforms[index] for the public IP and, on a non-200 status or any exception, recurses
     * with index + 1; once index passes the end of the list it returns getInNetIp instead, so the
     * result may be a private address. Each endpoint is a blocking request with 5-second connect
     * and read timeouts.
     */
    public static String getOutNetIP(final Context context, int index) {
        String outNetIP = null;
        if (index < platforms.length) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(platforms[index]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setReadTimeout(5 * 1000);
                connection.setConnectTimeout(5 * 1000);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    InputStream iStream = connection.getInputStream();
                    BufferedReader responseBuffer = new BufferedReader(new InputStreamReader(
                            iStream, "UTF-8"));
                    String strTemp = "";
                    StringBuilder buffer = new StringBuilder();
                    while (null != (strTemp = responseBuffer.readLine())) {
                        buffer.append(strTemp);
                    }
                    responseBuffer.close();
                    connection.disconnect();
                    // Entry 2 answers with plain JSON carrying an ip field; the other entries wrap
                    // a JSON object in extra text, so the first {...} span is cut out and its cip
                    // field read, and a body without braces throws and moves on to the next entry.
                    if (index == 2) {
                        JSONObject json = new JSONObject(buffer.toString());
                        outNetIP = json.getString("ip");
                        return outNetIP;
                    } else {
                        String string = buffer.substring(
                                buffer.indexOf("{"),
                                buffer.indexOf("}") + 1
                        );
                        JSONObject json = new JSONObject(string);
                        outNetIP = json.getString("cip");
                        return outNetIP;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return getOutNetIP(context, index + 1);
        }
        return getInNetIp(context);
    }

    /**
     * Returns this device's Wi-Fi IPv4 address, switching Wi-Fi on first if it is off; without a
     * connection the address is 0 and the result is 0.0.0.0.
     */
    public static String getInNetIp(final Context context) {
        String inNetIP = null;
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipint = wifiInfo.getIpAddress();
        inNetIP = intToIp(ipint);
        return inNetIP;
    }

    /**
     * Formats the int lowest byte first, for example 0x0101A8C0 becomes 192.168.1.1.
     */
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

}
