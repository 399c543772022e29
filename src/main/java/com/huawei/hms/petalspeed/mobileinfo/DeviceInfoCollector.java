/*
 * Answers whether a given SIM card is roaming: it resolves the card's subscription ID, then picks
 * a TelephonyManager query by SDK level. Any missing input, service, subscription or permission,
 * and any error thrown on the Q and above path, yields false.
 */
package com.huawei.hms.petalspeed.mobileinfo;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.huawei.hms.petalspeed.mobileinfo.statusinfo.SIMCard;
import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;

public class DeviceInfoCollector {

    public static final String TAG = "DeviceInfoCollector";

    public static final DeviceInfoCollector INSTANCE = new DeviceInfoCollector();

    public static DeviceInfoCollector getInstance() {
        return INSTANCE;
    }

    /**
     * 查询指定SIM卡是否处于数据漫游
     */
    public boolean isDataRoaming(Context context, SIMCard simCard) {
        if (context == null || simCard == null) {
            return false;
        }
        final TelephonyManager telephonyManager =
            (TelephonyManager) SafeContextCompatProxy.getSystemService(context, Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return false;
        }
        int subId = SubscriptionTool.getSubId(context, simCard.slotIndex);
        // A card with no usable subscription counts as not roaming.
        if (subId < 0) {
            return false;
        }
        TelephonyManager mTelephonyManager;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below Q the check runs on the default TelephonyManager, so subId only decides
            // whether this line is reached.
            return telephonyManager.isNetworkRoaming();
        } else {
            mTelephonyManager = telephonyManager.createForSubscriptionId(subId);
            try {
                // Either permission is enough; with neither, the result is false without any
                // query.
                if (SafeContextCompatProxy.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                    || SafeContextCompatProxy.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    // Returns TelephonyManager.isDataRoamingEnabled for the subscription-scoped
                    // manager.
                    return mTelephonyManager.isDataRoamingEnabled();
                }
            } catch (Throwable e) {
                LogManager.w(TAG, "query  isDataRoamingEnabled failed !!!");
            }
            return false;
        }
    }
}
