package com.huawei.hwbest.entity.enumeration;

//弹窗类型
public enum SpeedProDialogType {
    /**
     * The comma after TYPE_INFO is legal Java enum syntax.
     */
    TYPE_NORMAL, // 一般
    TYPE_INPUT, // 输入
    TYPE_INFO, // 信息
}
