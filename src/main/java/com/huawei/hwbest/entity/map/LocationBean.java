/*
 * Extends AbsLocation with latitude and longitude kept as strings, plus country, country code,
 * region and district names; copy makes an independent duplicate.
 */
package com.huawei.hwbest.entity.map;

import com.huawei.hwbest.entity.AbsLocation;

/**
 * A location fix: coordinates as text, with the place names that came with it.
 */
public class LocationBean extends AbsLocation {
    private static final long serialVersionUID = 1L;

    private String lat;
    private String lon;
    private String country;
    private String countryCode;
    private String regionName;
    private String district;

    /**
     * Province and city are private to AbsLocation, so they are copied through its setters and the
     * rest are assigned directly. Every field is an immutable String, so the copy shares no
     * changeable state with this bean.
     */
    public LocationBean copy() {
        LocationBean bean = new LocationBean();
        bean.setProvince(getProvince());
        bean.setCity(getCity());
        bean.lat = lat;
        bean.lon = lon;
        bean.country = country;
        bean.countryCode = countryCode;
        bean.regionName = regionName;
        bean.district = district;
        return bean;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
