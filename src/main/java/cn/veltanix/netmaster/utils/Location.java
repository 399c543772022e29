package cn.veltanix.netmaster.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;

/**
 * The phone's last known position, taken when requestLocation is called, and the place the
 * platform's geocoder names for it.
 */
public class Location {
    private static final Location INSTANCE = new Location();

    private volatile LocationResult locationResult;

    public static Location getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the newest fix that an enabled provider holds; without the location permission or a
     * fix, the result stays as it was. The address follows in the background, where a geocoder
     * answers.
     */
    public void requestLocation() {
        LocationManager manager = (LocationManager) ContextUtils.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        android.location.Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                android.location.Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            ALog.w("Location", "no location permission");
        }
        if (best != null) {
            LocationResult result = new LocationResult();
            result.latitude = best.getLatitude();
            result.longitude = best.getLongitude();
            locationResult = result;
            if (Geocoder.isPresent()) {
                // the lookup blocks, and the fix is taken on the main thread
                new Thread(() -> result.address = findAddress(result), "Location").start();
            }
        }
    }

    /**
     * The first address line that the geocoder gives for the fix; null when it gives none.
     */
    private static String findAddress(LocationResult result) {
        try {
            List<Address> addresses = new Geocoder(ContextUtils.getApplicationContext())
                    .getFromLocation(result.latitude, result.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            ALog.w("Location", "no address for the fix: " + e.getMessage());
        }
        return null;
    }

    /**
     * Null until a fix was taken.
     */
    public LocationResult getLocationResult() {
        return locationResult;
    }

    public static class LocationResult {
        public double latitude;
        public double longitude;
        public volatile String address;
    }
}
