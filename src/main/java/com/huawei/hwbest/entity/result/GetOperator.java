/*
 * Response that extends BaseResp with a data field holding an array of strings. The array can be
 * read, but this class gives it no setter.
 */
package com.huawei.hwbest.entity.result;

import cn.veltanix.netmaster.entity.BaseResp;

public class GetOperator extends BaseResp {
    
    private String[] data;
    
    public String[] getData() {
        return data;
    }
}
