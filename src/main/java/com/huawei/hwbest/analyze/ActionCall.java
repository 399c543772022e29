package com.huawei.hwbest.analyze;

/**
 * ActionCall.
 */
public interface ActionCall {
    /**
     * 执行回调.
     */
    void call();
}
