/*
 * Converts Android telephony readings (CellInfo, SignalStrength and CellLocation) into the app's
 * DataCellInfo and DataSignalStrength beans, with one constant per radio technology plus a
 * TYPE_OTHER fallback. The static entry points pick a constant, either from the runtime class of a
 * CellInfo (fromCellInfo) or from an int network type (fromNetworkType). They then call that
 * constant's conversion method and stamp the result with the actual network and a network mode
 * taken from MobileInfoManager's connectivity helper. Signal reading splits at API 29: from 29 it
 * uses getCellSignalStrengths, below 29 it calls SignalStrength getters by reflection. Input that
 * does not match, or an API level that is too old, yields an empty bean that carries the
 * constant's cellType.
 */
package com.huawei.hms.petalspeed.mobileinfo.telephonyz;

import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.huawei.hms.petalspeed.mobileinfo.api.MobileInfoManager;
import com.huawei.hms.petalspeed.mobileinfo.bean.DataCellInfo;
import com.huawei.hms.petalspeed.mobileinfo.bean.DataSignalStrength;
import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;
import com.huawei.hms.petalspeed.speedtest.common.utils.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Optional;

/**
 * Each constant passes two ints to the constructor: cellType, used to tag every bean it creates,
 * and networkType, which fromNetworkType maps back to that same constant. Each constant implements
 * the five abstract conversions.
 */
public enum ECellInfo {
    /**
     * GSM info
     */
    TYPE_GSM(21, 16) {
        // From API 29 the method reads only the first GSM entry of getCellSignalStrengths, so with
        // two GSM entries the second is ignored. An empty list, or an older API level, yields the
        // untouched empty bean.
        @Override
        public DataSignalStrength convertSignalStrength(SignalStrength ss) {
            DataSignalStrength dataSignalStrength = newDataSignalStrength();
            if (Build.VERSION.SDK_INT >= 29) {
                List<CellSignalStrengthGsm> list = ss.getCellSignalStrengths(CellSignalStrengthGsm.class);
                if (!list.isEmpty()) {
                    return fillGsmSignal(list.get(0), dataSignalStrength);
                }
            }
            return dataSignalStrength;
        }

        @Override
        public DataCellInfo convertCellInfo(CellInfo info) {
            // A CellInfo of another technology gives an empty GSM-tagged bean instead of a
            // ClassCastException.
            if (!(info instanceof CellInfoGsm)) {
                return newDataCellInfo();
            }
            CellIdentityGsm cellIdentityGsm = ((CellInfoGsm) info).getCellIdentity();
            // LAC and CID go into the constructor's two id slots, and the CID is also stored
            // separately as ci.
            DataCellInfo dataCellInfo = new DataCellInfo(this.cellType, cellIdentityGsm.getLac(), cellIdentityGsm.getCid());
            dataCellInfo.setCi(cellIdentityGsm.getCid());
            dataCellInfo.setPsc(cellIdentityGsm.getPsc());
            dataCellInfo.setArfcn(cellIdentityGsm.getArfcn());
            dataCellInfo.setMcc(cellIdentityGsm.getMcc());
            dataCellInfo.setMnc(cellIdentityGsm.getMnc());
            return dataCellInfo;
        }

        @Override
        public DataCellInfo convertCellLocation(CellLocation location) {
            // Only a GsmCellLocation is accepted, and only its LAC and CID are available, so PSC,
            // ARFCN, MCC and MNC stay unset on this path.
            if (!(location instanceof GsmCellLocation)) {
                return newDataCellInfo();
            }
            GsmCellLocation gsmCellLocation = (GsmCellLocation) location;
            int cid = gsmCellLocation.getCid();
            int lac = gsmCellLocation.getLac();
            DataCellInfo dataCellInfo = new DataCellInfo(this.cellType, lac, cid);
            dataCellInfo.setCi(cid);
            return dataCellInfo;
        }

        @Override
        public DataSignalStrength extractCellSignal(CellInfo info) {
            // The cast has no instanceof check, so the caller must pass a CellInfoGsm or get a
            // ClassCastException. cellInfoToSignalData meets this by picking the constant through
            // fromCellInfo.
            CellSignalStrengthGsm cellSignalStrengthGsm = ((CellInfoGsm) info).getCellSignalStrength();
            return fillGsmSignal(cellSignalStrengthGsm, newDataSignalStrength());
        }

        @Override
        public DataSignalStrength extractSignal(SignalStrength signalStrength) {
            DataSignalStrength dataSignalStrength = newDataSignalStrength();
            // From API 29 this returns an empty bean, because toDataSignalStrength routes those
            // levels to convertSignalStrength. Only direct callers reach this branch.
            if (Build.VERSION.SDK_INT >= 29) {
                return dataSignalStrength;
            }
            return fillLegacySignal(signalStrength, dataSignalStrength);
        }

        // Fills the given bean in place and returns the same object. The dBm reading goes into the
        // rssi slot, and the level comes from CellInfoCompat rather than from the platform.
        private DataSignalStrength fillGsmSignal(CellSignalStrengthGsm gsm, DataSignalStrength dataSignalStrength) {
            int dbm = gsm.getDbm();
            int convertDbm2SignalLevel = CellInfoCompat.getCellSignalLevel(gsm);
            int asuLevel = gsm.getAsuLevel();
            dataSignalStrength.setRssi(dbm);
            dataSignalStrength.setLevel(convertDbm2SignalLevel);
            dataSignalStrength.setAsu(asuLevel);
            return dataSignalStrength;
        }

        private DataSignalStrength fillLegacySignal(SignalStrength signalStrength, DataSignalStrength dataSignalStrength) {
            // The getters are looked up by name on the runtime SignalStrength class. The setters
            // run one after another, so a failure keeps the earlier fields. For example, if
            // getAsuLevel is missing, rssi and level are already set and asu stays as created.
            try {
                dataSignalStrength.setRssi((Integer) signalStrength.getClass().getMethod("getDbm").invoke(signalStrength));
                dataSignalStrength.setLevel(CellInfoCompat.getSignalStrengthLevel(signalStrength));
                dataSignalStrength.setAsu((Integer) signalStrength.getClass().getMethod("getAsuLevel").invoke(signalStrength));
                return dataSignalStrength;
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                // The failure is only logged at info level and the partly filled bean is returned;
                // nothing is rethrown to the caller.
                LogManager.i(ECellInfo.LOG_TAG, "getSignalData:  getSignalData  failed !!!");
                return dataSignalStrength;
            }
        }


    },
    /**
     * Cdma info
     */
    TYPE_CDMA(22, 4) {
        @Override
        public DataSignalStrength convertSignalStrength(SignalStrength ss) {
            // Same first-entry rule as GSM: only index 0 of the CDMA list is used, and an empty
            // list or an API level below 29 gives an empty bean.
            DataSignalStrength dataSignalStrength = newDataSignalStrength();
            if (Build.VERSION.SDK_INT >= 29) {
                List<CellSignalStrengthCdma> list = ss.getCellSignalStrengths(CellSignalStrengthCdma.class);
                if (!list.isEmpty()) {
                    return fillCdmaSignal(list.get(0), dataSignalStrength);
                }
            }
            return dataSignalStrength;
        }

        @Override
        public DataCellInfo convertCellInfo(CellInfo info) {
            // The system id and base-station id take the two id slots that GSM fills with LAC and
            // CID. All three CDMA ids are also stored in their own fields.
            if (!(info instanceof CellInfoCdma)) {
                return newDataCellInfo();
            }
            CellIdentityCdma cellIdentityCdma = ((CellInfoCdma) info).getCellIdentity();
            DataCellInfo dataCellInfo = new DataCellInfo(this.cellType, cellIdentityCdma.getSystemId(), cellIdentityCdma.getBasestationId());
            dataCellInfo.setCdmaBid(cellIdentityCdma.getBasestationId());
            dataCellInfo.setCdmaNid(cellIdentityCdma.getNetworkId());
            dataCellInfo.setCdmaSid(cellIdentityCdma.getSystemId());
            return dataCellInfo;
        }

        @Override
        public DataCellInfo convertCellLocation(CellLocation location) {
            // A CdmaCellLocation supplies the same three ids as CellIdentityCdma, so both CDMA
            // paths fill the same fields.
            if (!(location instanceof CdmaCellLocation)) {
                return newDataCellInfo();
            }
            CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) location;
            int systemId = cdmaCellLocation.getSystemId();
            int baseStationId = cdmaCellLocation.getBaseStationId();
            int networkId = cdmaCellLocation.getNetworkId();
            DataCellInfo dataCellInfo = new DataCellInfo(this.cellType, systemId, baseStationId);
            dataCellInfo.setCdmaBid(baseStationId);
            dataCellInfo.setCdmaNid(networkId);
            dataCellInfo.setCdmaSid(systemId);
            return dataCellInfo;
        }

        @Override
        public DataSignalStrength extractCellSignal(CellInfo info) {
            DataSignalStrength dataSignalStrength = newDataSignalStrength();
            // The unchecked cast requires a CellInfoCdma, which fromCellInfo guarantees when it
            // chooses TYPE_CDMA.
            CellSignalStrengthCdma cellSignalStrengthCdma = ((CellInfoCdma) info).getCellSignalStrength();
            return fillCdmaSignal(cellSignalStrengthCdma, dataSignalStrength);
        }

        @Override
        public DataSignalStrength extractSignal(SignalStrength signalStrength) {
            // Unlike GSM and LTE, there is no API-level guard here, so the reflective path runs
            // whenever this is called. toDataSignalStrength only calls it below API 29.
            return fillLegacySignal(signalStrength, newDataSignalStrength());
        }

        // The EVDO SNR is stored as sinr, and the value given to setEvdoEcio is read from
        // getCdmaEcio.
        private DataSignalStrength fillCdmaSignal(CellSignalStrengthCdma ss, DataSignalStrength data) {
            int rssi = ss.getDbm();
            int sinr = ss.getEvdoSnr();
            int level = CellInfoCompat.getCellSignalLevel(ss);
            int asu = ss.getAsuLevel();
            data.setEvdoEcio(ss.getCdmaEcio());
            data.setRssi(rssi);
            data.setSinr(sinr);
            data.setLevel(level);
            data.setAsu(asu);
            return data;
        }

        private DataSignalStrength fillLegacySignal(SignalStrength ss, DataSignalStrength data) {
            try {
                // Five reflective reads run in order, with sinr last. If getEvdoSnr is missing,
                // the first four fields are still filled when the exception is caught.
                data.setRssi((Integer) ss.getClass().getMethod("getDbm").invoke(ss));
                data.setLevel(CellInfoCompat.getSignalStrengthLevel(ss));
                data.setAsu((Integer) ss.getClass().getMethod("getAsuLevel").invoke(ss));
                data.setEvdoEcio((Integer) ss.getClass().getMethod("getCdmaEcio").invoke(ss));
                data.setSinr((Integer) ss.getClass().getMethod("getEvdoSnr").invoke(ss));
                return data;
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                LogManager.i(ECellInfo.LOG_TAG, "getSignalData:  getSignalData  failed !!!");
                return data;
            }
        }
    },
    /**
     * Wcdma info
     */
    TYPE_WCDMA(31, 3) {
        @Override
        public DataSignalStrength convertSignalStrength(SignalStrength ss) {
            // Takes the first WCDMA entry from API 29 on; otherwise it returns the empty bean.
            DataSignalStrength dataSignalStrength = newDataSignalStrength();
            if (Build.VERSION.SDK_INT >= 29) {
                List<CellSignalStrengthWcdma> list = ss.getCellSignalStrengths(CellSignalStrengthWcdma.class);
                if (!list.isEmpty()) {
                    return fillWcdmaSignal(list.get(0), dataSignalStrength);
                }
            }
            return dataSignalStrength;
        }

        @Override
        public DataCellInfo convertCellInfo(CellInfo info) {
            // A non-WCDMA CellInfo yields an empty WCDMA-tagged bean.
            if (!(info instanceof CellInfoWcdma)) {
                return newDataCellInfo();
            }
            CellIdentityWcdma cellIdentityWcdma = ((CellInfoWcdma) info).getCellIdentity();
            DataCellInfo dataCellInfo = new DataCellInfo(this.cellType, cellIdentityWcdma.getLac(), cellIdentityWcdma.getCid());
            dataCellInfo.setCi(cellIdentityWcdma.getCid());
            dataCellInfo.setPsc(cellIdentityWcdma.getPsc());
            dataCellInfo.setMcc(cellIdentityWcdma.getMcc());
            dataCellInfo.setMnc(cellIdentityWcdma.getMnc());
            // The UARFCN shares the arfcn slot that GSM fills with its ARFCN, so readers cannot
            // tell them apart without the bean's type.
            dataCellInfo.setArfcn(cellIdentityWcdma.getUarfcn());
            return dataCellInfo;
        }

        @Override
        public DataCellInfo convertCellLocation(CellLocation location) {
            // WCDMA locations are accepted as GsmCellLocation and are handled exactly like the GSM
            // case: only LAC and CID, with the CID copied into ci.
            if (!(location instanceof GsmCellLocation)) {
                return newDataCellInfo();
            }
            GsmCellLocation gsmCellLocation = (GsmCellLocation) location;
            int cid = gsmCellLocation.getCid();
            int lac = gsmCellLocation.getLac();
            DataCellInfo dataCellInfo = new DataCellInfo(this.cellType, lac, cid);
            dataCellInfo.setCi(cid);
            return dataCellInfo;
        }

        @Override
        public DataSignalStrength extractCellSignal(CellInfo info) {
            DataSignalStrength dataSignalStrength = newDataSignalStrength();
            // The cast requires a CellInfoWcdma and is not guarded.
            CellSignalStrengthWcdma cellSignalStrengthWcdma = ((CellInfoWcdma) info).getCellSignalStrength();
            return fillWcdmaSignal(cellSignalStrengthWcdma, dataSignalStrength);
        }

        @Override
        public DataSignalStrength extractSignal(SignalStrength signalStrength) {
            return fillLegacySignal(signalStrength, newDataSignalStrength());
        }

        // Same field mapping as GSM: dBm into rssi, the CellInfoCompat level, and ASU.
        private DataSignalStrength fillWcdmaSignal(CellSignalStrengthWcdma wcdma, DataSignalStrength dataSignalStrength) {
            int rssi = wcdma.getDbm();
            int convertDbm2SignalLevel = CellInfoCompat.getCellSignalLevel(wcdma);
            int asuLevel = wcdma.getAsuLevel();
            dataSignalStrength.setRssi(rssi);
            dataSignalStrength.setLevel(convertDbm2SignalLevel);
            dataSignalStrength.setAsu(asuLevel);
            return dataSignalStrength;
        }

        private DataSignalStrength fillLegacySignal(SignalStrength ss, DataSignalStrength data) {
            try {
                // After the three common readings it adds RSCP through getWcdmaRscp. A missing
                // RSCP getter still leaves rssi, level and asu set.
                data.setRssi((Integer) ss.getClass().getMethod("getDbm").invoke(ss));
                data.setLevel(CellInfoCompat.getSignalStrengthLevel(ss));
                data.setAsu((Integer) ss.getClass().getMethod("getAsuLevel").invoke(ss));
                data.setWcdmaRscp((Integer) ss.getClass().getMethod("getWcdmaRscp").invoke(ss));
                return data;
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                LogManager.i(ECellInfo.LOG_TAG, "getSignalData:  getSignalData  failed !!!");
                return data;
            }
        }
    },
    /**
     * TdScdma info
     */
    TYPE_TD_SCDMA(32, 17) {
        @Override
        public DataSignalStrength extractCellSignal(CellInfo info) {
            DataSignalStrength dataSignalStrength = newDataSignalStrength();
            // Below API 29 it returns before the cast, since CellInfoTdscdma is only available
            // from API 29. fromCellInfo never picks this constant there either.
            if (Build.VERSION.SDK_INT < 29) {
                return dataSignalStrength;
            }
            CellSignalStrengthTdscdma cellSignalStrengthTdscdma = ((CellInfoTdscdma) info).getCellSignalStrength();
            return fillTdscdmaSignal(cellSignalStrengthTdscdma, dataSignalStrength);
        }

        @Override
        public DataCellInfo convertCellInfo(CellInfo info) {
            // The version test must come before the instanceof, because that check names a class
            // that older platforms do not have.
            if (Build.VERSION.SDK_INT < 29) {
                return newDataCellInfo();
            }
            if (!(info instanceof CellInfoTdscdma)) {
                return newDataCellInfo();
            }
            CellIdentityTdscdma cellIdentityTdscdma = ((CellInfoTdscdma) info).getCellIdentity();
            DataCellInfo dataCellInfo = new DataCellInfo(this.cellType, cellIdentityTdscdma.getLac(), cellIdentityTdscdma.getCid());
            dataCellInfo.setCi(cellIdentityTdscdma.getCid());
            // TD-SCDMA MCC and MNC come from the string getters and are turned into ints by
            // StringUtil, with Integer.MIN_VALUE as the second argument. GSM and WCDMA use the int
            // getters instead.
            dataCellInfo.setMnc(StringUtil.stringToInteger(cellIdentityTdscdma.getMncString(), Integer.MIN_VALUE));
            dataCellInfo.setMcc(StringUtil.stringToInteger(cellIdentityTdscdma.getMccString(), Integer.MIN_VALUE));
            dataCellInfo.setArfcn(cellIdentityTdscdma.getUarfcn());
            return dataCellInfo;
        }

        @Override
        public DataCellInfo convertCellLocation(CellLocation location) {
            // Handled like GSM: a GsmCellLocation supplies only LAC and CID.
            if (!(location instanceof GsmCellLocation)) {
                return newDataCellInfo();
            }
            GsmCellLocation gsmCellLocation = (GsmCellLocation) location;
            int cid = gsmCellLocation.getCid();
            int lac = gsmCellLocation.getLac();
            DataCellInfo dataCellInfo = new DataCellInfo(this.cellType, lac, cid);
            dataCellInfo.setCi(cid);
            return dataCellInfo;
        }

        @Override
        public DataSignalStrength convertSignalStrength(SignalStrength ss) {
            DataSignalStrength dataSignalStrength = newDataSignalStrength();
            // The first TD-SCDMA entry is used from API 29; otherwise the bean stays empty.
            if (Build.VERSION.SDK_INT >= 29) {
                List<CellSignalStrengthTdscdma> list = ss.getCellSignalStrengths(CellSignalStrengthTdscdma.class);
                if (!list.isEmpty()) {
                    return fillTdscdmaSignal(list.get(0), dataSignalStrength);
                }
            }
            return dataSignalStrength;
        }

        @Override
        public DataSignalStrength extractSignal(SignalStrength signalStrength) {
            // There is no legacy path for TD-SCDMA, so below API 29 toDataSignalStrength always
            // returns an empty bean for this type.
            return newDataSignalStrength();
        }

        private DataSignalStrength fillTdscdmaSignal(CellSignalStrengthTdscdma ss, DataSignalStrength data) {
            int rssi = ss.getDbm();
            // The TD-SCDMA RSCP is stored in the rsrp slot; dBm still goes into rssi.
            int rsrp = ss.getRscp();
            int level = CellInfoCompat.getCellSignalLevel(ss);
            int asu = ss.getAsuLevel();
            data.setRssi(rssi);
            data.setRsrp(rsrp);
            data.setLevel(level);
            data.setAsu(asu);
            return data;
        }
    },
    /**
     * LTE info
     */
    TYPE_LTE(4, 13) {
        @Override
        public DataSignalStrength convertSignalStrength(SignalStrength ss) {
            DataSignalStrength dataSignalStrength = newDataSignalStrength();
            // Three early exits return the empty bean: API level below 29, no LTE entry in the
            // list, or a null first entry.
            if (Build.VERSION.SDK_INT < 29) {
                return dataSignalStrength;
            }
            List<CellSignalStrengthLte> list = ss.getCellSignalStrengths(CellSignalStrengthLte.class);
            if (list.isEmpty()) {
                return dataSignalStrength;
            }
            CellSignalStrengthLte cellSignalStrengthLte = list.get(0);
            // Guards against a null element inside a non-empty list, which the isEmpty test above
            // does not cover.
            if (cellSignalStrengthLte == null) {
                return dataSignalStrength;
            }
            // 非负的 RSSI 值按 2 * x - 113 换算
            int dbm = cellSignalStrengthLte.getRssi();
            // Non-negative readings other than the unavailable value are treated as an ASU-style
            // index and mapped to dBm, while negative values are kept as dBm. Example: 0 becomes
            // -113, 10 becomes -93, and 31 becomes -51.
            if (dbm >= 0 && dbm != CellInfo.UNAVAILABLE) {
                dbm = dbm * 2 - 113;
            }
            // RSRP, RSRQ and RSSNR are stored as reported, without the conversion applied to RSSI,
            // and RSSNR goes into the sinr slot. CQI is kept only on the LTE paths.
            int rsrp = cellSignalStrengthLte.getRsrp();
            int rsrq = cellSignalStrengthLte.getRsrq();
            int sinr = cellSignalStrengthLte.getRssnr();
            int level = CellInfoCompat.getCellSignalLevel(cellSignalStrengthLte);
            int asu = cellSignalStrengthLte.getAsuLevel();
            int cqi = cellSignalStrengthLte.getCqi();
            dataSignalStrength.setRssi(dbm);
            dataSignalStrength.setRsrp(rsrp);
            dataSignalStrength.setRsrq(rsrq);
            dataSignalStrength.setSinr(sinr);
            dataSignalStrength.setLevel(level);
            dataSignalStrength.setAsu(asu);
            dataSignalStrength.setCqi(cqi);
            return dataSignalStrength;
        }

        @Override
        public DataCellInfo convertCellInfo(CellInfo info) {
            // A non-LTE CellInfo yields an empty LTE-tagged bean.
            if (!(info instanceof CellInfoLte)) {
                return newDataCellInfo();
            }
            CellIdentityLte cellIdentityLte = ((CellInfoLte) info).getCellIdentity();
            // TAC and CI fill the two id slots, and the CI is also stored as eci rather than ci.
            DataCellInfo dataCellInfo = new DataCellInfo(this.cellType, cellIdentityLte.getTac(), cellIdentityLte.getCi());
            dataCellInfo.setEci(cellIdentityLte.getCi());
            // getBands exists only from API 30, so on API 29 and lower the bands stay unset.
            if (Build.VERSION.SDK_INT >= 30) {
                dataCellInfo.setBands(cellIdentityLte.getBands());
            }
            dataCellInfo.setPci(cellIdentityLte.getPci());
            dataCellInfo.setMcc(cellIdentityLte.getMcc());
            dataCellInfo.setMnc(cellIdentityLte.getMnc());
            // The EARFCN is stored through the shared setArfcn slot.
            dataCellInfo.setArfcn(cellIdentityLte.getEarfcn());
            return dataCellInfo;
        }

        @Override
        public DataCellInfo convertCellLocation(CellLocation location) {
            // LTE locations come as GsmCellLocation, and its CID is stored as eci, matching
            // convertCellInfo.
            if (!(location instanceof GsmCellLocation)) {
                return newDataCellInfo();
            }
            GsmCellLocation gsmCellLocation = (GsmCellLocation) location;
            int cid = gsmCellLocation.getCid();
            int lac = gsmCellLocation.getLac();
            DataCellInfo dataCellInfo = new DataCellInfo(this.cellType, lac, cid);
            dataCellInfo.setEci(cid);
            return dataCellInfo;
        }

        @Override
        public DataSignalStrength extractCellSignal(CellInfo info) {
            DataSignalStrength dataSignalStrength = newDataSignalStrength();
            // The cast requires a CellInfoLte; fromCellInfo picks TYPE_LTE only for that class.
            CellSignalStrengthLte cellSignalStrengthLte = ((CellInfoLte) info).getCellSignalStrength();
            // From API 29 the rssi slot gets getRssi exactly as reported; below 29 it gets the
            // RSRP value, so rssi and rsrp then hold the same number.
            dataSignalStrength.setRssi(Build.VERSION.SDK_INT >= 29 ? cellSignalStrengthLte.getRssi() : cellSignalStrengthLte.getRsrp());
            dataSignalStrength.setRsrp(cellSignalStrengthLte.getRsrp());
            dataSignalStrength.setRsrq(cellSignalStrengthLte.getRsrq());
            dataSignalStrength.setSinr(cellSignalStrengthLte.getRssnr());
            int level = CellInfoCompat.getCellSignalLevel(cellSignalStrengthLte);
            dataSignalStrength.setLevel(level);
            dataSignalStrength.setCqi(cellSignalStrengthLte.getCqi());
            dataSignalStrength.setAsu(cellSignalStrengthLte.getAsuLevel());
            return dataSignalStrength;
        }

        @Override
        public DataSignalStrength extractSignal(SignalStrength signalStrength) {
            DataSignalStrength dataSignalStrength = newDataSignalStrength();
            // From API 29 an empty bean comes back, leaving the reflective path to older platforms
            // only.
            if (Build.VERSION.SDK_INT >= 29) {
                return dataSignalStrength;
            }
            return fillLegacySignal(signalStrength, dataSignalStrength);
        }

        // Every value is read into a local before any setter runs, so one failing lookup leaves
        // the whole bean empty. The GSM, CDMA and WCDMA versions instead keep partial results.
        private DataSignalStrength fillLegacySignal(SignalStrength signalStrength, DataSignalStrength dataSignalStrength) {
            try {
                // rssi and rsrp both come from getLteRsrp, so on this path they always match.
                int rssi = (Integer) signalStrength.getClass().getMethod("getLteRsrp").invoke(signalStrength);
                int rsrp = (Integer) signalStrength.getClass().getMethod("getLteRsrp").invoke(signalStrength);
                int rsrq = (Integer) signalStrength.getClass().getMethod("getLteRsrq").invoke(signalStrength);
                int sinr = (Integer) signalStrength.getClass().getMethod("getLteRssnr").invoke(signalStrength);
                int convertDbm2SignalLevel = CellInfoCompat.getSignalStrengthLevel(signalStrength);
                int cqi = (Integer) signalStrength.getClass().getMethod("getLteCqi").invoke(signalStrength);
                int asuLevel = (Integer) signalStrength.getClass().getMethod("getAsuLevel").invoke(signalStrength);
                dataSignalStrength.setRssi(rssi);
                dataSignalStrength.setRsrp(rsrp);
                dataSignalStrength.setRsrq(rsrq);
                dataSignalStrength.setSinr(sinr);
                dataSignalStrength.setLevel(convertDbm2SignalLevel);
                dataSignalStrength.setCqi(cqi);
                dataSignalStrength.setAsu(asuLevel);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                // Logged at warn level, unlike the info level the other legacy readers use; the
                // single return below serves both outcomes.
                LogManager.w(ECellInfo.LOG_TAG, "getSignalData  fail !!");
            }
            return dataSignalStrength;
        }
    },
    /**
     * NR info
     */
    TYPE_NR(5, 20) {
        @Override
        public DataSignalStrength convertSignalStrength(SignalStrength signalStrength) {
            DataSignalStrength dataSignalStrength = newDataSignalStrength();
            // NR signal classes are available only from API 29, so older levels return at once.
            if (Build.VERSION.SDK_INT < 29) {
                return dataSignalStrength;
            }
            // findFirst on the stream takes the first NR entry. An empty list gives an empty
            // Optional, which becomes null and then the empty bean.
            Optional<CellSignalStrengthNr> nrOpt = signalStrength.getCellSignalStrengths(CellSignalStrengthNr.class)
                    .stream()
                    .findFirst();
            CellSignalStrengthNr signalStr = nrOpt.orElse(null);
            if (signalStr != null) {
                return fillNrSignal(signalStr, dataSignalStrength);
            }
            return dataSignalStrength;
        }

        @Override
        public DataCellInfo convertCellInfo(CellInfo info) {
            // The version test comes first so that the CellInfoNr check never runs where that
            // class is absent.
            if (Build.VERSION.SDK_INT < 29) {
                return newDataCellInfo();
            }
            if (!(info instanceof CellInfoNr)) {
                return newDataCellInfo();
            }
            // CellInfoNr.getCellIdentity is declared to return the base CellIdentity type, so the
            // NR cast is needed to reach getNci and the other NR getters.
            CellIdentityNr cellIdentityNr = (CellIdentityNr) ((CellInfoNr) info).getCellIdentity();
            // The NCI is a long, so this constructor call takes a long id where the other
            // technologies pass an int.
            DataCellInfo dataCellInfo = new DataCellInfo(this.cellType, cellIdentityNr.getTac(), cellIdentityNr.getNci());
            dataCellInfo.setNci(cellIdentityNr.getNci());
            dataCellInfo.setArfcn(cellIdentityNr.getNrarfcn());
            // Band lists need API 30, as in the LTE case.
            if (Build.VERSION.SDK_INT >= 30) {
                dataCellInfo.setBands(cellIdentityNr.getBands());
            }
            dataCellInfo.setPci(cellIdentityNr.getPci());
            // MCC and MNC come through the string getters, as for TD-SCDMA.
            dataCellInfo.setMcc(StringUtil.stringToInteger(cellIdentityNr.getMccString(), Integer.MIN_VALUE));
            dataCellInfo.setMnc(StringUtil.stringToInteger(cellIdentityNr.getMncString(), Integer.MIN_VALUE));
            return dataCellInfo;
        }

        @Override
        public DataCellInfo convertCellLocation(CellLocation location) {
            if (!(location instanceof GsmCellLocation)) {
                return newDataCellInfo();
            }
            GsmCellLocation gsmCellLocation = (GsmCellLocation) location;
            int cid = gsmCellLocation.getCid();
            int lac = gsmCellLocation.getLac();
            // The int CID is widened to long so it fits the NCI field used by convertCellInfo. A
            // value such as 1234 stays 1234.
            long nci = cid;
            DataCellInfo dataCellInfo = new DataCellInfo(this.cellType, lac, nci);
            dataCellInfo.setNci(nci);
            return dataCellInfo;
        }

        @Override
        public DataSignalStrength extractCellSignal(CellInfo info) {
            DataSignalStrength dataSignalStrength = newDataSignalStrength();
            // Returns before the cast on older platforms, where the NR classes are not present.
            if (Build.VERSION.SDK_INT < 29) {
                return dataSignalStrength;
            }
            CellInfoNr cellInfoNr = (CellInfoNr) info;
            // getCellSignalStrength is declared with the base CellSignalStrength type, hence the
            // cast to the NR class.
            CellSignalStrengthNr signalStr = (CellSignalStrengthNr) cellInfoNr.getCellSignalStrength();
            return fillNrSignal(signalStr, dataSignalStrength);
        }

        @Override
        public DataSignalStrength extractSignal(SignalStrength signalStrength) {
            // There is no pre-29 NR reader, so this always returns an empty bean.
            return newDataSignalStrength();
        }

        private DataSignalStrength fillNrSignal(CellSignalStrengthNr nr, DataSignalStrength dataSignalStrength) {
            int ssRsrp = nr.getSsRsrp();
            int ssRsrq = nr.getSsRsrq();
            int ssSinr = nr.getSsSinr();
            int convertDbm2SignalLevel = CellInfoCompat.getCellSignalLevel(nr);
            int asuLevel = nr.getAsuLevel();
            dataSignalStrength.setLevel(convertDbm2SignalLevel);
            dataSignalStrength.setRsrp(ssRsrp);
            dataSignalStrength.setRsrq(ssRsrq);
            dataSignalStrength.setSinr(ssSinr);
            // NR fills rssi with SS-RSRP, so rssi and rsrp are equal for NR beans.
            dataSignalStrength.setRssi(ssRsrp);
            dataSignalStrength.setAsu(asuLevel);
            // Both the SS and CSI triplets of RSRP, RSRQ and SINR are passed together to setNrData
            // in addition to the generic fields.
            dataSignalStrength.setNrData(ssRsrp, ssRsrq, ssSinr, nr.getCsiRsrp(), nr.getCsiRsrq(), nr.getCsiSinr());
            return dataSignalStrength;
        }
    },
    /**
     * Other info
     */
    TYPE_OTHER(0, 0) {
        @Override
        public DataSignalStrength convertSignalStrength(SignalStrength ss) {
            // Every TYPE_OTHER method ignores its input, even null, and returns an empty bean. The
            // two convert methods and extractSignal also log its type at debug level.
            DataSignalStrength dataSignalStrength = newDataSignalStrength();
            LogManager.d(ECellInfo.LOG_TAG, "dataSignalStrength type: " + dataSignalStrength.getEnumType());
            return dataSignalStrength;
        }

        @Override
        public DataCellInfo convertCellInfo(CellInfo info) {
            DataCellInfo dataCellInfo = newDataCellInfo();
            LogManager.d(ECellInfo.LOG_TAG, "dataCellInfo type: " + dataCellInfo.getEnumType());
            return dataCellInfo;
        }

        @Override
        public DataCellInfo convertCellLocation(CellLocation location) {
            return newDataCellInfo();
        }

        @Override
        public DataSignalStrength extractCellSignal(CellInfo info) {
            return newDataSignalStrength();
        }

        @Override
        public DataSignalStrength extractSignal(SignalStrength signalStrength) {
            DataSignalStrength dataSignalStrength = newDataSignalStrength();
            LogManager.d(ECellInfo.LOG_TAG, "dataSignalStrength type: " + dataSignalStrength.getEnumType());
            return dataSignalStrength;
        }
    };

    /**
     * Shared tag for the log calls made inside every constant body.
     */
    public static final String LOG_TAG = "ECellInfo_z";
    /**
     * Passed to each DataCellInfo and DataSignalStrength constructor, so every bean records which
     * constant built it, even when it is empty.
     */
    public int cellType;
    /**
     * Each constant's value maps back to the same constant in fromNetworkType: 16 to GSM, 4 to
     * CDMA, 3 to WCDMA, 17 to TD-SCDMA, 13 to LTE, 20 to NR and 0 to OTHER. The reconciliation in
     * toDataCellInfo and cellInfoToSignalData relies on this.
     */
    public final int networkType;

    ECellInfo(final int type, final int network) {
        this.cellType = type;
        this.networkType = network;
    }

    /**
     * 构造小区信息
     *
     * @param context  上下文
     * @param cellInfo 小区信息
     * @param network  网络模式
     * @param subId    子卡id
     * @return 小区信息
     */
    public static DataCellInfo toDataCellInfo(Context context, CellInfo cellInfo, int network, int subId) {
        // The constant comes from the CellInfo's class, not from the network argument; a null
        // CellInfo becomes TYPE_OTHER and an empty bean.
        ECellInfo type = fromCellInfo(cellInfo);
        DataCellInfo dataCellInfo = type.convertCellInfo(cellInfo);
        // If the network argument points at another technology, it is replaced with the constant's
        // own value. For example, a CellInfoLte with network 20 gives TYPE_NR, which differs from
        // TYPE_LTE, so network becomes 13. A CellInfoGsm with network 1 maps to TYPE_GSM, so 1 is
        // kept.
        if (fromNetworkType(network) != type) {
            network = type.networkType;
        }
        dataCellInfo.setActualNetwork(network);
        // The two sign tests cover every subId, so exactly one network-mode lookup runs: per
        // subscription for subId zero or above, and the general cellular mode for a negative one.
        if (subId >= 0) {
            dataCellInfo
                    .setNetworkMode(MobileInfoManager
                            .getInstance()
                            .getConnectivityManagerCompat()
                            .getSubNetworkMode(subId, network));
        }
        if (subId < 0) {
            dataCellInfo
                    .setNetworkMode(MobileInfoManager
                            .getInstance()
                            .getConnectivityManagerCompat()
                            .getCellularMode());
        }
        return dataCellInfo;
    }

    /**
     * 构造信号强度
     *
     * @param context        上下文
     * @param network        网络模式
     * @param signalStrength 信号强度
     * @param subId          子卡id
     * @return 信号强度
     */
    public static DataSignalStrength toDataSignalStrength(Context context, int network, SignalStrength signalStrength, int subId) {
        // Here the constant comes only from the network int; there is no CellInfo to reconcile
        // with, so the network value is stored unchanged.
        ECellInfo type = fromNetworkType(network);
        DataSignalStrength dataSignal;
        // The API level picks the reader. For example, network 13 on API 30 calls
        // TYPE_LTE.convertSignalStrength, while on API 28 it calls TYPE_LTE.extractSignal and the
        // reflective getters.
        if (Build.VERSION.SDK_INT >= 29) {
            dataSignal = type.convertSignalStrength(signalStrength);
        } else {
            dataSignal = type.extractSignal(signalStrength);
        }
        if (dataSignal != null) {
            // The network mode follows the same sign rule on subId as in toDataCellInfo.
            dataSignal.setActualNetwork(network);
            if (subId >= 0) {
                dataSignal
                        .setNetworkMode(MobileInfoManager
                                .getInstance()
                                .getConnectivityManagerCompat()
                                .getSubNetworkMode(subId, network));
            }
            if (subId < 0) {
                dataSignal
                        .setNetworkMode(MobileInfoManager
                                .getInstance()
                                .getConnectivityManagerCompat()
                                .getCellularMode());
            }
        }
        return dataSignal;
    }

    /**
     * 根据网络类型获取对应信号数据类型
     *
     * @param network 网络类型
     * @return 信号类型枚举值
     */
    public static ECellInfo fromNetworkType(int network) {
        // Several network values can map to one constant, for example 1, 2 and 16 all give
        // TYPE_GSM. Any value not listed, such as 99, falls through to TYPE_OTHER.
        switch (network) {
            case 1:
            case 2:
            case 16:
                return TYPE_GSM;
            case 3:
            case 8:
            case 9:
            case 10:
            case 15:
                return TYPE_WCDMA;
            case 4:
            case 5:
            case 6:
            case 7:
            case 12:
            case 14:
                return TYPE_CDMA;
            case 13:
                return TYPE_LTE;
            case 17:
                return TYPE_TD_SCDMA;
            case 20:
                return TYPE_NR;
            default:
                return TYPE_OTHER;
        }
    }

    /**
     * 从小区信息中提取信号指标
     *
     * @param context   上下文
     * @param cellInfo  小区信息
     * @param network   网络类型
     * @param networkId 子卡id
     * @return 信号强度
     */
    public static DataSignalStrength cellInfoToSignalData(Context context, CellInfo cellInfo, int network, int networkId) {
        // networkId is used as the subscription id here, and the network reconciliation matches
        // toDataCellInfo.
        ECellInfo ecs = fromCellInfo(cellInfo);
        if (fromNetworkType(network) != ecs) {
            network = ecs.networkType;
        }
        // The constant comes from the CellInfo class, so the unchecked cast in extractCellSignal
        // always meets its expected type, and a null CellInfo goes to TYPE_OTHER.
        DataSignalStrength dataSignalStrength = fromCellInfo(cellInfo).extractCellSignal(cellInfo);
        dataSignalStrength.setActualNetwork(network);
        // As in the other entry points, a non-negative id takes the per-subscription mode and a
        // negative one takes the cellular mode.
        if (networkId >= 0) {
            dataSignalStrength
                    .setNetworkMode(MobileInfoManager
                            .getInstance()
                            .getConnectivityManagerCompat()
                            .getSubNetworkMode(networkId, network));
        }
        if (networkId < 0) {
            dataSignalStrength
                    .setNetworkMode(MobileInfoManager
                            .getInstance()
                            .getConnectivityManagerCompat()
                            .getCellularMode());
        }
        return dataSignalStrength;
    }

    /**
     * 根据小区信息的类判断信息类型，信号数据类型
     *
     * @param cellInfo 小区信息
     * @return 信号类型枚举值
     */
    public static ECellInfo fromCellInfo(CellInfo cellInfo) {
        if (cellInfo == null) {
            return TYPE_OTHER;
        }
        // LTE, GSM, WCDMA and CDMA are tested before the version check because their classes are
        // older than API 29.
        if (cellInfo instanceof CellInfoLte) {
            return TYPE_LTE;
        }
        if (cellInfo instanceof CellInfoGsm) {
            return TYPE_GSM;
        }
        if (cellInfo instanceof CellInfoWcdma) {
            return TYPE_WCDMA;
        }
        if (cellInfo instanceof CellInfoCdma) {
            return TYPE_CDMA;
        }
        // Below API 29 the TD-SCDMA and NR classes cannot be referenced, so any other CellInfo
        // there becomes TYPE_OTHER.
        if (Build.VERSION.SDK_INT < 29) {
            return TYPE_OTHER;
        }
        if (cellInfo instanceof CellInfoTdscdma) {
            return TYPE_TD_SCDMA;
        }
        if (cellInfo instanceof CellInfoNr) {
            return TYPE_NR;
        }
        // Any CellInfo subclass not listed above, on any API level, also maps to TYPE_OTHER.
        return TYPE_OTHER;
    }

    /**
     * 新建DataCellInfo
     *
     * @return 空的小区信息
     */
    public DataCellInfo newDataCellInfo() {
        // Every mismatch and early exit in the constants returns a bean from here, so an empty
        // result still carries the constant's cellType.
        return new DataCellInfo(cellType);
    }

    /**
     * 通过CellInfo构造DataCellInfo
     *
     * @param info 小区信息
     * @return 小区数据
     */
    public abstract DataCellInfo convertCellInfo(CellInfo info);

    /**
     * 通过CellLocation构造DataCellInfo
     *
     * @param location 小区位置
     * @return 小区数据
     */
    public abstract DataCellInfo convertCellLocation(CellLocation location);


    /**
     * 新建DataSignalStrength
     *
     * @return 空的信号强度
     */
    public DataSignalStrength newDataSignalStrength() {
        // The signal counterpart of newDataCellInfo: each signal reader starts from this bean and
        // fills it in place.
        return new DataSignalStrength(cellType);
    }

    /**
     * 在Android10及以上获取
     *
     * @param cllInfo 信号强度
     * @return 信号
     */
    public abstract DataSignalStrength convertSignalStrength(SignalStrength cllInfo);

    /**
     * 从CellInfo中提取信号
     *
     * @param info 小区信息
     * @return 信号指标
     */
    public abstract DataSignalStrength extractCellSignal(CellInfo info);

    /**
     * 在Android10以下获取
     *
     * @param signalStrength 信号强度
     * @return 信号
     */
    public abstract DataSignalStrength extractSignal(SignalStrength signalStrength);

}
