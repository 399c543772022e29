package com.huawei.hwbest.entity.enumeration;

/** 表示完成状态 */
public enum EnumCompletions {
    /**
     * Four outcomes. UNFINISHED and TIMEOUT are kept apart from FAILURE.
     */
    SUCCESS,    //执行成功
    FAILURE,    //执行失败
    UNFINISHED, //未完成
    TIMEOUT;    //测试超时
}
