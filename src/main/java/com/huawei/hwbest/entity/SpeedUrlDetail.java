package com.huawei.hwbest.entity;

/**
 * One speed-test address of an uploaded result. The engine fills none yet.
 */
public class SpeedUrlDetail {
}
