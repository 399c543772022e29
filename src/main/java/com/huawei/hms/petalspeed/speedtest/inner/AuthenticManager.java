package com.huawei.hms.petalspeed.speedtest.inner;

import android.content.Context;

/**
 * Keeps the application's API key of the library.
 */
public class AuthenticManager {
    private static volatile AuthenticManager instance;

    private volatile String apiKey;

    public static AuthenticManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AuthenticManager.class) {
                if (instance == null) {
                    instance = new AuthenticManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the key; the last one given is kept.
     *
     * @param apiKey the application's key
     */
    public void initApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
