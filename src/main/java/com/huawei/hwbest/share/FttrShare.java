/*
 * Caches one FttrInfo per device name as JSON in the default SharedPreferences, using the Gson
 * from GsonProvider. saveFttr writes under "FTTR_" plus the name, and getInfo reads that key back,
 * returning null when nothing is stored. initShare must be called before either, since both use
 * shp directly.
 */
package com.huawei.hwbest.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.veltanix.netmaster.utils.StringUtil;
import com.huawei.hwbest.entity.wifi.FttrInfo;
import com.huawei.hwbest.http.GsonProvider;
import com.huawei.hwbest.log.AppLogger;

/**
 * FttrShare
 */
public class FttrShare {
    
    /**
     * AppLogger
     */
    private static final AppLogger LOG = new AppLogger(FttrShare.class.getSimpleName());
    /**
     * A device named "ap1" is stored under "FTTR_ap1"; a null name formats as "FTTR_null".
     */
    private static final String SAVE_FTTR = "FTTR_%s";
    /**
     * 实例
     */
    private static FttrShare speedShare;
    /**
     * SharedPreferences
     */
    private SharedPreferences shp = null;
    
    /**
     * FttrShare
     */
    private FttrShare() {
    }
    
    /**
     * getInstance
     *
     * @return FttrShare
     */
    public static FttrShare getInstance() {
        // Created lazily on the first call and reused afterwards.
        if (speedShare == null) {
            speedShare = new FttrShare();
        }
        return speedShare;
    }
    
    /**
     * getInfo
     *
     * @return FttrInfo
     */
    public FttrInfo getInfo(String devname) {
        String fttrInfo = shp.getString(String.format(SAVE_FTTR, devname), "");
        if (StringUtil.isEmpty(fttrInfo)) {
            return null;
        }
        return GsonProvider.getGson().fromJson(fttrInfo, FttrInfo.class);
    }
    
    /**
     * 初始化
     *
     * @param context Context
     */
    public void initShare(Context context) {
        // Only the first context is used; later calls keep the existing preferences.
        if (shp == null) {
            shp = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }
    
    /**
     * 保存FttrInfo
     *
     * @param fttrInfo FttrInfo
     */
    public void saveFttr(String devname, FttrInfo fttrInfo) {
        SharedPreferences.Editor editor = shp.edit();
        String json = GsonProvider.getGson().toJson(fttrInfo);
        editor.putString(String.format(SAVE_FTTR, devname), json);
        if (!editor.commit()) {
            // A failed commit is only logged, so the caller cannot tell the write was lost.
            LOG.error("FttrShare saveFttr failure." + devname);
        }
    }
}
