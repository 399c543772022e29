/*
 * Callbacks for a full speed test: overall progress, typed result values as they change, and final
 * details on success.
 */
package cn.veltanix.netmaster.listener;

import cn.veltanix.netmaster.data.SpeedTestResult;

import java.util.List;

public interface SpeedTestListener extends BaseListener {

    void onTestProgressChanged(int progress);
    void onResultChange(int type, double value);

    void onTestSuccess(List<SpeedTestResult.Detail> details);

}
