/*
 * Wraps a PhoneStateListener so callers can switch individual telephony events on or off by
 * setting or clearing a callback, and deliver each event to that callback on a pooled thread. The
 * setters update a shared event mask, and refreshListen or resetAndListen later push that mask to
 * a TelephonyManager. A 2 s throttle applies unless the mask changed. Instances are created
 * through createInstance. Below Q, createInstance builds them on one shared HandlerThread so their
 * events arrive there. On Q and above, events are dispatched through one shared single-thread
 * executor. getInstance adds a per-SIM cache on top of createInstance.
 */
package com.huawei.hms.petalspeed.mobileinfo;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.huawei.hms.petalspeed.mobileinfo.statusinfo.SIMCard;
import com.huawei.hms.petalspeed.speedtest.common.executor.ThreadPoolExecutorUtil;
import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;
import com.huawei.hms.petalspeed.speedtest.common.utils.ContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 描述: PhoneStateListener封装的工厂类，
 * 将注册PhoneStateListener和修改监听事件的代码一起封装。
 */

public class CellStateListener extends PhoneStateListener {
    public static final String TAG = "MyPhoneStateListener";

    /**
     * Minimum gap in milliseconds between re-registrations when the mask is unchanged, measured
     * against SystemClock.elapsedRealtime.
     */
    public static final int MIN_LISTEN_INTERVAL_MS = 2000;

    public static HandlerThread handlerThread;

    /**
     * The static block creates only handler (below Q) or only executor (Q and above); the other
     * stays null, so any use must branch on SDK level the same way createInstance does.
     */
    public static Handler handler;
    public static Executor executor;

    /**
     * Per-SIM cache read and written only inside the synchronized getInstance, so access to it is
     * serialized.
     */
    public static HashMap<SIMCard, CellStateListener> instances;

    /**
     * Bit mask of PhoneStateListener.LISTEN_* flags that refreshListen passes to
     * TelephonyManager.listen; 0 registers for nothing.
     */
    public int listenEvents = 0;
    /**
     * Set by updateEvents and by resetAndListen. refreshListen does not clear it, so it
     * re-registers on every call until a later update leaves the mask unchanged.
     */
    public boolean eventsChanged = false;
    /**
     * elapsedRealtime of the last registration made by refreshListen; starting at 0 lets the first
     * refresh pass the time check once uptime exceeds 2 s.
     */
    public long lastListenTime = 0;

    /**
     * Every callback is invoked from a ThreadPoolExecutorUtil task, not from the listener's own
     * thread or executor.
     */
    public interface Callback2<T> {
        void callback(T t);
    }

    static {
        // Below Q, a PhoneStateListener built without an executor delivers events on the Looper of
        // the thread that constructs it, hence the dedicated HandlerThread that createInstance
        // posts construction to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            executor = Executors.newSingleThreadExecutor();

        } else {
            handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        instances = new HashMap<>();
    }

    public Callback2<CellLocation> cellLocationCallback;
    public Callback2<List<CellInfo>> cellInfoListCallback;
    public Callback2<CellInfo> cellInfoCallback;
    public Callback2<SignalStrength> signalStrengthCallback;

    public Callback2<Integer> dataConnectionCallback = null;

    public CellStateListener() {
    }

    /**
     * 核心构造函数
     * 依据SDK版本，完成设置subId
     *
     * @param subId subId
     */
    public CellStateListener(int subId) {
        // 利用反射设置mSubId
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            try {
                // Below Q the superclass keeps the subscription in the private field mSubId,
                // written here so events refer to subId; on failure only a log line is written and
                // the superclass value is kept.
                getClass().getSuperclass().getDeclaredField("mSubId").set(this, subId);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                LogManager.i(TAG, "MyPhoneStateListener: set variable failed !!");
            }
        }
    }

    public CellStateListener(Callback2<SignalStrength> callback) {
        // Binds to the default data subscription; if that lookup yields INVALID_SUB_ID (-1), -1 is
        // what gets written to mSubId on P and below.
        this(SubscriptionTool.getDefaultDataSubId(ContextHolder.getContext()));
        this.signalStrengthCallback = callback;
    }

    public CellStateListener(Executor executor) {
        // Q and above path: events are dispatched through the given executor and no subscription
        // ID is set by this constructor.
        super(executor);
    }

    /**
     * Sets or clears event bits and records whether the mask moved. Example: mask 0, enabling
     * LISTEN_SIGNAL_STRENGTHS (0x100) gives 0x100 and eventsChanged true; enabling it again leaves
     * 0x100 and sets eventsChanged false.
     */
    private void updateEvents(int event, boolean has) {
        int beforeUpdate = listenEvents;
        if (has) {
            listenEvents |= event;
        } else {
            listenEvents &= ~event;
        }
        eventsChanged = (beforeUpdate != listenEvents);
    }

    /**
     * 通过Slot Index获取CellStateListener实例，具有单例性
     *
     * @param ctx 上下文Context
     * @param simCard SIM卡信息
     * @return CellStateListener实例
     */
    public static synchronized CellStateListener getInstance(Context ctx, SIMCard simCard) {
        // A negative subId returns null without caching, so a later call for the same SIM retries
        // the lookup once the card becomes usable.
        CellStateListener instance = instances.get(simCard);
        if (instance == null) {
            int subId = SubscriptionTool.getSubId(ctx, simCard.slotIndex);
            LogManager.d(TAG, "getPhoneStateListenerInstance: subId: " + subId);
            if (subId < 0) {
                return null;
            }
            instance = CellStateListener.createInstance(subId);
            instances.put(simCard, instance);
        }
        return instance;
    }

    /**
     * 具体创建PhoneStateListener实例的方法
     *
     * @param subId subId
     * @return CellStateListener
     */
    public static CellStateListener createInstance(int subId) {
        // On Q and above subId serves only this negative check; the executor-based instance
        // carries no subscription ID itself.
        if (subId < 0) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new CellStateListener(executor);
        } else {
            // Below Q the constructor runs on handlerThread and this thread blocks until it
            // finishes, so calling from handlerThread itself would never return; if interrupted
            // before the post runs, null is returned.
            CountDownLatch cdl = new CountDownLatch(1);
            AtomicReference<CellStateListener> listener = new AtomicReference<>();
            handler.post(() -> {
                listener.set(new CellStateListener(subId));
                cdl.countDown();
            });
            try {
                cdl.await();
            } catch (InterruptedException e) {
                LogManager.i(TAG, "MyPhoneStateListenerFactory: construct failed !!");
            }
            return listener.get();
        }
    }

    /**
     * 将监听申请更新到TelephonyManager上
     * 监听事件未变化时，最快过2s后才会再申请一次
     *
     * @param telephonyManager Telephony实例
     */
    public void refreshListen(TelephonyManager telephonyManager) {
        if (telephonyManager == null) {
            return;
        }
        long curTime = SystemClock.elapsedRealtime();
        // Registers when the mask changed or more than 2000 ms have passed. Example: last listen
        // at 10000 ms with an unchanged mask, a call at 11500 is skipped and one at 12001
        // registers.
        if (eventsChanged || curTime - lastListenTime > MIN_LISTEN_INTERVAL_MS) {
            telephonyManager.listen(this, listenEvents);
            lastListenTime = curTime;
        }
    }

    public void setCellLocationCallback(Callback2<CellLocation> callback) {
        // Setters only change the mask; nothing reaches TelephonyManager until refreshListen or
        // resetAndListen is called.
        updateEvents(PhoneStateListener.LISTEN_CELL_LOCATION, callback != null);
        this.cellLocationCallback = callback;
    }

    public void resetAndListen(TelephonyManager telephonyManager) {
        // A mask of 0 equals LISTEN_NONE, which unregisters. eventsChanged is set here, so the
        // 2 s throttle in refreshListen does not skip the unregistration.
        listenEvents = 0;
        eventsChanged = true;
        refreshListen(telephonyManager);
    }

    public void setSignalStrengthCallback(Callback2<SignalStrength> signalStrengthCallback) {
        updateEvents(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS, signalStrengthCallback != null);
        this.signalStrengthCallback = signalStrengthCallback;
    }

    public void setCellInfoCallback(Callback2<CellInfo> cellInfoCallback) {
        updateEvents(PhoneStateListener.LISTEN_CELL_INFO, cellInfoCallback != null);
        this.cellInfoCallback = cellInfoCallback;
    }

    public void setCellInfoListCallback(Callback2<List<CellInfo>> callback) {
        // Leaves listenEvents alone, so this list only arrives while LISTEN_CELL_INFO is
        // registered, for example through setCellInfoCallback.
        this.cellInfoListCallback = callback;
    }

    public void setDataConnectionCallback(Callback2<Integer> callback) {
        updateEvents(PhoneStateListener.LISTEN_DATA_CONNECTION_STATE, callback != null);
        this.dataConnectionCallback = callback;
    }

    @Override
    public void onCellInfoChanged(final List<CellInfo> cellInfo) {
        ThreadPoolExecutorUtil.getInstance().execute(() -> {
            if (cellInfo != null && !cellInfo.isEmpty()) {
                //分离当前注册的基站和非注册的基站
                final List<CellInfo> outerCell = new ArrayList<>();
                CellInfo registerCell = null;
                // If several entries report isRegistered, the last one wins; every other entry
                // goes to outerCell.
                for (CellInfo item : cellInfo) {
                    if (item.isRegistered()) {
                        registerCell = item;
                    } else {
                        outerCell.add(item);
                    }
                }
                if (registerCell != null) {
                    if (cellInfoCallback != null) {
                        cellInfoCallback.callback(registerCell);
                    }
                }
                // Runs whenever the list is non-empty, even with no registered cell, and outerCell
                // may be empty.
                if (cellInfoListCallback != null) {
                    cellInfoListCallback.callback(outerCell);
                }
            }
        });
    }

    @Override
    public void onCellLocationChanged(final CellLocation location) {
        ThreadPoolExecutorUtil.getInstance().execute(() -> {
            super.onCellLocationChanged(location);
            if (cellLocationCallback != null) {
                cellLocationCallback.callback(location);
            }
        });
    }

    @Override
    public void onDataConnectionStateChanged(final int state, final int networkType) {
        ThreadPoolExecutorUtil.getInstance().execute(() -> {
            if (dataConnectionCallback != null) {
                // Only networkType is forwarded; the connection state argument is dropped.
                dataConnectionCallback.callback(networkType);
            }
        });
    }

    @Override
    public void onSignalStrengthsChanged(final SignalStrength strength) {
        ThreadPoolExecutorUtil.getInstance().execute(() -> {
            super.onSignalStrengthsChanged(strength);
            if (signalStrengthCallback != null) {
                signalStrengthCallback.callback(strength);
            }
        });
    }
}
