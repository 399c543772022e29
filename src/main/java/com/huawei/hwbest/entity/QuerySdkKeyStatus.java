/*
 * Response that wraps BaseResp and carries the SDK key status entity as its data.
 */
package com.huawei.hwbest.entity;

import cn.veltanix.netmaster.entity.BaseResp;

public class QuerySdkKeyStatus extends BaseResp {
    /**
     * Null until setData is called.
     */
    private QuerySdkKeyStatusEntity data;

    public QuerySdkKeyStatusEntity getData() {
        return data;
    }

    public void setData(QuerySdkKeyStatusEntity data) {
        this.data = data;
    }
}
