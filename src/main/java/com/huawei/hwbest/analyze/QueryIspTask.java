/*
 * Looks up the carrier details of one IP address through the ip138 query service and reports them
 * through OnQueryIspCallback, with the IpBean's level set to the index given at construction.
 * run() sends the request with the app key from SettingManager, and a transport failure calls
 * run() again. A good reply goes to callBack() and the other handled outcomes go to failed(), and
 * both of these report through onSucceed, so callers use the same callback either way.
 */
package com.huawei.hwbest.analyze;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hwbest.http.HttpClient;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.setting.SettingManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 描述：通过ip库查询ip的运营商信息，失败时最多重试3次
 */
public class QueryIspTask {

    private static final int NUM3 = 3;
    private static Gson gson = new Gson();
    private static final AppLogger LOG = new AppLogger("QueryIspTask");
    private final String mIp;

    private final int index;

    private final OnQueryIspCallback ispCallback;

    /**
     * Counts transport failures across all retries of this task and is never reset. With NUM3 = 3,
     * failures 1 to 3 each start run() again and the 4th calls failed(), so at most four requests
     * are sent.
     */
    private int count;

    public QueryIspTask(int index, String ip, OnQueryIspCallback callback) {
        this.mIp = ip;
        this.index = index;
        this.ispCallback = callback;
    }

    public void callBack(IpBean ipBean) {
        ipBean.setLevel(index);
        ispCallback.onSucceed(ipBean);
    }

    /**
     * Reports a fallback IpBean that carries only the queried IP, so a failed lookup still yields
     * one result at this index.
     */
    public void failed() {
        LOG.log("query ip138 failed!");
        IpBean ipBean = new IpBean(mIp);
        ipBean.setLevel(index);
        ispCallback.onSucceed(ipBean);
    }

    public void run() {
        String url = "https://api.ip138.com/query/?ip=" +mIp;
        HttpClient.request(url, SettingManager.getInstance().getAppKey(), new Callback() {

            @Override
            public void onFailure(Call call, IOException throwable) {
                count++;
                LOG.log("request ip138 faild!=%s", count);
                if (count <= NUM3) {
                    run();
                } else {
                    failed();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                Log.e("xxxxxxxxxxx",data);
                // An empty body ends the task through failed() and is not retried.
                if (StringUtil.isEmpty(data)) {
                    failed();
                    return;
                }
                try {
                    IpBean ipBean = gson.fromJson(data, IpBean.class);
                    // Only a ret of "ok" counts as success; any other value, null included, goes
                    // to failed() without a retry.
                    if ("ok".equals(ipBean.getRet())) {
                        callBack(ipBean);
                    } else {
                        LOG.log("request isData error!");
                        failed();
                    }
                } catch (JsonSyntaxException e) {
                    LOG.log("parse data error!");
                    failed();
                }
            }
        });
    }

    /**
     * 描述：查询ip信息回调接口
     */
    public interface OnQueryIspCallback {

        void onSucceed(IpBean ispRes);
    }
}
