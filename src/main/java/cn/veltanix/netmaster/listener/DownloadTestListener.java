/*
 * Callbacks for a download test: progress with a running count, then the result details on
 * success.
 */
package cn.veltanix.netmaster.listener;

import cn.veltanix.netmaster.data.SpeedTestResult;

import java.util.List;

public interface DownloadTestListener extends BaseListener {

    void onProgressChanged(int total_download, double progress);

    void onTestSuccess(List<SpeedTestResult.Detail> downList);

}
