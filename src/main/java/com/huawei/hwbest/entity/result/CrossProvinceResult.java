/*
 * Holds two province names as plain text, the local one and the one crossed to. Both have a setter
 * and a getter, and neither is checked.
 */
package com.huawei.hwbest.entity.result;

/**
 * 跨省测试结果参数
 */
public class CrossProvinceResult {
    private String crossProvince;
    
    private String localProvince;
    
    public String getCrossProvince() {
        return crossProvince;
    }
    
    public String getLocalProvince() {
        return localProvince;
    }
    
    public void setCrossProvince(String crossProvince) {
        this.crossProvince = crossProvince;
    }
    
    public void setLocalProvince(String localProvince) {
        this.localProvince = localProvince;
    }
    
}
