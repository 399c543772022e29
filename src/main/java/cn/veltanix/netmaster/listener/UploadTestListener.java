/*
 * Callbacks for an upload test: progress with a running count, then the result details on success.
 */
package cn.veltanix.netmaster.listener;

import cn.veltanix.netmaster.data.SpeedTestResult;

import java.util.List;

public interface UploadTestListener extends BaseListener {

    void onUploadProgressChanged(int total_upload, double progress);

    void onUploadSuccess(List<SpeedTestResult.Detail> upList);

}
