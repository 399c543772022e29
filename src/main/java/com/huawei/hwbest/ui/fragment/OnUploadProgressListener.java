package com.huawei.hwbest.ui.fragment;

/**带上传的进度监听
 */
public interface OnUploadProgressListener {

    /**刷新进度
     *
     */
    void updateProgress(int progress);

    /**获取进度
     * @return 进度
     */
    int getProgress();

    /**标题
     * @param index title id
     */
    void updateTitle(int index);

    /**设置最大进度
     * @param max 最大值
     */
    void setMaxProgress(int max);

    /**完成测试
     */
    void testFinish();
}
