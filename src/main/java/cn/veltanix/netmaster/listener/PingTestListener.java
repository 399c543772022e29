/*
 * Callbacks for a ping test: progress with a running count, then the delay details on success.
 */
package cn.veltanix.netmaster.listener;

import cn.veltanix.netmaster.data.SpeedTestResult;

import java.util.List;

public interface PingTestListener extends BaseListener {

    void onProgressChanged(int total_ping, double progress);

    void onTestSuccess(List<SpeedTestResult.Detail> pingDelayList);

}
