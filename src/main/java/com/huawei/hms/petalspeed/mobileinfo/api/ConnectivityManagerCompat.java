/*
 * Reports the device's current network as a numeric mode or as a MobileNetworkType, and converts
 * between Android telephony network types, these modes and a TELE_NET_TYPE integer scale. Most
 * queries go through resolveMode, which checks the active connection through the
 * ConnectivityManager obtained at construction, then the default data subscription. It hands the
 * subscription id and its network type to getSubNetworkMode. That method asks the
 * TelephonyManagerCompat held by the MobileInfoManager singleton whether the connection is 5G NSA
 * before falling back to toModeFromTelephonyType. toMobileNetworkType then collapses the detailed
 * mode into a coarse generation, while the remaining converters are pure switches that need no
 * system state.
 */
package com.huawei.hms.petalspeed.mobileinfo.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.huawei.hms.petalspeed.mobileinfo.SafeContextCompatProxy;
import com.huawei.hms.petalspeed.mobileinfo.SubscriptionTool;
import com.huawei.hms.petalspeed.mobileinfo.bean.MobileNetworkType;
import com.huawei.hms.petalspeed.mobileinfo.statusinfo.NetWorkState;
import com.huawei.hms.petalspeed.mobileinfo.statusinfo.SIMCard;
import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;
import com.huawei.hms.petalspeed.speedtest.common.utils.DeviceUtil;

public class ConnectivityManagerCompat {

    public static final String TAG = "ConnectivityManagerCompat";

    /**
     * Modes are grouped by their hundreds digit: 2xx are 2G variants, 3xx 3G, 400 is 4G, 5xx 5G
     * and 900 Wi-Fi, with -1 for anything unresolved; toMobileNetworkType matches them by explicit
     * cases, not by the digit.
     */
    public static final int MODE_WIFI = 900;

    public static final int MODE_2G = 200;

    public static final int MODE_2G_CDMA = 210;

    public static final int MODE_2G_EDGE = 250;

    public static final int MODE_3G = 300;

    public static final int MODE_3G_HSDPA = 301;

    public static final int MODE_3G_HSPA = 302;

    public static final int MODE_3G_HSUPA = 303;

    public static final int MODE_3G_HSPAP = 304;

    public static final int MODE_3G_EVDO_0 = 310;

    public static final int MODE_3G_EVDO_A = 311;

    public static final int MODE_3G_EVDO_B = 312;

    public static final int MODE_3G_EHRPD = 313;

    public static final int MODE_3G_TD_SCDMA = 320;

    public static final int MODE_4G = 400;

    public static final int MODE_5G = 500;

    public static final int MODE_5G_NSA = 501;

    public static final int MODE_UNKNOWN = -1;

    /**
     * The TELE_NET_TYPE constants are the integer outputs of networkModeConvertToTeleNetType and
     * rilRadioTechnologyToNetworkType; TELE_NET_TYPE_0 is the result both give for unmatched
     * input.
     */
    public static final int TELE_NET_TYPE_0 = 0;

    public static final int TELE_NET_TYPE_1 = 1;

    public static final int TELE_NET_TYPE_2 = 2;

    public static final int TELE_NET_TYPE_3 = 3;

    public static final int TELE_NET_TYPE_4 = 4;

    public static final int TELE_NET_TYPE_5 = 5;

    public static final int TELE_NET_TYPE_6 = 6;

    public static final int TELE_NET_TYPE_7 = 7;

    public static final int TELE_NET_TYPE_8 = 8;

    public static final int TELE_NET_TYPE_9 = 9;

    public static final int TELE_NET_TYPE_10 = 10;

    public static final int TELE_NET_TYPE_11 = 11;

    public static final int TELE_NET_TYPE_12 = 12;

    public static final int TELE_NET_TYPE_13 = 13;

    public static final int TELE_NET_TYPE_14 = 14;

    public static final int TELE_NET_TYPE_15 = 15;

    public static final int TELE_NET_TYPE_16 = 16;

    public static final int TELE_NET_TYPE_17 = 17;

    public static final int TELE_NET_TYPE_18 = 18;

    public static final int TELE_NET_TYPE_19 = 19;

    public static final int TELE_NET_TYPE_20 = 20;

    /**
     * Null when the service lookup returns nothing; isWifiConnected and getNetworkState check for
     * that and report false or TYPE_UNKNOWN instead of failing.
     */
    public final ConnectivityManager connectivityManager;

    /**
     * May be null; resolveMode then returns MODE_UNKNOWN, while getSelectNetworkType passes it
     * straight to SubscriptionTool.
     */
    public final Context context;

    public ConnectivityManagerCompat(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager)
                SafeContextCompatProxy.getSystemService(context, Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Maps a network mode to its MobileNetworkType.
     *
     * @param mode network mode
     * @return MobileNetworkType
     */
    private MobileNetworkType toMobileNetworkType(int mode) {
        // Every 3G variant, including TD-SCDMA and eHRPD, collapses to NETWORK_TYPE_3G and both 5G
        // modes to NETWORK_TYPE_5G, so the NSA distinction is lost here and callers needing it
        // must keep the int mode and use isNsa. MODE_UNKNOWN (-1) and any unlisted value become
        // NETWORK_TYPE_OTHER.
        switch (mode) {
            case MODE_3G_EHRPD:
            case MODE_3G_TD_SCDMA:
            case MODE_3G:
            case MODE_3G_HSDPA:
            case MODE_3G_HSPA:
            case MODE_3G_HSUPA:
            case MODE_3G_HSPAP:
            case MODE_3G_EVDO_0:
            case MODE_3G_EVDO_A:
            case MODE_3G_EVDO_B:
                return MobileNetworkType.NETWORK_TYPE_3G;
            case MODE_4G:
                return MobileNetworkType.NETWORK_TYPE_4G;
            case MODE_5G:
            case MODE_5G_NSA:
                return MobileNetworkType.NETWORK_TYPE_5G;
            case MODE_2G_CDMA:
            case MODE_2G_EDGE:
            case MODE_2G:
                return MobileNetworkType.NETWORK_TYPE_2G;
            case MODE_WIFI:
                return MobileNetworkType.NETWORK_TYPE_WIFI;
            default:
                return MobileNetworkType.NETWORK_TYPE_OTHER;
        }
    }

    /**
     * Resolves the current network mode.
     *
     * @param isWifiFirst if true, wifi has a higher priority and {@link #MODE_WIFI} is returned
     *                    when the active network is wifi.
     * @return network mode
     */
    private int resolveMode(boolean isWifiFirst) {
        // Checked first because every later step needs the context for system services and
        // subscription lookups.
        if (context == null) {
            return MODE_UNKNOWN;
        }

        // Wi-Fi is tested before the SIM check, so with isWifiFirst a device with no SIM on Wi-Fi
        // still yields MODE_WIFI; with isWifiFirst false an active Wi-Fi connection is ignored and
        // the cellular mode is reported.
        if (isWifiFirst && getNetworkState() == NetWorkState.TYPE_WIFI) {
            return MODE_WIFI;
        }

        // Without a SIM there is no cellular mode to report, so the result is MODE_UNKNOWN.
        if (!DeviceUtil.hasSimCard()) {
            return MODE_UNKNOWN;
        }

        int subSpecifier = SubscriptionTool.getDefaultDataSubId(context);

        // A negative id means no usable default data subscription; the id is later passed to both
        // the network-type lookup and the NSA check, so it must be valid before continuing.
        if (subSpecifier < 0) {
            return MODE_UNKNOWN;
        }

        TelephonyManager telephonyManager = (TelephonyManager)
                SafeContextCompatProxy.getSystemService(context, Context.TELEPHONY_SERVICE);

        // If the telephony service cannot be obtained the mode is MODE_UNKNOWN, decided before any
        // subscription network type is read.
        if (null == telephonyManager) {
            return MODE_UNKNOWN;
        }

        // Example: an LTE data connection on the default subscription that isNsaNetworkType does
        // not flag resolves to MODE_4G (400), which getCellularType then turns into
        // NETWORK_TYPE_4G.
        int networkType = SubscriptionTool.getNetworkType(context, subSpecifier);
        return getSubNetworkMode(subSpecifier, networkType);
    }

    /**
     * Converts a TelephonyManager network type to a network mode.
     *
     * @param type telephone type
     * @return network mode
     */
    public int toModeFromTelephonyType(int type) {
        int mode;
        // Each call logs the raw type at info level, so polling produces one log line per call.
        LogManager.i(TAG, "TelephonyManager type is: " + type);
        // GPRS and GSM share plain MODE_2G, 1xRTT and CDMA share MODE_2G_CDMA, and UMTS maps to
        // the base MODE_3G; LTE and NR get only base modes, since MODE_5G_NSA is set by
        // getSubNetworkMode and never here.
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_GSM:
                mode = MODE_2G;
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                mode = MODE_2G_CDMA;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                mode = MODE_2G_EDGE;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                mode = MODE_3G_EVDO_0;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                mode = MODE_3G_EVDO_A;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                mode = MODE_3G_EVDO_B;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                mode = MODE_3G_EHRPD;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                mode = MODE_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                mode = MODE_3G_HSDPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                mode = MODE_3G_HSUPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                mode = MODE_3G_HSPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                mode = MODE_3G_HSPAP;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                mode = MODE_4G;
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                mode = MODE_5G;
                break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                mode = MODE_3G_TD_SCDMA;
                break;
            // Any type not listed yields MODE_UNKNOWN, which toMobileNetworkType later reports as
            // NETWORK_TYPE_OTHER.
            default:
                mode = MODE_UNKNOWN;
        }

        return mode;
    }

    /**
     * judge wifi is connecting or no
     *
     * @return boolean
     */
    public boolean isWifiConnected() {
        if (connectivityManager == null) {
            return false;
        }
        // True only when an active network exists and its type is Wi-Fi; no active network gives
        // false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * get the current cellular network mode.
     *
     * @return network mode
     */
    public int getCellularMode() {
        // Passing false skips the Wi-Fi shortcut, so this returns the cellular mode even while
        // Wi-Fi is the active network.
        return resolveMode(false);
    }

    /**
     * get the mobile network type.
     *
     * @return MobileNetworkType
     */
    public MobileNetworkType getCellularType() {
        // Same cellular-only resolution as getCellularMode, reduced to a generation; MODE_UNKNOWN
        // becomes NETWORK_TYPE_OTHER.
        return toMobileNetworkType(resolveMode(false));
    }

    /**
     * get default network type.
     *
     * @return MobileNetworkType
     */
    public MobileNetworkType getDefaultNetworkType() {
        // Wi-Fi first: an active Wi-Fi network gives NETWORK_TYPE_WIFI, otherwise the cellular
        // generation or NETWORK_TYPE_OTHER.
        return toMobileNetworkType(resolveMode(true));
    }

    /**
     * get the current network mode, with wifi taking priority over cellular.
     *
     * @return network mode
     */
    public int getNetworkMode() {
        // Returns MODE_WIFI (900) when the active network is Wi-Fi, otherwise the same value as
        // getCellularMode.
        return resolveMode(true);
    }

    /**
     * get network type state include ：mobile network, wifi and none(unknown)
     *
     * @return NetWorkState
     */
    public NetWorkState getNetworkState() {
        if (connectivityManager == null) {
            return NetWorkState.TYPE_UNKNOWN;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return NetWorkState.TYPE_UNKNOWN;
        }

        // Any active network type other than Wi-Fi or mobile is reported as TYPE_UNKNOWN, the same
        // as having no active network.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetWorkState.TYPE_WIFI;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetWorkState.TYPE_MOBILE;
        } else {
            return NetWorkState.TYPE_UNKNOWN;
        }
    }

    /**
     * Get the mobile network type.
     *
     * @return MobileNetworktype
     */
    public MobileNetworkType getSelectNetworkType() {
        // Unlike getCellularType, this does not resolve the current mode; it returns what
        // SubscriptionTool.getPreferredNetworkType gives for the default SIM's slot index, or
        // NETWORK_TYPE_OTHER when there is no default SIM.
        SIMCard simCard = SubscriptionTool.getDefaultSimCard(context);
        if (simCard == null) {
            return MobileNetworkType.NETWORK_TYPE_OTHER;
        }

        return SubscriptionTool.getPreferredNetworkType(context, simCard.slotIndex);
    }

    /**
     * get current network mode, include type 2G/3G/4G/5G/5G_NSA
     *
     * @param subSpecifier subSpecifier
     * @param networkType networkType
     * @return network mode
     */
    public int getSubNetworkMode(int subSpecifier, int networkType) {
        int mode;
        // The helper comes from the MobileInfoManager singleton, so this path depends on the
        // context given to MobileInfoManager.init rather than on this instance's own context.
        TelephonyManagerCompat telephonyManagerCompat =
                MobileInfoManager.getInstance().getTelephonyManagerCompat();

        // The NSA check wins over the plain mapping: whenever isNsaNetworkType is true the result
        // is MODE_5G_NSA (501) whatever networkType holds; otherwise a networkType of
        // TelephonyManager.NETWORK_TYPE_NR, for example, becomes MODE_5G (500).
        if (telephonyManagerCompat.isNsaNetworkType(subSpecifier, networkType)) {
            mode = MODE_5G_NSA;
        } else {
            mode = toModeFromTelephonyType(networkType);
        }
        return mode;
    }

    /**
     * 是否NSA网络
     *
     * @param mode networkMode
     * @return isNsa
     */
    public boolean isNsa(int mode) {
        // Only MODE_5G_NSA counts; MODE_5G (500) gives false, which is how callers tell NSA from
        // standalone 5G after toMobileNetworkType has merged them.
        return mode == MODE_5G_NSA;
    }

    /**
     * 转换网络模式为 TeleNetType
     *
     * @param mode mode
     * @return TeleNetType
     */
    public int networkModeConvertToTeleNetType(int mode) {
        int teleNetType;
        // Both 5G modes map to TELE_NET_TYPE_20, so NSA is not preserved; MODE_WIFI, MODE_UNKNOWN
        // and any other unlisted mode give TELE_NET_TYPE_0. Example: MODE_4G (400) gives
        // TELE_NET_TYPE_13.
        switch (mode) {
            case MODE_2G:
                teleNetType = TELE_NET_TYPE_16;
                break;
            case MODE_2G_CDMA:
                teleNetType = TELE_NET_TYPE_4;
                break;
            case MODE_2G_EDGE:
                teleNetType = TELE_NET_TYPE_2;
                break;
            case MODE_3G:
                teleNetType = TELE_NET_TYPE_3;
                break;
            case MODE_3G_HSDPA:
                teleNetType = TELE_NET_TYPE_8;
                break;
            case MODE_3G_HSPAP:
                teleNetType = TELE_NET_TYPE_15;
                break;
            case MODE_3G_HSPA:
                teleNetType = TELE_NET_TYPE_10;
                break;
            case MODE_3G_HSUPA:
                teleNetType = TELE_NET_TYPE_9;
                break;
            case MODE_3G_EVDO_0:
                teleNetType = TELE_NET_TYPE_5;
                break;
            case MODE_3G_EVDO_A:
                teleNetType = TELE_NET_TYPE_6;
                break;
            case MODE_3G_EVDO_B:
                teleNetType = TELE_NET_TYPE_12;
                break;
            case MODE_3G_EHRPD:
                teleNetType = TELE_NET_TYPE_14;
                break;
            case MODE_3G_TD_SCDMA:
                teleNetType = TELE_NET_TYPE_17;
                break;
            case MODE_4G:
                teleNetType = TELE_NET_TYPE_13;
                break;
            case MODE_5G:
            case MODE_5G_NSA:
                teleNetType = TELE_NET_TYPE_20;
                break;
            default:
                teleNetType = TELE_NET_TYPE_0;
        }

        return teleNetType;
    }

    /**
     * Converts a ServiceState RIL radio technology value to a TelephonyManager network type.
     *
     * @param rilRadioTechnology rilRadioTechnology
     * @return int
     */
    public int rilRadioTechnologyToNetworkType(int rilRadioTechnology) {
        int teleNetType;

        // Most inputs pass through to the same-numbered constant (1 to 3, 12 and 15 to 20), but
        // several are remapped: 4 and 5 both become 4, 6 becomes 7, 7 becomes 5, 8 becomes 6, 9 to
        // 11 shift down to 8 to 10, 13 becomes 14 and 14 becomes 13; 0 or anything else gives
        // TELE_NET_TYPE_0.
        switch (rilRadioTechnology) {
            case 1:
                teleNetType = TELE_NET_TYPE_1;
                break;

            case 2:
                teleNetType = TELE_NET_TYPE_2;
                break;

            case 3:
                teleNetType = TELE_NET_TYPE_3;
                break;

            case 4:
            case 5:
                teleNetType = TELE_NET_TYPE_4;
                break;

            case 6:
                teleNetType = TELE_NET_TYPE_7;
                break;

            case 7:
                teleNetType = TELE_NET_TYPE_5;
                break;

            case 8:
                teleNetType = TELE_NET_TYPE_6;
                break;

            case 9:
                teleNetType = TELE_NET_TYPE_8;
                break;

            case 10:
                teleNetType = TELE_NET_TYPE_9;
                break;

            case 11:
                teleNetType = TELE_NET_TYPE_10;
                break;

            case 12:
                teleNetType = TELE_NET_TYPE_12;
                break;

            case 13:
                teleNetType = TELE_NET_TYPE_14;
                break;

            case 14:
                teleNetType = TELE_NET_TYPE_13;
                break;

            case 15:
                teleNetType = TELE_NET_TYPE_15;
                break;

            case 16:
                teleNetType = TELE_NET_TYPE_16;
                break;

            case 17:
                teleNetType = TELE_NET_TYPE_17;
                break;

            case 18:
                teleNetType = TELE_NET_TYPE_18;
                break;

            case 19:
                teleNetType = TELE_NET_TYPE_19;
                break;

            case 20:
                teleNetType = TELE_NET_TYPE_20;
                break;
            default:
                teleNetType = TELE_NET_TYPE_0;
                break;
        }

        return teleNetType;
    }

    /**
     * Converts a TelephonyManager network type to a MobileNetworkType.
     *
     * @param teleNetType teleNetType
     * @return MobileNetworkType
     */
    public MobileNetworkType teleNetTypeConvertToMobileNetType(int teleNetType) {
        // The argument goes through toModeFromTelephonyType, so it is read as a TelephonyManager
        // network type; unmatched values end as NETWORK_TYPE_OTHER, and NSA cannot be detected on
        // this path because no subscription is involved.
        int mode = toModeFromTelephonyType(teleNetType);

        return toMobileNetworkType(mode);
    }
}
