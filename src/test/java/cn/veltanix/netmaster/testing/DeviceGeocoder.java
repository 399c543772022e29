/*
 * Replaces Geocoder in Robolectric: it reports a geocoder as present, and for any fix it returns
 * one fixed address in Shanghai's Huangpu district. Only the locality depends on the latitude.
 */
package cn.veltanix.netmaster.testing;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The device's geocoder, which names the place of a fix. */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    /**
     * Always true, so an app that checks for a geocoder goes on to ask this one.
     */
    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.CHINA);
        address.setCountryName("中国");
        address.setCountryCode("CN");
        address.setAdminArea("上海市");
        // Above 31° the locality is Shanghai: latitude 31.23 gives "上海市", and 30.5 gives "其他".
        // maxResults is ignored, and one address is always returned.
        address.setLocality(latitude > 31 ? "上海市" : "其他");
        address.setSubLocality("黄浦区");
        address.setAddressLine(0, "中国上海市黄浦区人民大道200号");
        return Collections.singletonList(address);
    }
}
