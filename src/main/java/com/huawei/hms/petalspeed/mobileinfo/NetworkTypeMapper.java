package com.huawei.hms.petalspeed.mobileinfo;

import com.huawei.hms.petalspeed.mobileinfo.bean.MobileNetworkType;

/**
 * Maps the platform's preferred network modes (the NETWORK_MODE_* values, 0 to 33) to the newest
 * generation each one allows.
 */
public class NetworkTypeMapper {
    public static MobileNetworkType fromPreferredNetworkMode(int mode) {
        switch (mode) {
            case 1: // GSM only
            case 5: // CDMA without EvDo
                return MobileNetworkType.NETWORK_TYPE_2G;
            case 0:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 13:
            case 14:
            case 16:
            case 18:
            case 21:
                return MobileNetworkType.NETWORK_TYPE_3G;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 15:
            case 17:
            case 19:
            case 20:
            case 22:
                return MobileNetworkType.NETWORK_TYPE_4G;
            default:
                // 23 (NR only) to 33 all allow NR
                return mode >= 23 && mode <= 33 ? MobileNetworkType.NETWORK_TYPE_5G : MobileNetworkType.NETWORK_TYPE_OTHER;
        }
    }
}
