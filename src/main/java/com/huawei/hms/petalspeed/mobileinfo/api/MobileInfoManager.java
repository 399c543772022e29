/*
 * Holds one process-wide set of compat helpers for connectivity, telephony, device and Wi-Fi
 * information, all built from a single application context. init must be called before use: it
 * stores the application context and shares it with ContextHolder, and only the first successful
 * call takes effect. Each getter builds its helper lazily on first request under the instance lock
 * and then returns the same object, so a helper requested before init is built with a null context
 * and kept.
 */
package com.huawei.hms.petalspeed.mobileinfo.api;

import android.content.Context;

import com.huawei.hms.petalspeed.speedtest.common.utils.ContextHolder;

import java.util.concurrent.atomic.AtomicBoolean;

public class MobileInfoManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    public static final MobileInfoManager INSTANCE = new MobileInfoManager();

    /**
     * Set by the first init with a non-null context; later init calls return without changing the
     * stored context.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);

    public static final String TAG = "MobileInfoManager";

    public ConnectivityManagerCompat connectivityManagerCompat;

    public TelephonyManagerCompat telephonyManagerCompat;

    public DeviceManagerCompat deviceManagerCompat;

    public WifiManagerCompat wifiManagerCompat;

    /**
     * Null until init; getContext throws IllegalStateException while it is null, but the lazy
     * getters pass it on unchecked.
     */
    public Context context = null;

    public static MobileInfoManager getInstance() {
        return INSTANCE;
    }

    /**
     * Get ConnectivityManagerCompat instance
     *
     * @return instance
     */
    public synchronized ConnectivityManagerCompat getConnectivityManagerCompat() {
        if (connectivityManagerCompat == null) {
            connectivityManagerCompat = new ConnectivityManagerCompat(context);
        }
        return connectivityManagerCompat;
    }

    /**
     * Obtaining Context
     *
     * @return Context
     */
    public Context getContext() {
        if (context == null) {
            throw new IllegalStateException("context must not be null ! please invoke the method init first");
        }
        return context;
    }

    /**
     * Get DeviceManager instance
     *
     * @return DeviceManagerCompat
     */
    public synchronized DeviceManagerCompat getDeviceManagerCompat() {
        if (deviceManagerCompat == null) {
            deviceManagerCompat = new DeviceManagerCompat(context);
        }
        return deviceManagerCompat;
    }

    /**
     * Get TelephonyManagerCompat instance
     *
     * @return instance
     */
    public synchronized TelephonyManagerCompat getTelephonyManagerCompat() {
        if (telephonyManagerCompat == null) {
            telephonyManagerCompat = new TelephonyManagerCompat(context);
        }
        return telephonyManagerCompat;
    }

    /**
     * get WifiManagerCompat instance
     *
     * @return WifiManagerCompat
     */
    public synchronized WifiManagerCompat getWifiManagerCompat() {
        if (wifiManagerCompat == null) {
            wifiManagerCompat = new WifiManagerCompat(context);
        }
        return wifiManagerCompat;
    }

    /**
     * Initialize MobileInfoManager
     *
     * @param context The context of the Application object of your application,
     *                which can be obtained by calling getApplication() or getApplicationContext()
     */
    public synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalStateException("context must not be null !!!");
        }

        // The null check runs before the flag is set, so a call with null throws and leaves init
        // available to a later call.
        if (!initialized.compareAndSet(false, true)) {
            return;
        }
        // Keeping the application context rather than the caller's stops this singleton from
        // holding a short-lived context such as an Activity.
        this.context = context.getApplicationContext();
        ContextHolder.setContext(this.context);
    }
}
