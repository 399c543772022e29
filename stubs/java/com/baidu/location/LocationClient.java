/*
 * Stand-in for the Baidu location SDK (a device-location service, not served here). start() hands
 * the registered listeners, on the main thread, a fix made from the platform LocationManager's
 * last known location (GPS first when asked, then network), with its address from the platform
 * Geocoder when one is present; with no last known location the fix has type 62 (no fix). While
 * started it repeats every scan span of at least 1000 ms. As in the SDK, a client can be made only
 * after setAgreePrivacy(true).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private static boolean agreePrivacy;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable locate = this::locate;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public LocationClient(Context context) throws Exception {
        if (!agreePrivacy) {
            throw new IllegalStateException("privacy not agreed: call LocationClient.setAgreePrivacy(true) first");
        }
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(locate);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }

    private void locate() {
        if (!started) {
            return;
        }
        BDLocation fix = lastKnown();
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(fix);
        }
        if (started && option.scanSpan >= 1000) {
            handler.postDelayed(locate, option.scanSpan);
        }
    }

    private BDLocation lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = option.openGps
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            Location location;
            try {
                location = manager == null ? null : manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                location = null;
            }
            if (location != null) {
                BDLocation fix = new BDLocation(LocationManager.GPS_PROVIDER.equals(provider)
                        ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation,
                        location.getLatitude(), location.getLongitude());
                if (option.isNeedAddress && Geocoder.isPresent()) {
                    addAddress(fix);
                }
                return fix;
            }
        }
        return new BDLocation();
    }

    private void addAddress(BDLocation fix) {
        try {
            List<Address> addresses = new Geocoder(context)
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address a = addresses.get(0);
                fix.setAddress(a.getCountryName(), a.getCountryCode(), a.getAdminArea(), a.getLocality(),
                        a.getSubLocality());
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.w("LocationClient", "no address for the fix: " + e.getMessage());
        }
    }
}
