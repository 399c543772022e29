/*
 * Names the carrier used for data, for reporting. getSimOperator returns a Wi-Fi marker when the
 * device is on Wi-Fi; otherwise getOperator maps the default data subscription's MCC+MNC code to
 * one of the operator constants.
 */
package com.huawei.hms.petalspeed.speedtest.common.utils;

import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SimOperatorUtil {
    public static final String OPERATOR_CMCC = "中国移动";
    public static final String OPERATOR_CTCC = "中国电信";
    public static final String OPERATOR_CUCC = "中国联通";
    public static final String OPERATOR_NO_SIM = "no_sim";
    public static final String OPERATOR_OTHER = "other";
    public static final String OPERATOR_WIFI = "wifi";

    public static String getSimOperator() {
        if (ContextHolder.getContext() == null) {
            // An empty string, rather than a constant, signals that no context has been set.
            return "";
        }
        if (NetUtil.isWifi()) {
            return OPERATOR_WIFI;
        }
        return getOperator();
    }

    public static String getOperator() {
        // The held context is not null-checked here, so direct callers must make sure it is set,
        // as getSimOperator does.
        TelephonyManager telephonyManager = (TelephonyManager) ContextHolder.getContext().getSystemService("phone");
        String networkOperator = telephonyManager.createForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId()).getNetworkOperator();
        if (!TextUtils.isEmpty(networkOperator)) {
            // Known codes under MCC 460 map to three operators; for example, 46011 gives
            // OPERATOR_CTCC. Any other non-empty code gives OPERATOR_OTHER.
            switch (networkOperator) {
                case "46000":
                case "46002":
                case "46004":
                case "46007":
                    return OPERATOR_CMCC;
                case "46001":
                case "46006":
                case "46009":
                    return OPERATOR_CUCC;
                case "46003":
                case "46005":
                case "46011":
                    return OPERATOR_CTCC;
                default:
                    return OPERATOR_OTHER;
            }
        }
        return OPERATOR_NO_SIM;
    }
}
