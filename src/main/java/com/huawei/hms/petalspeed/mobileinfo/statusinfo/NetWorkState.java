package com.huawei.hms.petalspeed.mobileinfo.statusinfo;

/**
 * Kind of the active network.
 */
public enum NetWorkState {
    TYPE_WIFI,
    TYPE_MOBILE,
    TYPE_UNKNOWN
}
