package com.huawei.hms.petalspeed.speedtest.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the network goes and comes.
 */
public class NetWorkHelper {
    private static final NetWorkHelper INSTANCE = new NetWorkHelper();

    private final CopyOnWriteArrayList<OnNetWorkChangListener> listeners = new CopyOnWriteArrayList<>();

    private boolean registered;

    public static NetWorkHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Listens to connectivity changes; later calls do nothing.
     *
     * @param context any context of the application
     */
    public synchronized void registerReceiver(Context context) {
        if (registered) {
            return;
        }
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int networkType = NetUtil.getNetworkType();
                for (OnNetWorkChangListener listener : listeners) {
                    if (networkType == -1) {
                        listener.onNetDisconnected();
                    } else {
                        listener.onNetConnected(networkType);
                    }
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered = true;
    }

    /**
     * @param listener listener, added once however often it is given
     */
    public void addOnNetWorkChangListener(OnNetWorkChangListener listener) {
        listeners.addIfAbsent(listener);
    }

    public interface OnNetWorkChangListener {
        void onNetDisconnected();

        /**
         * @param connectedState ConnectivityManager type of the network
         */
        void onNetConnected(int connectedState);
    }
}
