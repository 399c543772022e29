package com.huawei.hms.petalspeed.speedtest.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Process;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Network state and byte counters of this application.
 */
public class NetUtil {
    /**
     * Bytes that the library's loaders received and sent, for platforms whose TrafficStats
     * answers UNSUPPORTED.
     */
    private static final AtomicLong LOADED_RX_BYTES = new AtomicLong();

    private static final AtomicLong LOADED_TX_BYTES = new AtomicLong();

    public static int getUid() {
        return Process.myUid();
    }

    /**
     * @param uid application uid
     * @return bytes received by the uid, or by the loaders where the platform does not count
     */
    public static long getTotalRxBytes(int uid) {
        long bytes = TrafficStats.getUidRxBytes(uid);
        return bytes == TrafficStats.UNSUPPORTED ? LOADED_RX_BYTES.get() : bytes;
    }

    /**
     * @param uid application uid
     * @return bytes sent by the uid, or by the loaders where the platform does not count
     */
    public static long getTotalTxBytes(int uid) {
        long bytes = TrafficStats.getUidTxBytes(uid);
        return bytes == TrafficStats.UNSUPPORTED ? LOADED_TX_BYTES.get() : bytes;
    }

    public static void addLoadedRxBytes(long bytes) {
        LOADED_RX_BYTES.addAndGet(bytes);
    }

    public static void addLoadedTxBytes(long bytes) {
        LOADED_TX_BYTES.addAndGet(bytes);
    }

    /**
     * @return ConnectivityManager type of the connected network, -1 without one
     */
    public static int getNetworkType() {
        ConnectivityManager manager =
            (ConnectivityManager) ContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    public static boolean isWifi() {
        return getNetworkType() == ConnectivityManager.TYPE_WIFI;
    }
}
