package com.huawei.hwbest.entity.enumeration;

/** 测试项的运行状态 */
public enum EnumTestStatus {
    /**
     * Only two states: a test is either running or stopped.
     */
    STOPPED, //终止 / 已终止
    RUNNING //运行 / 正在运行
}
