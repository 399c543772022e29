/*
 * Gets a device position by combining the best cached fix from the enabled providers with fresh
 * update requests, and keeps the last result in a short-lived cache. getLocation blocks for up to
 * 2 s. It installs a callback through observeLocationChanged, which either hands over a cached fix
 * at once or starts a passive request, and also starts throttled temporary requests on each
 * enabled provider. deliverLocation forwards fixes or nulls to the one current locationCallback.
 * After the wait, getLocation falls back to the last known fix, calls stopLocation, consults the
 * hook if it still has nothing, and reverse-geocodes an address line. asynRequireLocation runs
 * that flow on a single-thread executor and updates lastLocation and lastLocationTime.
 */
package com.huawei.hms.petalspeed.speedtest.common.gps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.huawei.hms.petalspeed.speedtest.common.executor.ExecutorsUtils;
import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;
import com.huawei.hms.petalspeed.speedtest.common.utils.SafeContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * GPS定位
 */
public class LocationUpdateHelper {
    public static final String TAG = LocationUpdateHelper.class.getSimpleName();
    /**
     * Age limit for the cached fix in isLocationFresh, 10 000 ms.
     */
    public static final int LOCATION_CACHE_MS = 10 * 1000;
    // 定位时间隔
    public static final int LOCATE_MIN_INTERVAL = 1000;
    // 定位管理器
    public LocationManager locationManager = null;

    /**
     * Runs getLocation for asynRequireLocation one call at a time, so the blocking 2 s wait stays
     * off the caller's thread.
     */
    public final ExecutorService executor = ExecutorsUtils.newSingleThreadExecutor(TAG);
    /**
     * Written only by asynRequireLocation, and only when a lookup returns a non-null result;
     * lastLocationTime is stamped at the same moment.
     */
    public Location lastLocation = null;
    public long lastLocationTime = 0;
    /**
     * Shared listener, created once in initLocationManager with deliverLocation as its callback;
     * used for passive requests and removed by stopLocation.
     */
    public LocationUpdateListener locationListener;
    /**
     * Its looper receives all location updates; the handler below posts the 4 s removal of
     * temporary listeners onto the same thread.
     */
    public final HandlerThread handlerThread;
    public final Handler handler;
    /**
     * Consulted by getLocation only when no platform fix was obtained, and its result is returned
     * without geocoding.
     */
    public ILocationHook locationHook = null;
    /**
     * Single slot: observeLocationChanged overwrites it, stopLocation clears it, and
     * deliverLocation reads it, so a second observer replaces the first.
     */
    public ILocationCallback locationCallback = null;
    // 记录上次申请临时定位的时间
    public long lastRequestTime = 0;

    /**
     * The thread is started here so its looper exists before any update request or postDelayed
     * uses it.
     */
    public LocationUpdateHelper() {
        handlerThread = new HandlerThread("petalsLocationUpdate");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public static LocationUpdateHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * With a fresh cache the callback fires at once and again after the background lookup, so
     * callers can receive two updates. The second call runs on the executor thread and passes
     * lastLocation, which is still the older cached value, or null, when the lookup found nothing.
     */
    public void asynRequireLocation(Context context, LocationCallback callback) {
        if (isLocationFresh()) {
            callback.updateLocation(lastLocation);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Location location = getLocation(context);
                if (location != null) {
                    lastLocationTime = System.currentTimeMillis();
                    lastLocation = location;
                }
                callback.updateLocation(lastLocation);
            }
        });
    }

    /**
     * 尽可能获取当前的位置
     */
    public Location getLocation(Context context) {
        // A null context yields null before any listener or callback is installed.
        if (context == null) {
            return null;
        }
        // 由于位置消息是异步消息，这里需要利用这个latch 来等待定位完成
        final CountDownLatch latch = new CountDownLatch(1);
        // Written from whichever thread delivers, either synchronously inside
        // observeLocationChanged or later on handlerThread, and read here after the latch.
        final AtomicReference<android.location.Location> locationRef = new AtomicReference<>();
        // Only the first delivery matters for the wait; a later delivery before stopLocation just
        // overwrites locationRef, and the extra countDown has no effect.
        getInstance().observeLocationChanged(context, location -> {
            locationRef.set(location);
            latch.countDown();
        });
        try {
            boolean success = latch.await(2 * 1000, TimeUnit.MILLISECONDS);
            if (!success) {
                // This fallback needs both fine and coarse permission, whereas
                // observeLocationChanged proceeds with either one, so with only coarse granted it
                // yields null.
                locationRef.set(getInstance().getLastKnownLocation(context));
            }
            LogManager.d(TAG, "getLocationAddress success?: " + success);
        } catch (InterruptedException e) {
            LogManager.i(TAG, "getLocationAddress:  location fail and return null _______");
            return null;
        }
        // 无论如何都需要关闭定位
        getInstance().stopLocation();
        android.location.Location location = locationRef.get();

        // A hook result bypasses convertAddress and the wrapping below.
        if (location == null && getInstance().locationHook != null) {
            return getInstance().locationHook.updateLocation();
        }
        // Called before the null check because convertAddress returns "" for a null location.
        // Geocoding blocks the calling thread.
        String city = convertAddress(context, location);
        if (location == null) {
            return null;
        }
        return new Location(location, city);
    }

    /**
     * 获取缓存中的经纬度
     *
     * @param context 上下文
     * @return Location
     */
    @SuppressLint("MissingPermission")
    public android.location.Location getLastKnownLocation(Context context) {
        // locationManager is set only by observeLocationChanged, so calling this first returns
        // null.
        if (locationManager != null && context != null
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return getBestLastKnownLocation(locationManager);
        }
        return null;
    }

    /**
     * Providers are visited in the order GPS, network, passive. The comparison is strict, so on
     * equal scores the earlier provider wins, and a fix without accuracy is still kept when it is
     * the only one.
     */
    private android.location.Location getBestLastKnownLocation(LocationManager locationManager) {
        android.location.Location bestResult = null;
        for (String provider : getEnabledProviders()) {
            // 经纬度信息通过gps,netWork,passive获取
            // 如果获取不到返回的可能为 null
            android.location.Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }
            // The candidate's adjusted accuracy is compared with the current best's adjusted accuracy.
            // A GPS fix of 150 m scores 50 and replaces a network fix of 80 m.
            if (bestResult == null || getAdjustedAccuracy(location) < getAdjustedAccuracy(bestResult)) {
                bestResult = location;
            }
        }
        return bestResult;
    }

    /**
     * Lower is better. GPS gets a 100 m bonus: a GPS fix of 120 m scores 20 and beats a network
     * fix of 30 m. A missing accuracy or an unknown provider scores Integer.MAX_VALUE.
     */
    private float getAdjustedAccuracy(android.location.Location location) {
        if (!location.hasAccuracy()) {
            return Integer.MAX_VALUE;
        }
        switch (location.getProvider()) {
            case LocationManager.GPS_PROVIDER:
                return location.getAccuracy() - 100;
            case LocationManager.NETWORK_PROVIDER:
            case LocationManager.PASSIVE_PROVIDER:
                return location.getAccuracy();
            default:
                return Integer.MAX_VALUE;
        }
    }

    /**
     * Returns the first non-empty first address line among up to 10 results. It returns "" for a
     * null location, when no line is found, or when any exception is caught and logged.
     */
    private String convertAddress(Context context, android.location.Location location) {
        if (location != null) {
            try {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                List<Address> results = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 10);
                for (Address result : results) {
                    String addressLine = result.getAddressLine(0);
                    if (!TextUtils.isEmpty(addressLine)) {
                        return addressLine;
                    }
                }
            } catch (Exception e) {
                LogManager.d(TAG, "convertAddress error: " + e.getMessage());
            }
        }
        return "";
    }

    /**
     * Keeps the fixed GPS, network, passive order and keeps only the providers the manager reports
     * as enabled; returns an empty list before locationManager exists.
     */
    private List<String> getEnabledProviders() {
        List<String> enabledProvides = new ArrayList<>();
        if (locationManager == null) {
            return enabledProvides;
        }
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER};
        List<String> availableProviders = locationManager.getProviders(true);
        for (String provider : providers) {
            if (availableProviders.contains(provider)) {
                enabledProvides.add(provider);
            }
        }
        return enabledProvides;
    }

    /**
     * Synchronized with a re-check inside, because the caller tests hasLocationManager outside the
     * lock; concurrent first calls therefore create one manager and one listener. If the system
     * service is null, locationListener also stays null.
     */
    private synchronized void initLocationManager(Context context) {
        //已经初始化过了, 就不需要初始化
        if (hasLocationManager()) {
            return;
        }
        locationManager = (LocationManager) SafeContextCompat.getSystemService(context, Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        // 使用代理集中处理定位状态
        locationListener = new LocationUpdateListener(locationManager, this::deliverLocation);
    }

    private boolean hasLocationManager() {
        return locationManager != null;
    }

    public void observeLocationChanged(Context context, ILocationCallback callback) {
        if (!hasLocationManager()) {
            initLocationManager(context);
        }
        // Set before the checks so that every failure path below delivers its null to this
        // callback and releases a waiting getLocation.
        locationCallback = callback;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            LogManager.i(TAG, "no location Permission!");
            deliverLocation(null);
            return;
        }
        if (!LocationUtils.isLocationEnabled(context)) {
            LogManager.i(TAG, "Settings LocationEnabled is false!");
            deliverLocation(null);
            return;
        }
        if (locationManager == null) {
            deliverLocation(null);
            return;
        }
        LogManager.i(TAG, "start location!");
        // A cached fix is delivered immediately; only without one is a continuous passive request
        // made with the shared listener.
        android.location.Location location = getBestLastKnownLocation(locationManager);
        if (location == null) {
            requestProviderUpdates(context, LocationManager.PASSIVE_PROVIDER, locationListener);
        } else {
            deliverLocation(location);
        }
        // Issued whether or not a cached fix was delivered. These listeners carry no callback, so
        // their fixes are never delivered.
        requestTemporaryUpdates(context);
    }

    /**
     * A null listener or a provider missing from the enabled list returns silently without
     * delivering anything, so getLocation then waits its full 2 s.
     */
    private void requestProviderUpdates(Context context, String provider, LocationListener locationListener) {
        if (locationListener == null) {
            return;
        }
        if (!getEnabledProviders().contains(provider)) {
            return;
        }
        // 需要判断是否有下面的位置权限
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Failure paths deliver null to the current callback, except a temporary request that
            // throws, and that null ends getLocation's wait early.
            deliverLocation(null);
            return;
        }
        try {
            if (locationManager.isProviderEnabled(provider)) {
                // Updates at most every 1000 ms with no minimum distance, dispatched on
                // handlerThread.
                locationManager.requestLocationUpdates(provider, LOCATE_MIN_INTERVAL, 0.0f, locationListener,
                        handlerThread.getLooper());
            } else {
                deliverLocation(null);
            }
        } catch (IllegalArgumentException | SecurityException e) {
            // The identity test tells the shared listener apart from temporary ones; only the
            // shared one reports this failure.
            if (locationListener == this.locationListener) {
                deliverLocation(null);
            }
            LogManager.w(TAG, "requestLocationUpdates failed !! current provider: " + provider);
        }
    }

    /**
     * Throttle: lastRequestTime starts at 0, so the first call always passes. Calls at t and
     * t+1500 ms issue one batch; a call at t+2000 ms issues another.
     */
    private void requestTemporaryUpdates(Context context) {
        long curTime = System.currentTimeMillis();
        if (curTime - lastRequestTime >= 2000) {
            // 2000ms内不做二次申请
            lastRequestTime = curTime;
            for (String provider : getEnabledProviders()) {
                // One listener per provider, each removed after 4000 ms on handlerThread, or
                // earlier by itself on its first fix.
                LocationUpdateListener listener = new LocationUpdateListener(locationManager, null);
                requestProviderUpdates(context, provider, listener);
                handler.postDelayed(() -> {
                    locationManager.removeUpdates(listener);
                }, 4000);
            }
        }
    }

    private void deliverLocation(android.location.Location location) {
        // Read once into a local so that a concurrent stopLocation clearing the field cannot null
        // it between the check and the call.
        ILocationCallback callback = locationCallback;
        if (callback != null) {
            callback.locationInf(location);
        }
    }

    public void setLocationHook(ILocationHook hook) {
        locationHook = hook;
    }

    /**
     * Removes only the shared listener; temporary listeners expire through the handler. Clearing
     * the callback makes any later deliverLocation a no-op.
     */
    public void stopLocation() {
        if (locationManager != null && locationListener != null) {
            // 移除Location监听
            locationManager.removeUpdates(locationListener);
        }
        locationCallback = null;
    }

    /**
     * Example: a fix stored at 1 000 ms is fresh at 10 999 ms and stale at 11 000 ms.
     */
    private boolean isLocationFresh() {
        if (lastLocation == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        return now - lastLocationTime < LOCATION_CACHE_MS;
    }

    /**
     * Receives the wrapped result of asynRequireLocation, which may be null.
     */
    public interface LocationCallback {
        void updateLocation(Location location);
    }

    /**
     * 内部回调
     */
    public interface ILocationCallback {
        /**
         * 位置信息
         *
         * @param location 位置信息
         */
        void locationInf(android.location.Location location);
    }

    /**
     * Forwards non-null fixes to its callback; with no callback, it unregisters itself on its
     * first fix. Null fixes are ignored.
     */
    public static class LocationUpdateListener implements LocationListener {
        public final LocationManager locationManager;
        public final ILocationCallback callback;

        public LocationUpdateListener(LocationManager locationManager, ILocationCallback callback) {
            this.locationManager = locationManager;
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(android.location.Location loc) {
            if (loc != null) {
                LogManager.d(TAG, "onLocationChanged: need updateLocation?:  " + (callback != null) +
                        " provider: " + loc.getProvider());
                if (callback != null) {
                    callback.locationInf(loc);
                } else if (locationManager != null) {
                    locationManager.removeUpdates(this);
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization runs that once.
     */
    public static class InstanceHolder {
        public static LocationUpdateHelper instance = new LocationUpdateHelper();
    }
}
