/*
 * Response body that carries a list of VideoInfoNew entries with refreshTime and timeInterval
 * values, on top of what BaseResp supplies. data is null until it is set, so check it before
 * iterating.
 */
package com.huawei.hwbest.entity.videotest;

import cn.veltanix.netmaster.entity.BaseResp;

import java.util.List;

public class VideoResp extends BaseResp {
    private List<VideoInfoNew> data;

    private long refreshTime;

    private long timeInterval;

    public List<VideoInfoNew> getData() {
        return data;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    public void setData(List<VideoInfoNew> data) {
        this.data = data;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }

}
