/*
 * Stand-in for the Baidu location SDK (a device-location service, not served here): one fix as
 * LocationClient builds it from the platform's last known location. Type 61 is a GPS fix, 161 a
 * network fix, 62 no fix.
 */
package com.baidu.location;

public class BDLocation {

    static final int TypeGpsLocation = 61;
    static final int TypeCriteriaException = 62;
    static final int TypeNetWorkLocation = 161;

    private int locType = TypeCriteriaException;
    private double latitude;
    private double longitude;
    private String country;
    private String countryCode;
    private String province;
    private String city;
    private String district;

    BDLocation() {
    }

    BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    void setAddress(String country, String countryCode, String province, String city, String district) {
        this.country = country;
        this.countryCode = countryCode;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
