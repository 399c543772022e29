package com.huawei.hwbest.upload;

import com.huawei.hwbest.entity.result.MoblileTestResultVo;
import com.huawei.hwbest.http.HttpCallback;
import com.huawei.hwbest.http.HttpClient;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.share.CommonShare;

import cn.veltanix.netmaster.entity.BaseResp;
import cn.veltanix.netmaster.entity.HttpFail;

import java.util.concurrent.BlockingQueue;

/**
 * Uploads the stored results of queued test ids, one after another, until the queue is empty. An
 * id whose upload the server accepts (code 1) is removed from the local tasks; the others stay for
 * a later run.
 */
public class UploadWorker extends Thread {
    private static final AppLogger LOG = new AppLogger("UploadWorker");

    private final BlockingQueue<Long> queue;

    public UploadWorker(BlockingQueue<Long> queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        for (Long taskId; (taskId = queue.poll()) != null; ) {
            MoblileTestResultVo result = CommonShare.getInstance().getTestResult(taskId);
            if (result == null) {
                CommonShare.getInstance().removeLocal(taskId);
                continue;
            }
            final long id = taskId;
            HttpClient.post("/moblie/saveSpeedProTestResult", null, result, BaseResp.class, true,
                    new HttpCallback<BaseResp>() {
                        @Override
                        public void call(BaseResp response) {
                            if (response.getCode() == 1) {
                                CommonShare.getInstance().removeLocal(id);
                            }
                        }

                        @Override
                        public void fail(HttpFail fail) {
                            LOG.error("upload %s failed: %s", id, fail.getMsg());
                        }
                    });
        }
    }
}
