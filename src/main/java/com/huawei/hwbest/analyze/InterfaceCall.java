package com.huawei.hwbest.analyze;

/**
 * InterfaceCall.
 *
 * @param <I> 输入泛型
 * @param <O> 输出泛型
 */
public interface InterfaceCall<I, O> {
    /**
     * 传递数据方法.
     *
     * @param i 输入参数
     * @return 输出参数
     */
    O call(I i);
}
