package cn.veltanix.netmaster.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * The phone's last known position, taken when requestLocation is called.
 */
public class Location {
    private static final Location INSTANCE = new Location();

    private volatile LocationResult locationResult;

    public static Location getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the newest fix that an enabled provider holds; without the location permission or a
     * fix, the result stays as it was.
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
        }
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
        public String address;
    }
}
