/*
 * Serializable base that gives subclasses a province and a city with plain getters and setters.
 */
package com.huawei.hwbest.entity;

import java.io.Serializable;

/**
 * Where a result was taken: province and city.
 */
public abstract class AbsLocation implements Serializable {
    /**
     * Java serialization refuses a stream whose id differs from the class's, so changing this
     * value breaks reading of stored instances.
     */
    private static final long serialVersionUID = 1L;

    private String province;
    private String city;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
