package com.huawei.hwbest.analyze;

/**
 * AnalysisProgress.
 *
 * @param <T> 数据泛型
 */
public interface AnalysisProgress<T> {

    /**
     * 进度回调.
     *
     * @param status ProgressStatus
     * @param t      回调数据
     */
    void progress(ProgressStatus status, T t);
}
