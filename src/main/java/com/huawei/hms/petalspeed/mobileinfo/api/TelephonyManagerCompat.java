/*
 * Collects per-SIM radio data from Android's TelephonyManager: the serving and neighbour cells,
 * signal strength, whether LTE is running with NR (NSA), and SIM identity. For cell data,
 * getMainCellInfoAsyn reads cell info through a subscription-scoped TelephonyManager and passes it
 * to dispatchCellInfo, which splits it into the registered cell and its neighbours. When that
 * yields nothing, requestCellLocation falls back to a cell-location callback on the shared
 * CellStateListener; dispatchCellInfo clears that callback at its start. NR detection first tries
 * a reflective vendor method, then looks for text markers in ServiceState.toString(). SIM info
 * merges ServiceState, TelephonyManager, SubscriptionInfo and a carrier-name map loaded lazily
 * from an asset.
 */
package com.huawei.hms.petalspeed.mobileinfo.api;

import android.Manifest;
import android.content.Context;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.huawei.hms.petalspeed.mobileinfo.SafeContextCompatProxy;
import com.huawei.hms.petalspeed.mobileinfo.bean.DataCellInfo;
import com.huawei.hms.petalspeed.mobileinfo.bean.DataNeighborCellInfo;
import com.huawei.hms.petalspeed.mobileinfo.bean.DataSignalStrength;
import com.huawei.hms.petalspeed.mobileinfo.bean.DataSimInfo;
import com.huawei.hms.petalspeed.mobileinfo.CellStateListener;
import com.huawei.hms.petalspeed.mobileinfo.NetworkTypeUtil;
import com.huawei.hms.petalspeed.mobileinfo.SubscriptionTool;
import com.huawei.hms.petalspeed.mobileinfo.statusinfo.SIMCard;
import com.huawei.hms.petalspeed.mobileinfo.telephonyz.ECellInfo;
import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;
import com.huawei.hms.petalspeed.speedtest.common.utils.DeviceUtil;
import com.huawei.hms.petalspeed.speedtest.common.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;

public class TelephonyManagerCompat {
    public final static String TAG = "TelephonyManagerCompat";
    public final static String MCC_MNC_PATTERN = "\\d{5}";
    public final static String CARRIER_NAME_FILE = "carrierName.json";
    /**
     * Substrings searched for in ServiceState.toString() by containsNrMarker; the first one found
     * makes isNrConnected report NR, so the order only affects how soon the loop stops.
     */
    public static String[] NR_STATE_MARKERS = {
        "nrState=CONNECTED",
        "nsaState=5",
        "nsaState=2",
        "mConfigRadioTech=20",
        "nrStatus=NOT_RESTRICTED",
        "isNrAvailable = true"
    };
    public final Context context;
    public final TelephonyManager telephonyManager;
    /**
     * Single worker thread on which Android delivers requestCellInfoUpdate results (API 29+), so
     * dispatchCellInfo and the caller's callbacks run there on that path.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Maps a five-digit MCC+MNC string to a carrier name; getCarrierName fills it from the asset
     * on first use and reads it afterwards.
     */
    public final HashMap<String, String> carrierNames = new HashMap<>();

    public TelephonyManagerCompat(Context context) {
        this.context = context;
        // Each query later derives a per-subscription view from this instance with
        // createForSubscriptionId, rather than using it directly.
        telephonyManager = (TelephonyManager) SafeContextCompatProxy.getSystemService(context, Context.TELEPHONY_SERVICE);
    }

    public SIMCard getDefaultSimcard() {
        return SubscriptionTool.getDefaultSimCard(context);
    }

    // 获取MAIN小区信息，慎用！！！此接口会占用相关callback的VM的线程最多2秒
    public DataCellInfo getMainCellInfo() {
        // Only the neighbour callback is a no-op here; the main-cell result is handed back through
        // the latch and the atomic reference.
        SIMCard simCard = SubscriptionTool.getDefaultSimCard(context);
        CountDownLatch countDownLatch = new CountDownLatch(1);
        AtomicReference<DataCellInfo> dataCellInfo = new AtomicReference<>();
        getMainCellInfoAsyn(simCard, data -> {
            dataCellInfo.set(data);
            countDownLatch.countDown();
        }, list -> { });
        boolean success = false;
        try {
            // If getMainCellInfoAsyn returns without calling back (null SIM or a missing
            // permission), the latch is never released, so this waits the full 2 seconds and then
            // returns null.
            success = countDownLatch.await(2, TimeUnit.SECONDS);
            LogManager.d(TAG, "getMainCellInfo: await timeout?:   " + !success);
        } catch (InterruptedException e) {
            LogManager.d(TAG, "getMainCellInfo: get main cell info failed !!!");
        }
        // Returns null on timeout, on interruption, or when the callback itself delivered null.
        return dataCellInfo.get();
    }

    // 异步获取MAIN，NBR小区信息。此接口会占用callback的VM的线程，
    public void getMainCellInfoAsyn(SIMCard simCard, IDataCallback<DataCellInfo> mainCellInfoCB, IDataCallback<List<DataNeighborCellInfo>> neighborCB) {
        // Both fine location and phone-state permission are required; if either is missing,
        // neither callback is invoked.
        if (simCard == null || !SafeContextCompatProxy.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || !SafeContextCompatProxy.checkSelfPermission(context,Manifest.permission.READ_PHONE_STATE)) {
            return;
        }
        int subId = SubscriptionTool.getSubId(context, simCard.slotIndex);
        int networkType = SubscriptionTool.getNetworkType(context, subId);
        // An unknown subscription or network type is reported as null to both callbacks, and any
        // pending cell-location fallback for this SIM is cleared so it cannot fire later.
        if (subId < 0 || networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            mainCellInfoCB.callback(null);
            neighborCB.callback(null);
            clearCellListener(simCard);
            return;
        }

        // From API 29, a fresh cell-info update is requested and handled asynchronously on the
        // executor; below that, the cached getAllCellInfo() list is dispatched on the calling
        // thread.
        if (VERSION.SDK_INT >= VERSION_CODES.Q) {
            TelephonyManager subIdTm = telephonyManager.createForSubscriptionId(subId);
            subIdTm.requestCellInfoUpdate(executor, new CellInfoForwarder(data -> {
                // A null signal callback means only the main and neighbour callbacks are fed; a
                // false result (no registered cell, or an empty list) falls back to the
                // cell-location listener.
                boolean isSuccess = dispatchCellInfo(simCard, subIdTm, subId, networkType, data, mainCellInfoCB, neighborCB, null);
                if (!isSuccess) {
                    requestCellLocation(simCard, subId, networkType, mainCellInfoCB, neighborCB);
                }
            }));
        } else {
            TelephonyManager subIdTm = telephonyManager.createForSubscriptionId(subId);
            boolean isSuccess = dispatchCellInfo(simCard, subIdTm, subId, networkType, subIdTm.getAllCellInfo(), mainCellInfoCB, neighborCB, null);
            if (!isSuccess) {
                requestCellLocation(simCard, subId, networkType, mainCellInfoCB, neighborCB);
            }
        }
    }


    public void setSignalListener(SIMCard simCard, IDataCallback<List<DataSignalStrength>> callback) {
        // Returns silently when there is no listener for this SIM or the SIM has no valid
        // subscription id, so the callback is never installed.
        CellStateListener cellListener = CellStateListener.getInstance(context, simCard);
        if (cellListener == null) {
            return;
        }
        int subId = SubscriptionTool.getSubId(context, simCard.slotIndex);
        if (subId < 0) {
            return;
        }
        cellListener.setSignalStrengthCallback(signalStrengthEx -> {
            if (signalStrengthEx == null) {
                return;
            }
            // 重新获取subId及网络类型
            int currentSubId = SubscriptionTool.getSubId(context, simCard.slotIndex);
            // Uses the data network type, not the voice type that getMainCellInfoAsyn uses,
            // because this value drives signal conversion.
            int currentNetworkType = SubscriptionTool.getDataNetworkType(telephonyManager, currentSubId);
            // A null conversion drops this update, so the caller's callback is not invoked for it.
            DataSignalStrength dataSignalStrength = ECellInfo.toDataSignalStrength(context, currentNetworkType, signalStrengthEx, currentSubId);
            if (dataSignalStrength == null) {
                return;
            }
            // This local manager shadows the field; it is fetched again on every signal event.
            TelephonyManager telephonyManager = (TelephonyManager) SafeContextCompatProxy.getSystemService(context, Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                TelephonyManager subIdTm = telephonyManager.createForSubscriptionId(currentSubId);
                if (SafeContextCompatProxy.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // The main and neighbour results are discarded; this dispatch runs only so
                    // that the registered cell's signal data can be attached as a substitute on
                    // the strength being reported.
                    dispatchCellInfo(simCard, subIdTm, currentSubId, currentNetworkType, subIdTm.getAllCellInfo(), data -> { }, list -> { },
                        data -> dataSignalStrength.setSubstitute(data));
                }
            }
            // Wrapped as a single-element list; the callback still fires when the substitute
            // lookup found nothing.
            callback.callback(Arrays.asList(dataSignalStrength));
        });
        // The listener is pointed at the subscription id captured at registration, while each
        // event re-reads the current id.
        cellListener.refreshListen(telephonyManager.createForSubscriptionId(subId));
    }

    public DataSignalStrength getSignalData(long timeout, TimeUnit unit) {
        int subId = SubscriptionTool.getDefaultDataSubId(context);
        // Primary strength reading for the default data subscription; querySignalStrength
        // separately derives a second reading from cell info for the default SIM.
        DataSignalStrength dataSignalStrength = NetworkTypeUtil.getSignalStrength(context, subId);

        // 尝试代填信号值
        DataSignalStrength substituteStrength = querySignalStrength(context, getDefaultSimcard());
        // The substitute is attached only when both readings exist; otherwise the primary reading,
        // possibly null, is returned unchanged.
        if (dataSignalStrength == null || substituteStrength == null) {
            return dataSignalStrength;
        }
        dataSignalStrength.setSubstitute(substituteStrength);
        return dataSignalStrength;
    }

    /**
     * NSA开启时返回true, 否则返回false，比如:
     * 1. 未开启NSA；
     * 2. 不支持NSA;
     * 3. NSA相关注册信息缺失；
     */
    public boolean isNsaNetworkType(int subId, int networkType) {
        // NSA is only meaningful when the caller's network type is LTE; any other type returns
        // false before the permission checks run.
        if (networkType != TelephonyManager.NETWORK_TYPE_LTE) {
            return false;
        }
        if (!SafeContextCompatProxy.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            || !SafeContextCompatProxy.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return false;
        }
        // Uses the shared manager scoped to subId; isNsaEnabled does the same check but looks up
        // the network type itself.
        return isNrForSubscription(telephonyManager, subId);
    }

    private DataSignalStrength querySignalStrength(Context context, SIMCard simCard) {
        if (context == null || simCard == null) {
            return null;
        }
        // Stays null unless dispatchCellInfo finds a registered cell and invokes the signal
        // callback synchronously below.
        AtomicReference<DataSignalStrength> atomicRef = new AtomicReference<>(null);
        int subId = SubscriptionTool.getSubId(context, simCard.slotIndex);
        if (subId < 0) {
            return null;
        }
        // Network type comes from the field manager, while the cell list comes from a freshly
        // fetched one.
        int networkType = SubscriptionTool.getDataNetworkType(telephonyManager, subId);
        TelephonyManager simTelephonyManager = (TelephonyManager) SafeContextCompatProxy.getSystemService(context, Context.TELEPHONY_SERVICE);
        if (simTelephonyManager != null) {
            TelephonyManager subIdTm = simTelephonyManager.createForSubscriptionId(subId);
            if (SafeContextCompatProxy.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Without fine location permission no cell list is read and null is returned.
                dispatchCellInfo(simCard, subIdTm, subId, networkType, subIdTm.getAllCellInfo(), list -> { }, list -> { }, data ->  atomicRef.set(data));
            }
        }
        return atomicRef.get();
    }

    public boolean slotNetworkIsNsa(Context context, int slotIndex) {
        int subId = SubscriptionTool.getSubId(context, slotIndex);
        // A negative subId (empty slot) makes isNsaEnabled return false.
        return isNsaEnabled(context, subId);
    }

    public boolean defaultNetworkIsNsa(Context context) {
        int subId = SubscriptionTool.getDefaultDataSubId(context);
        return isNsaEnabled(context, subId);
    }

    /**
     * NSA开启时返回true
     */
    private boolean isNsaEnabled(Context context, int subId) {
        if (context == null || subId < 0) {
            return false;
        }
        // Despite its name, this is the unscoped service; isNrForSubscription scopes it to subId.
        TelephonyManager subIdTm = (TelephonyManager) SafeContextCompatProxy.getSystemService(context, Context.TELEPHONY_SERVICE);
        if (subIdTm == null) {
            return false;
        }
        // Unlike isNsaNetworkType, the network type is queried here rather than supplied by the
        // caller.
        if (SubscriptionTool.getNetworkType(context, subId) != TelephonyManager.NETWORK_TYPE_LTE) {
            return false;
        }

        if (!SafeContextCompatProxy.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
            || !SafeContextCompatProxy.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return false;
        }
        return isNrForSubscription(subIdTm, subId);
    };

    /**
     * Returns false for a null manager; otherwise the decision is delegated to isNrConnected on
     * the scoped view.
     */
    private boolean isNrForSubscription(TelephonyManager tm, int subId) {
        if (tm == null) {
            return false;
        }
        TelephonyManager subIdTm = tm.createForSubscriptionId(subId);

        return isNrConnected(subIdTm);
    }

    private boolean isNrConnected(TelephonyManager subIdTm) {
        ServiceState svrState = subIdTm.getServiceState();
        // huawei : use getConfigRadioTechnology method
        if (DeviceUtil.isHuaweiMobile() && VERSION.SDK_INT >= VERSION_CODES.Q) {
            int rdtech = getRadioTechnology(svrState);
            if (rdtech >= 0) {
                return rdtech == TelephonyManager.NETWORK_TYPE_NR;
            }
        }
        try {
            // Fallback for other devices, or when reflection yields -1: a null ServiceState or no
            // marker found gives false, and exceptions are logged and also give false.
            if (svrState != null && containsNrMarker(svrState.toString())) {
                return true;
            }
        } catch (Throwable e) {
            LogManager.w(TAG, "adjust NetworkType is nr or not  failed !!! ");
        }
        return false;
    }

    private boolean containsNrMarker(String svrStateStr) {
        // Plain substring matching, so a marker also matches when it appears inside a longer field
        // value.
        for (String marker : TelephonyManagerCompat.NR_STATE_MARKERS) {
            if (svrStateStr.contains(marker)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Detaches the location callback that requestCellLocation installs, so that only one delivery
     * path reports the result.
     */
    private void clearCellListener(SIMCard simCard) {
        CellStateListener cellListener = CellStateListener.getInstance(context, simCard);
        if (cellListener == null) {
            return;
        }
        cellListener.setCellLocationCallback(null);
    }

    /**
     * Fallback used when cell-info lists yield no registered cell; the callbacks run later, when
     * the listener delivers a cell location.
     */
    private void requestCellLocation(SIMCard simCard, int subId, int networkType, IDataCallback<DataCellInfo> mainCellInfoCB, IDataCallback<List<DataNeighborCellInfo>> neighborCB) {
        CellStateListener cellListener = CellStateListener.getInstance(context, simCard);
        if (cellListener == null) {
            return;
        }
        cellListener.setCellLocationCallback(cellLocation -> {
            int actualNetwork = networkType;
            int configNetwork = actualNetwork;
            // the minimum network type 2g port, that is only have location info(Both GSM and CDMA)
            if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                if (cellLocation instanceof GsmCellLocation) {
                    actualNetwork = TelephonyManager.NETWORK_TYPE_EDGE;
                    configNetwork = 250;
                } else {
                    actualNetwork = TelephonyManager.NETWORK_TYPE_CDMA;
                    configNetwork = 210;
                }
            } else {
                // For a known type, the mode is the connectivity manager's mapping of the
                // telephony network type.
                configNetwork = MobileInfoManager.getInstance().getConnectivityManagerCompat().toModeFromTelephonyType(actualNetwork);
            }
            DataCellInfo mainCell = ECellInfo.fromNetworkType(actualNetwork).convertCellLocation(cellLocation);
            mainCell.setActualNetwork(actualNetwork);
            mainCell.setNetworkMode(configNetwork);
            mainCellInfoCB.callback(mainCell);
            // A location carries no neighbour data, so neighbours are always reported as null on
            // this path.
            neighborCB.callback(null);
        });
        TelephonyManager subIdTm = telephonyManager.createForSubscriptionId(subId);
        // Re-registering with the scoped manager is what prompts the listener to deliver a
        // location to the callback installed above.
        cellListener.refreshListen(subIdTm);
    }

    private boolean dispatchCellInfo(SIMCard simCard, TelephonyManager subIdTm, final int subId, final int networkType, final List<CellInfo> origData, IDataCallback<DataCellInfo> mainCellCB, IDataCallback<List<DataNeighborCellInfo>> neighborCellCB, IDataCallback<DataSignalStrength> signalDataCB) {
        // Cleared before any early return, so a fallback listener installed by an earlier call is
        // detached on every dispatch attempt.
        clearCellListener(simCard);
        if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            return false;
        }
        List<CellInfo> physicalCellInfos = origData;
        // A false result tells the caller to try the cell-location fallback.
        if (physicalCellInfos == null || physicalCellInfos.isEmpty()) {
            return false;
        }

        int cellCount = 0;
        for (CellInfo cellInfo : physicalCellInfos) {
            if (cellInfo.isRegistered()) {
                ++cellCount;
            }
        }
        // 双卡情况下需要过滤
        if (cellCount > 1) {
            physicalCellInfos = filterCellsForSim(simCard, physicalCellInfos);
        }

        if (physicalCellInfos == null) {
            // filterCellsForSim returns null when this SIM has no segment; the empty list then
            // leads to a false return below.
            physicalCellInfos = new ArrayList<>();
        }

        CellInfo mainCellInfo = null;
        List<CellInfo> neighboringCellInfoList = new ArrayList<>();
        // If several registered cells remain, the last one wins as the main cell; every
        // unregistered cell becomes a neighbour.
        for (CellInfo cellInfo : physicalCellInfos) {
            if (cellInfo.isRegistered()) {
                // 理论上只会有一个
                mainCellInfo = cellInfo;
            } else {
                neighboringCellInfoList.add(cellInfo);
            }
        }
        if (mainCellInfo == null) {
            return false;
        }
        DataCellInfo mainCell = ECellInfo.toDataCellInfo(context, mainCellInfo, networkType, subId);
        // The main callback is invoked before neighbours are converted, so callers see the main
        // cell first.
        mainCellCB.callback(mainCell);
        DataSignalStrength dataSignalStrength = ECellInfo.cellInfoToSignalData(context, mainCellInfo, networkType, subId);
        if (signalDataCB != null) {
            signalDataCB.callback(dataSignalStrength);
        }

        List<DataNeighborCellInfo> neighborCellList = new ArrayList<>();
        // Neighbours are converted with the serving network type and subId, and not with their own
        // technology; null entries are skipped.
        neighboringCellInfoList.forEach(neighbor -> {
            if (neighbor == null) {
                return;
            }
            DataSignalStrength respectedStrength = ECellInfo.cellInfoToSignalData(context, neighbor, networkType, subId);
            DataCellInfo respectedCell = ECellInfo.toDataCellInfo(context, neighbor, networkType, subId);
            neighborCellList.add(new DataNeighborCellInfo(respectedCell, respectedStrength));
        });
        neighborCellCB.callback(neighborCellList);
        return true;
    }

    /**
     * Splits the list into groups, each starting at a registered cell, and assumes the registered
     * cells appear in slot order. For example, [R, N, N, R, N] gives index 0 = [R, N, N] and index
     * 1 = [R, N].
     */
    private List<CellInfo> filterCellsForSim(SIMCard simCard, final List<CellInfo> origData) {
        int simIndex = -1;
        HashMap<SIMCard, List<CellInfo>> cellMap = new HashMap<>();
        for (CellInfo cellInfo : origData) {
            // 遇到注册标识，进行新的信号记录
            if (cellInfo.isRegistered()) {
                simIndex++;
                cellMap.put(SIMCard.getInstance(simIndex), new ArrayList<CellInfo>());
            }
            // 如果没有遇到不适用，跳过所有信号记录
            if (simIndex < 0 || simIndex > 1) {
                continue;
            }
            List<CellInfo> cellDataList = cellMap.get(SIMCard.getInstance(simIndex));
            if (cellDataList == null) {
                continue;
            }
            cellDataList.add(cellInfo);
        }
        // Null when the requested SIM got no group.
        return cellMap.get(simCard);
    }

    /**
     * Each failed precondition returns an empty DataSimInfo rather than null, so callers always
     * get an object.
     */
    public DataSimInfo getSimInfo(SIMCard simCard) {
        DataSimInfo dataSimInfo = new DataSimInfo();
        if (simCard == null) {
            return dataSimInfo;
        }
        if (!SafeContextCompatProxy.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return dataSimInfo;
        }
        SubscriptionManager m = (SubscriptionManager) SafeContextCompatProxy.getSystemService(context, Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (m == null) {
            return dataSimInfo;
        }
        SubscriptionInfo subInfo = m.getActiveSubscriptionInfoForSimSlotIndex(simCard.slotIndex);
        if (subInfo == null) {
            return dataSimInfo;
        }
        int subId = subInfo.getSubscriptionId();
        if (subId < 0) {
            return dataSimInfo;
        }
        TelephonyManager subIdTelephonyManager = telephonyManager.createForSubscriptionId(subId);
        // get mcc_mnc; iccid; carrierName
        String mccMnc = "";
        ServiceState svrState = subIdTelephonyManager.getServiceState();
        if (svrState != null) {
            mccMnc = svrState.getOperatorNumeric();
        }
        // The pattern requires exactly five digits, so a six-digit MCC+MNC also fails and falls
        // through to the next source.
        if (StringUtil.isEmpty(mccMnc) || !mccMnc.matches(MCC_MNC_PATTERN)) {
            mccMnc = subIdTelephonyManager.getNetworkOperator();
        }
        String realName = getCarrierName(mccMnc);
        if (StringUtil.isEmpty(mccMnc) || !mccMnc.matches(MCC_MNC_PATTERN)) {
            // Last resort: builds the code from SubscriptionInfo, for example MCC 310 and MNC 4
            // become "310" + "04" = "31004". On this path only the carrier name is set, and mcc,
            // mnc and the active flag are left as they were.
            String sMcc = String.format(Locale.ROOT, "%03d", subInfo.getMcc());
            String sMnc = String.format(Locale.ROOT, "%02d", subInfo.getMnc());
            mccMnc = sMcc + sMnc;
            realName = getCarrierName(mccMnc);
            if (realName != null) {
                dataSimInfo.setOperatorName(realName);
                dataSimInfo.setSimCarrierName(realName);
            }
        } else {
            // For "31004", the first three digits give mcc 310 and the rest give mnc 4; the SIM is
            // marked active only when both parse.
            int mcc = StringUtil.stringToInteger(mccMnc.substring(0, 3), -1);
            int mnc = StringUtil.stringToInteger(mccMnc.substring(3), -1);
            if (mcc >= 0 && mnc >= 0) {
                dataSimInfo.setMcc(mcc);
                dataSimInfo.setMnc(mnc);
                dataSimInfo.setActive(true);
            }
            if (realName != null) {
                dataSimInfo.setOperatorName(realName);
                dataSimInfo.setSimCarrierName(realName);
            }
        }
        String iccid = subInfo.getIccId();
        dataSimInfo.setIccid(iccid);

        // get imsi
        String imsi = getSubscriberId(subIdTelephonyManager, subId);
        dataSimInfo.setImsi(imsi);

        // getPhoneNum
        String phoneNum = getLine1Number(subIdTelephonyManager, subId);
        dataSimInfo.setPhoneNum(phoneNum);

        return dataSimInfo;
    }

    // 获取指定卡的运营商名称
    private String getCarrierName(String mccMnc) {
        if (StringUtil.isEmpty(mccMnc)) {
            return null;
        }
        // 读取并添加已知运营商信息
        if (carrierNames.isEmpty()) {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                // The whole file is concatenated into one string without line breaks, so it is
                // parsed as a single JSON document.
                try (   InputStream inputStream = context.getAssets().open(TelephonyManagerCompat.CARRIER_NAME_FILE);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                }
                JSONArray jArray = new JSONArray(stringBuilder.toString());
                int length = jArray.length();
                for (int index = 0; index < length; index++) {
                    JSONArray item = (JSONArray) jArray.get(index);
                    // Each entry is an inner array whose element 2 is the MCC+MNC key and whose
                    // element 1 is the name; duplicate keys keep the last entry.
                    carrierNames.put(item.getString(2), item.getString(1));
                }
            } catch (IOException | JSONException e) {
                LogManager.i(TAG, "getCarrierName:  read carrier resource failed!!!");
            }
        }
        return carrierNames.get(mccMnc);
    }

    private String getSubscriberId(TelephonyManager subIdTelephonyManager, int subId) {
        String imsi = "";
        if (subIdTelephonyManager != null && subId >= 0) {
            try {
                // SDK29起不提供imsi
                if (VERSION.SDK_INT >= 29) {
                    return "";
                }
                // getDeclaredMethod finds only methods declared on the runtime class itself, not
                // inherited ones, so a missing declaration leads to the catch branch.
                Method method = subIdTelephonyManager.getClass().getDeclaredMethod("getSubscriberId", int.class);
                imsi = (String) method.invoke(subIdTelephonyManager, subId);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                imsi = "";
                LogManager.d(TAG, "getImsi:  getImsi by reflect failed , message: " + e.getMessage());
            }
        }
        return imsi;
    }

    private String getLine1Number(TelephonyManager subIdTelephonyManager, int subId) {
        String phoneNumber = "";
        if (subIdTelephonyManager != null && subId >= 0) {
            try {
                // From API 29 the public getLine1Number is called on a subscription-scoped
                // manager; below that, an int-parameter overload is reached by reflection.
                if (VERSION.SDK_INT  >= 29) {
                    TelephonyManager subTelephonyManager = subIdTelephonyManager.createForSubscriptionId(subId);
                    phoneNumber = subTelephonyManager.getLine1Number();
                } else {
                    /*通过反射获取电话号码*/
                    Method method = subIdTelephonyManager.getClass().getDeclaredMethod("getLine1Number", int.class);
                    phoneNumber = (String) method.invoke(subIdTelephonyManager, subId);
                }
            } catch (Throwable e) {
                phoneNumber = "";
                LogManager.d(TAG, "getImsi:  getImsi by reflect failed");
            }
        }
        return phoneNumber;
    }

    /**
     * Calls a static vendor method reflectively. It returns -1 for a null ServiceState or any
     * reflection failure, and isNrConnected treats -1 as "unknown".
     */
    public static int getRadioTechnology(final ServiceState serviceState) {
        int configRad = -1;
        if (serviceState == null) {
            return configRad;
        }
        try {
            Class<?> handler = null;
            handler = Class.forName("com.huawei.android.telephony.ServiceStateEx");
            final Method method = handler.getDeclaredMethod("getConfigRadioTechnology", ServiceState.class);
            configRad = (int) method.invoke(null, serviceState);
        } catch (final ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException  e) {
            LogManager.i(TAG, "getConfigRadioTechnology method invoke by  reflect  failed !!");
        }
        LogManager.d(TAG, "networkTypeOnHw: getConfigRadioTechnology invoked and the result: " + configRad);

        return configRad;
    }

    public boolean isCellOperatorMatch(TelephonyManager tm, int networkType, CellInfo cellInfo, boolean shouldMatch) {
        if (cellInfo == null || tm == null) {
            return false;
        }
        // The cell's class must match the category implied by networkType; any mismatch, or an
        // unmapped type, returns false.
        ECellInfo cellType = ECellInfo.fromNetworkType(networkType);
        if (cellType == ECellInfo.TYPE_OTHER) {
            return false;
        }
        // 一级校验，校验小区属于的运营商和任务类型一致
        String realOperator = "";
        // 为每一个理论小区进行一次注册信号源检查
        if (cellInfo instanceof CellInfoGsm) {
            CellInfoGsm gsm = (CellInfoGsm) cellInfo;
            if (cellType != ECellInfo.TYPE_GSM) {
                return false;
            }
            realOperator = String.format(Locale.ROOT, "%02d", gsm.getCellIdentity().getMnc());
        } else if (cellInfo instanceof  CellInfoCdma) {
            if (cellType != ECellInfo.TYPE_CDMA) {
                return false;
            }
            // CDMA cells expose no MNC here, so a fixed two-digit string is used for the
            // comparison.
            realOperator = "03";
        } else if (cellInfo instanceof CellInfoWcdma) {
            if (cellType != ECellInfo.TYPE_WCDMA) {
                return false;
            }
            realOperator = String.format(Locale.ROOT, "%02d", ((CellInfoWcdma) cellInfo).getCellIdentity().getMnc());
        } else if (cellInfo instanceof CellInfoLte) {
            if (cellType != ECellInfo.TYPE_LTE) {
                return false;
            }
            realOperator = String.format(Locale.ROOT, "%02d", ((CellInfoLte) cellInfo).getCellIdentity().getMnc());
        } else if (VERSION.SDK_INT >= VERSION_CODES.Q) {
            if (cellInfo instanceof CellInfoTdscdma) {
                if (cellType != ECellInfo.TYPE_TD_SCDMA) {
                    return false;
                }
                realOperator = ((CellInfoTdscdma) cellInfo).getCellIdentity().getMncString();
            } else if (cellInfo instanceof CellInfoNr) {
                if (cellType != ECellInfo.TYPE_NR) {
                    return false;
                }
                realOperator = ((CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity()).getMncString();
            }
        }
        
        // Unregistered cells, and calls with shouldMatch false, return true once the type check
        // has passed.
        if (cellInfo.isRegistered()) {
            if (shouldMatch) {
                if (StringUtil.isEmpty(realOperator)) {
                    return false;
                }
                String dataOperator = tm.getNetworkOperator();
                return (StringUtil.isEmpty(realOperator) || !dataOperator.matches(MCC_MNC_PATTERN))
                    ? false
                    : StringUtil.isEqual(realOperator, dataOperator.substring(3));
            }
        }
        return true;
    }

    /**
     * Stops listening on every SIM card.
     */
    public void stopSignalListener() {
        // SIM cards without a listener are skipped; each existing listener is reset against the
        // unscoped manager rather than a per-subscription one.
        for (SIMCard simCard : SIMCard.values()) {
            CellStateListener cellListener = CellStateListener.getInstance(context, simCard);
            if (cellListener != null) {
                cellListener.resetAndListen(telephonyManager);
            }
        }
    }

    /**
     * Adapts the framework's cell-info callback to IDataCallback. The target can be replaced, or
     * set to null to drop later results.
     */
    public static class CellInfoForwarder extends TelephonyManager.CellInfoCallback {
        public IDataCallback<List<CellInfo>> callback;
        public CellInfoForwarder(IDataCallback<List<CellInfo>> callback) {
            this.callback = callback;
        }
        public void setCallback(IDataCallback<List<CellInfo>> callback) {
            this.callback = callback;
        }
        @Override
        public void onCellInfo(List<CellInfo> list) {
            if (callback != null) {
                callback.callback(list);
            }
        }
    }
}
