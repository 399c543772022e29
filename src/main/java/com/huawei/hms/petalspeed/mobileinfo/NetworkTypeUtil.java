/*
 * Reads a subscription's mobile network type or signal strength by briefly registering a
 * CellStateListener and waiting up to 1 s for the first event. The two collector classes let
 * concurrent requests share one registration per round. The first request registers, later ones
 * only queue their callbacks, and the first event answers every queued callback, unregisters and
 * clears the queue. getSignalStrength and getNetworkTypeCollected are blocking wrappers that turn
 * a collector round into a return value. The deprecated getNetworkType builds a fresh listener on
 * every call instead.
 */
package com.huawei.hms.petalspeed.mobileinfo;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.huawei.hms.petalspeed.mobileinfo.api.IDataCallback;
import com.huawei.hms.petalspeed.mobileinfo.bean.DataSignalStrength;
import com.huawei.hms.petalspeed.mobileinfo.telephonyz.ECellInfo;
import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class NetworkTypeUtil {

    public static final String TAG = "NetworkTypePhoneStateListener";

    /**
     * Process-wide collectors shared by all callers, so all requests for a kind of data are
     * coalesced by a single instance.
     */
    public static NetworkTypeCollector networkTypeCollector = new NetworkTypeCollector();

    public static SignalStrengthCollector signalStrengthCollector = new SignalStrengthCollector();

    @Deprecated
    public static int getNetworkType(TelephonyManager original, int subId) {
        CountDownLatch cdl = new CountDownLatch(1);
        // Starts at 0, so a timeout returns 0 unless an event arrived first.
        AtomicReference<Integer> data = new AtomicReference<>(0);
        final CellStateListener listener = CellStateListener.createInstance(subId);
        if (listener == null) {
            return 0;
        }
        listener.setDataConnectionCallback(netType -> {
            data.set(netType);
            cdl.countDown();
        });
        TelephonyManager telephonyManager = original.createForSubscriptionId(subId);
        // Registers directly with TelephonyManager.listen, bypassing the listener's own mask and
        // throttle.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        try {
            boolean timeout = !cdl.await(1, TimeUnit.SECONDS);
            // Unregistered whether or not the event came; on timeout the value is still the
            // initial 0.
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            final int networkType = data.get();
            LogManager.d(TAG, "getNetworkType: waiting for networkType is time out?: " + timeout);
            return networkType;
        } catch (InterruptedException e) {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            LogManager.i(TAG, "getNetworkType timeout !!");
            return 0;
        }
    }

    public static class SignalStrengthCollector {
        public final List<IDataCallback<DataSignalStrength>> callbacks = new ArrayList<>();
        /**
         * Listeners are cached per subId and reused across rounds; each round replaces the
         * listener's signal callback.
         */
        public final HashMap<Integer, CellStateListener> listeners = new HashMap<>();
        public boolean collecting = false;

        /**
         * Synchronized on the collector, so concurrent rounds for a new subId create at most one
         * listener.
         */
        private synchronized CellStateListener getOrCreateListener(int subId) {
            CellStateListener listener = listeners.get(subId);
            if (listener == null) {
                listener = CellStateListener.createInstance(subId);
                if (listener != null) {
                    listeners.put(subId, listener);
                }
            }
            return listener;
        }

        private synchronized void collectSignalStrength(Context context, TelephonyManager original, int subId,
                final int networkType, IDataCallback<DataSignalStrength> callback) {
            if (original == null || subId < 0 || callback == null) {
                return;
            }
            callbacks.add(callback);
            // A round is already pending, so this callback is served by that round's event.
            if (collecting) {
                return;
            }
            // collecting stays true until an event arrives, even after callers time out, so later
            // requests keep joining the pending round instead of registering again.
            collecting = true;
            final TelephonyManager telephonyManager = original.createForSubscriptionId(subId);
            final CellStateListener listener = getOrCreateListener(subId);
            if (listener == null) {
                // Undoes the enqueue and the flag so the next request can try to create the
                // listener again.
                callbacks.remove(callback);
                collecting = false;
                return;
            }
            // context, networkType and subId are captured from the request that opened the round;
            // callers that join later receive data built with those values.
            listener.setSignalStrengthCallback(signalStrength -> {
                final DataSignalStrength dataSignalStrength =
                    ECellInfo.toDataSignalStrength(context, networkType, signalStrength, subId);
                // Runs on a ThreadPoolExecutorUtil thread; locking the collector keeps delivery,
                // unregistering and the reset atomic against new requests.
                synchronized (SignalStrengthCollector.this) {
                    for (IDataCallback<DataSignalStrength> cb : callbacks) {
                        cb.callback(dataSignalStrength);
                    }
                    telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
                    callbacks.clear();
                    collecting = false;
                }
            });
            // Registered last, so the callback is in place before any event can arrive.
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }

        public static void collectSignalStrengthOf(SignalStrengthCollector collector, Context context,
                TelephonyManager original, int subId, int networkType, IDataCallback callback) {
            collector.collectSignalStrength(context, original, subId, networkType, callback);
        }
    }

    public static class NetworkTypeCollector {
        public final List<IDataCallback<Integer>> callbacks = new ArrayList<>();
        public final HashMap<Integer, CellStateListener> listeners = new HashMap<>();
        public boolean collecting = false;

        private synchronized CellStateListener getOrCreateListener(int subId) {
            CellStateListener listener = listeners.get(subId);
            if (listener == null) {
                listener = CellStateListener.createInstance(subId);
                if (listener != null) {
                    listeners.put(subId, listener);
                }
            }
            return listener;
        }

        private synchronized void collectNetworkType(TelephonyManager original, int subId,
                IDataCallback<Integer> callback) {
            if (original == null || subId < 0 || callback == null) {
                return;
            }
            callbacks.add(callback);
            if (collecting) {
                return;
            }
            collecting = true;
            final TelephonyManager telephonyManager = original.createForSubscriptionId(subId);
            final CellStateListener listener = getOrCreateListener(subId);
            if (listener == null) {
                callbacks.remove(callback);
                collecting = false;
                return;
            }
            // Callers that time out and then retry are still in the list, so one event can reach
            // several callbacks from the same caller.
            listener.setDataConnectionCallback(netType -> {
                synchronized (NetworkTypeCollector.this) {
                    for (IDataCallback<Integer> cb : callbacks) {
                        cb.callback(netType);
                    }
                    telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
                    callbacks.clear();
                    collecting = false;
                }
            });
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        }

        public static void collectNetworkTypeOf(NetworkTypeCollector collector, TelephonyManager original,
                int subId, IDataCallback callback) {
            collector.collectNetworkType(original, subId, callback);
        }
    }

    /**
     * Returns null for bad input, when TelephonyManager is unavailable, on interrupt, or when no
     * signal event arrives within 1 s.
     */
    public static DataSignalStrength getSignalStrength(Context context, int subId) {
        if (context == null || subId < 0) {
            return null;
        }
        final TelephonyManager telephonyManager = (TelephonyManager) SafeContextCompatProxy.getSystemService(
            context, Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        // May itself wait up to 1 s in getNetworkTypeCollected, so this method can block about 2 s
        // in total.
        final int networkType = SubscriptionTool.getNetworkType(context, subId);
        final CountDownLatch cdl = new CountDownLatch(1);
        AtomicReference<DataSignalStrength> data = new AtomicReference<>();
        SignalStrengthCollector.collectSignalStrengthOf(
            signalStrengthCollector,
            context,
            telephonyManager,
            subId,
            networkType,
            (IDataCallback<DataSignalStrength>) signalStrength -> {
                data.set(signalStrength);
                cdl.countDown();
            });
        try {
            // A late event after the timeout still counts down the latch, which is harmless
            // because nothing waits on it by then.
            boolean timeout = !cdl.await(1, TimeUnit.SECONDS);
            final DataSignalStrength signalStrength = data.get();
            LogManager.d(TAG, "getNetworkType: waiting for networkType is time out?: " + timeout);
            return signalStrength;
        } catch (InterruptedException e) {
            LogManager.i(TAG, "getNetworkType timeout !!");
            return null;
        }
    }

    /**
     * Blocking form of NetworkTypeCollector: waits at most 1 s and returns 0 on bad input, timeout
     * or interrupt.
     */
    public static int getNetworkTypeCollected(TelephonyManager original, int subId) {
        if (original == null || subId < 0) {
            return 0;
        }
        final CountDownLatch cdl = new CountDownLatch(1);
        AtomicReference<Integer> data = new AtomicReference<>(0);
        NetworkTypeCollector.collectNetworkTypeOf(networkTypeCollector, original, subId,
            (IDataCallback<Integer>) netType -> {
                data.set(netType);
                cdl.countDown();
            });
        try {
            boolean timeout = !cdl.await(1, TimeUnit.SECONDS);
            final int networkType = data.get();
            LogManager.d(TAG, "getNetworkType: waiting for networkType is time out?: " + timeout);
            return networkType;
        } catch (InterruptedException e) {
            LogManager.i(TAG, "getNetworkType timeout !!");
            return 0;
        }
    }
}
