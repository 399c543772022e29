/*
 * Posts a mobile test result to a fixed server path through HttpClient, from a lazily created
 * singleton; setData only forwards to uploadData. The outcome is only written to the log and never
 * returned, so callers cannot tell whether the upload succeeded.
 */
package com.huawei.hwbest.manager;

import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.http.HttpCallback;
import com.huawei.hwbest.http.HttpClient;
import cn.veltanix.netmaster.entity.HttpFail;
import cn.veltanix.netmaster.entity.BaseResp;
import com.huawei.hwbest.entity.result.MoblileTestResultVo;

/**
 * data manager
 */
public class DataManager {

    private static final AppLogger LOG = new AppLogger(DataManager.class.getSimpleName());
    private static DataManager instance;

    private DataManager() {
    }

    /**
     * instance
     *
     * @return DataManager
     */
    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * set data
     *
     * @param vo data
     */
    public void setData(MoblileTestResultVo vo) {
        uploadData(vo);
    }

    /**
     * upload data
     *
     * @param vo data
     */
    public void uploadData(MoblileTestResultVo vo) {
        // Both callback branches only log; no retry happens and no status reaches the caller.
        HttpClient.post("/moblie/saveSpeedProTestResult", null, vo, BaseResp.class, false,
                new HttpCallback<BaseResp>() {
                    @Override
                    public void fail(HttpFail fail) {
                        LOG.error("upload speedpro err:" + fail.getMsg());

                    }

                    @Override
                    public void call(BaseResp object) {
                        LOG.info("upload speedpro res:" + object.toString());
                    }
                });

    }
}
