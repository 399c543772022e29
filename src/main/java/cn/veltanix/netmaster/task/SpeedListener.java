package cn.veltanix.netmaster.task;

/**
 * Reports speed samples during a test and a result when it ends.
 */
public interface SpeedListener {

    /**
     * 回调上传下载速度
     *
     * @param type  类型
     * @param speed 速度
     */
    void onUpdateSpeed(int type, double speed);

    /**
     * 回调测速结果
     *
     * @param results 结果
     */
    void onFinish(SpeedResultInfo results);
}
