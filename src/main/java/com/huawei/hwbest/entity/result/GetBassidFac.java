package com.huawei.hwbest.entity.result;

import cn.veltanix.netmaster.entity.BaseResp;

/**
 * Reply of /mobileInfo/getBssVendorName: the vendor name as a byte string (ByteStringConverter).
 */
public class GetBassidFac extends BaseResp {
    private String data;

    public String getData() {
        return data;
    }
}
