/*
 * Response body that carries a list of WebItem entries with refreshTime, timeInterval and a
 * version string, in addition to what BaseResp supplies. data and version stay null until they are
 * set, so check them before use.
 */
package com.huawei.hwbest.entity.videotest;

import cn.veltanix.netmaster.entity.BaseResp;
import com.huawei.hwbest.entity.webtest.WebItem;

import java.util.List;

public class WebItemsResp extends BaseResp {
    private List<WebItem> data;

    private long refreshTime;

    private long timeInterval;

    private String version;

    public List<WebItem> getData() {
        return data;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    public String getVersion() {
        return version;
    }

    public void setData(List<WebItem> data) {
        this.data = data;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
