package com.huawei.hms.petalspeed.mobileinfo.bean;

/**
 * Generation of the network in use.
 */
public enum MobileNetworkType {
    NETWORK_TYPE_2G,
    NETWORK_TYPE_3G,
    NETWORK_TYPE_4G,
    NETWORK_TYPE_5G,
    NETWORK_TYPE_WIFI,
    NETWORK_TYPE_OTHER
}
