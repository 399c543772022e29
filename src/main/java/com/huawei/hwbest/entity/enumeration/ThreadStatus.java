package com.huawei.hwbest.entity.enumeration;

/**
 * 线程状态
 */
public enum ThreadStatus {
    /**
     * RUNNABLE means not yet started here, unlike Thread.State.RUNNABLE.
     */
    RUNNABLE, //待开始
    RUNNING, //正在运行
    FINISHED; //已结束
}
