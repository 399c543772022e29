/*
 * Resolves subscription IDs and reads per-subscription telephony details: the default data
 * subscription and its SIM card, the ID for a slot, current and preferred network type, IMSI and
 * line number. Where the framework method exists on newer SDK levels it is called directly; on
 * older levels the same hidden method is looked up and invoked by reflection. INVALID_SUB_ID (-1)
 * is the shared failure value, and callers across the package treat any negative ID as unusable.
 * getNetworkType reads the type directly, and when that gives 0 it falls back to the
 * listener-based NetworkTypeUtil.getNetworkTypeCollected.
 */
package com.huawei.hms.petalspeed.mobileinfo;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.huawei.hms.petalspeed.mobileinfo.api.MobileInfoManager;
import com.huawei.hms.petalspeed.mobileinfo.bean.MobileNetworkType;
import com.huawei.hms.petalspeed.mobileinfo.statusinfo.SIMCard;
import com.huawei.hms.petalspeed.mobileinfo.utils.SystemTool;
import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;
import com.huawei.hms.petalspeed.speedtest.common.utils.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SubscriptionTool {
    public static final String TAG = "SubscriptionTool";

    public static final String PREFERRED_NETWORK_MODE_KEY = "preferred_network_mode";

    public static final int INVALID_SUB_ID = -1;

    public static int getNetworkType(Context context, int subId) {
        int networkType = 0;
        if (context == null || subId < 0) {
            return 0;
        }
        TelephonyManager mTelephonyManager =
            (TelephonyManager) SafeContextCompatProxy.getSystemService(context, Context.TELEPHONY_SERVICE);
        if (mTelephonyManager == null) {
            return 0;
        }
        // Without READ_PHONE_STATE the direct query is skipped and networkType stays 0, which
        // forces the listener fallback.
        if (SafeContextCompatProxy.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            networkType = SubscriptionTool.getNetworkTypeCompat(mTelephonyManager, subId);
        }

        if (networkType == 0) {
            // The fallback waits up to 1 s for a data connection event and returns 0 if none
            // comes.
            networkType = NetworkTypeUtil.getNetworkTypeCollected(mTelephonyManager, subId);
        }

        return networkType;
    }

    public static SIMCard getDefaultSimCard(Context context) {
        if (context == null) {
            return null;
        }
        int dataSubId = getDefaultDataSubId(context);
        if (dataSubId < 0) {
            return null;
        }
        // Both branches call SubscriptionManager.getSlotIndex; below Q it is reached by reflection
        // as a static call with a null receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // android 29
            return SIMCard.getInstance(SubscriptionManager.getSlotIndex(dataSubId));
        } else {
            // 反射获取
            try {
                Class<?> m = Class.forName("android.telephony.SubscriptionManager");
                Method getSlotIndex = m.getDeclaredMethod("getSlotIndex", int.class);
                int slotId = (int) getSlotIndex.invoke(null, dataSubId);
                return SIMCard.getInstance(slotId);
            } catch (ClassNotFoundException
                | NoSuchMethodException
                | IllegalAccessException
                | InvocationTargetException e) {
                LogManager.i(TAG, "getDefaultSlotId:  reflect failed !!");
            }
            return null;
        }
    }

    /**
     * 获取IMSI，API 29及以上返回空字符串
     *
     * @param telephonyManager telephonyManager
     * @param subId subId
     * @return IMSI
     */
    public static String getImsi(final TelephonyManager telephonyManager, int subId) {
        if (telephonyManager == null || subId < 0) {
            return "";
        }
        try {
            // On Q and above the IMSI is never read and "" is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return "";
            } else {
                Method getSubscriberId =
                    telephonyManager.getClass().getDeclaredMethod("getSubscriberId", int.class);
                // Calls the hidden getSubscriberId(int) overload; any reflection failure yields
                // "".
                return (String) getSubscriberId.invoke(telephonyManager, subId);
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogManager.d(TAG, "getImsi:  getImsi by reflect failed , message: " + e.getMessage());
            return "";
        }
    }

    /**
     * 获取默认数据流量卡的subId
     *
     * @param ctx 上下文Context
     * @return 默认数据流量卡的subId
     */
    public static int getDefaultDataSubId(Context ctx) {
        if (ctx == null) {
            return INVALID_SUB_ID;
        }
        SubscriptionManager subscriptionManager =
            (SubscriptionManager)
                SafeContextCompatProxy.getSystemService(ctx, Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (subscriptionManager == null) {
            return INVALID_SUB_ID;
        }
        // The subscription service null check above applies on every SDK level, even though the Q
        // and above branch only uses a static method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // android 29
            int subId = SubscriptionManager.getDefaultDataSubscriptionId();
            if (subId >= 0) {
                return subId;
            }
        } else {
            // 反射获取
            try {
                Class<?> m = Class.forName("android.telephony.SubscriptionManager");
                Method getSlotIndex = m.getDeclaredMethod("getDefaultDataSubscriptionId");
                // The static method is invoked with the manager as receiver, which reflection
                // ignores for static methods.
                int subId = (int) getSlotIndex.invoke(subscriptionManager);
                if (subId >= 0) {
                    return subId;
                }
            } catch (ClassNotFoundException
                | NoSuchMethodException
                | IllegalAccessException
                | InvocationTargetException e) {
                LogManager.i(TAG, "getDefaultSlotId:  reflect failed !!");
            }
        }
        return INVALID_SUB_ID;
    }

    /**
     * 返回对应 subId 的网络制式。
     *
     * @param telephonyManager 原TelephonyManager实例
     * @param subId subscriptionId
     * @return networkType
     */
    @Deprecated
    public static int getNetworkTypeCompat(TelephonyManager telephonyManager, int subId) {
        if (subId < 0) {
            return 0;
        }
        // The split matters because getDataNetworkType returns 0 on Q and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getAnyNetworkType(telephonyManager, subId);
        } else {
            return getDataNetworkType(telephonyManager, subId);
        }
    }

    /**
     * 获取首选的网络类型
     *
     * @param context 上下文
     * @param subId 卡的subId
     * @return networkType
     */
    public static MobileNetworkType getPreferredNetworkType(Context context, int subId) {
        int preferredNetworkType;
        // subId goes through getSubId, and the ID it returns forms the first settings key tried.
        int subIdSetting = SubscriptionTool.getSubId(context, subId);
        if (subIdSetting < 0) {
            return MobileNetworkType.NETWORK_TYPE_OTHER;
        }
        MobileNetworkType mobileNetworkType =
            MobileInfoManager.getInstance().getConnectivityManagerCompat().getDefaultNetworkType();
        // A 5G default network is returned as is, without reading the preferred mode.
        if (mobileNetworkType == MobileNetworkType.NETWORK_TYPE_5G) {
            return mobileNetworkType;
        }

        // Lookup order: preferred_network_mode plus the resolved ID, then plus the raw subId, then
        // the bare key, then the ro.telephony.default_network property with -1 when it is not an
        // integer. Example: with subIdSetting 2 the first key is preferred_network_mode2.
        try {
            preferredNetworkType =
                Settings.Global.getInt(
                    context.getContentResolver(), PREFERRED_NETWORK_MODE_KEY + subIdSetting);
            return NetworkTypeMapper.fromPreferredNetworkMode(preferredNetworkType);
        } catch (Settings.SettingNotFoundException e) {
            LogManager.i(TAG, "getSettingPreferredKeyWithSubId: SettingNotFoundException  happened !!");
        }
        try {
            preferredNetworkType =
                Settings.Global.getInt(context.getContentResolver(), PREFERRED_NETWORK_MODE_KEY + subId);
        } catch (Settings.SettingNotFoundException e) {
            LogManager.i(TAG, "getSettingPreferredKeyWithSubId: SettingNotFoundException  happened !!");
            try {
                preferredNetworkType =
                    Settings.Global.getInt(context.getContentResolver(), PREFERRED_NETWORK_MODE_KEY);
            } catch (Settings.SettingNotFoundException e2) {
                LogManager.i(TAG, "getSettingPreferredKeyWithSubId: SettingNotFoundException  happened !!");
                // 没有设置的时候，可获取默认网络
                return NetworkTypeMapper.fromPreferredNetworkMode(
                    StringUtil.stringToInteger(
                        SystemTool.getSystemProp("ro.telephony.default_network"),
                        -1));
            }
        }
        return NetworkTypeMapper.fromPreferredNetworkMode(preferredNetworkType);
    }

    /**
     * 通过Slot Index 获取卡的subId
     *
     * @param ctx 上下文
     * @param slotIndex SIM卡卡槽索引
     * @return subId
     */
    public static int getSubId(Context ctx, int slotIndex) {
        if (ctx == null) {
            return -1;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // android 29
            SubscriptionManager.isValidSubscriptionId(0);
            SubscriptionManager.isUsableSubscriptionId(0);
        }
        SubscriptionManager subscriptionManager =
            (SubscriptionManager)
                SafeContextCompatProxy.getSystemService(ctx, Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (subscriptionManager == null) {
            return INVALID_SUB_ID;
        }
        TelephonyManager telephonyManager =
            (TelephonyManager) SafeContextCompatProxy.getSystemService(ctx, Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int simState = telephonyManager.getSimState(slotIndex);
            // A negative state is let through; any other state than SIM_STATE_READY means no
            // usable subscription for the slot.
            if (simState >= 0 && simState != TelephonyManager.SIM_STATE_READY) {
                return INVALID_SUB_ID;
            }
        }

        int subId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // android 30
            final int[] subIds = subscriptionManager.getSubscriptionIds(slotIndex);
            if (subIds != null && subIds.length != 0) {
                // Only the first ID listed for the slot is used.
                return subIds[0];
            } else {
                return INVALID_SUB_ID;
            }
        } else {
            // 反射获取
            int rst = INVALID_SUB_ID;
            try {
                Class<?> m = subscriptionManager.getClass();
                Method getSubIds = m.getDeclaredMethod("getSubId", int.class);
                // Hidden static getSubId(int) below R; if reflection fails, rst stays
                // INVALID_SUB_ID.
                Object sidMulti = getSubIds.invoke(null, slotIndex);
                final int[] subIds = (int[]) sidMulti;
                if (subIds == null || subIds.length == 0) {
                    return INVALID_SUB_ID;
                }
                rst = subIds[0];
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                LogManager.d(TAG, "getSubId get subId failed !!");
            }
            subId = rst;
        }
        // With READ_PHONE_STATE, an ID that has no active subscription info is rejected; without
        // it the ID is returned unchecked.
        if (SafeContextCompatProxy.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE)) {
            final SubscriptionInfo activeSubscriptionInfo =
                subscriptionManager.getActiveSubscriptionInfo(subId);
            if (activeSubscriptionInfo == null) {
                return INVALID_SUB_ID;
            }
        }
        return subId;
    }

    public static int getDataNetworkType(TelephonyManager telephonyManager, int subId) {
        if (subId < 0) {
            return 0;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return 0;
        } else {
            try {
                final Method getDataNetworkType =
                    telephonyManager.getClass().getDeclaredMethod("getDataNetworkType", int.class);
                // Hidden getDataNetworkType(int) overload; any reflection failure gives 0.
                return (int) getDataNetworkType.invoke(telephonyManager, subId);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                LogManager.i(TAG, "getNetworkTypeN: invoke  TelephonyManager.getDataNetworkType by reflect failed!!");
                return 0;
            }
        }
    }

    public static int getAnyNetworkType(TelephonyManager original, int subId) {
        if (subId < 0) {
            return 0;
        }
        TelephonyManager telephonyManager = original.createForSubscriptionId(subId);
        // Tries the general type first, then data, then voice, returning the first positive value;
        // if all are 0 the voice type's 0 is returned.
        int networkType = telephonyManager.getNetworkType();
        if (networkType > 0) {
            return networkType;
        }
        networkType = telephonyManager.getDataNetworkType();
        if (networkType > 0) {
            return networkType;
        }
        return telephonyManager.getVoiceNetworkType();
    }

    public static String getPhoneNumber(TelephonyManager telephonyManager, int subId) {
        if (telephonyManager == null || subId < 0) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and above the number comes from a subscription-scoped manager; older levels use
            // the hidden getLine1Number(int) overload, and reflection failure gives "".
            return telephonyManager.createForSubscriptionId(subId).getLine1Number();
        }
        try {
            final Method matod = telephonyManager.getClass().getDeclaredMethod("getLine1Number", int.class);
            return (String) matod.invoke(telephonyManager, subId);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogManager.d(TAG, "getImsi:  getImsi by reflect failed");
            return "";
        }
    }
}
