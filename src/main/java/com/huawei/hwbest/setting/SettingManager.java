/*
 * A single process-wide instance is created lazily by getInstance and holds one SharedPreferences
 * handle, which init sets. Every typed getter and setter goes through small helpers that check
 * that handle. Values live under the key constants below. Two lists, the bandwidth entries and the
 * roaming results, are written as JSON by the shared Gson and parsed again on every read. Writes
 * use apply, so a value is visible to the next read at once and reaches disk asynchronously.
 * Several public getters only forward to another one, for example getOperator,
 * getBroadbandPackage, getIpBandWidthInfoList and isEnabled.
 */
package com.huawei.hwbest.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.huawei.hwbest.entity.settings.IpBandWidthInfo;
import com.huawei.hwbest.entity.wifi.WifiAroundBean;
import com.huawei.hwbest.http.GsonProvider;

import cn.veltanix.netmaster.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The engine's settings, kept in the SharedPreferences "hwbest_settings". Until init has run, every
 * getter answers its default and setters keep nothing.
 *
 * <p>The test items come with a passed key check (SpeedProApp): a comma-separated list of the
 * test types (TestRunner.TYPE_*) that the engine may run.
 */
public class SettingManager {
    /**
     * Renaming the file name or any key below loses the values already saved under the old name.
     */
    private static final String PREFS = "hwbest_settings";
    private static final String TEST_ITEMS = "test_items";
    private static final String CHINESE = "chinese";
    private static final String UNIQUE_ID = "unique_id";
    private static final String SDK_KEY = "sdk_key";
    private static final String CALLBACK_URL = "callback_url";
    private static final String DEVICE_INFO = "device_info";
    private static final String TOKEN = "token";
    private static final String REFRESH_TIME = "refresh_time";
    private static final String TIME_INTERVAL = "time_interval";
    private static final String VIDEO_GROUPS = "video_groups";
    private static final String WEB_LIST = "web_list";
    private static final String WEB_VERSION = "web_version";
    private static final String AUTO_MODE = "auto_mode";
    private static final String LOCAL_MODE = "local_mode";
    private static final String CIRCLE_TEST = "circle_test";
    private static final String UPLOAD = "upload";
    private static final String VIDEO_DURATION = "video_duration";
    private static final String REPEAT = "repeat";
    private static final String IMEI = "imei";
    private static final String USER_NAME = "user_name";
    private static final String BOX_ID = "box_id";
    private static final String BOX_ID_SUFFIX = "box_id_suffix";
    private static final String BOX_IDS = "box_ids";
    private static final String ISP = "isp";
    private static final String BANDWIDTH = "bandwidth";
    private static final String BANDWIDTH_LIST = "bandwidth_list";
    private static final String MAC = "mac";
    private static final String BRAND = "brand";
    private static final String APP_KEY = "app_key";
    private static final String ROAM_RESULTS = "roam_results";
    /**
     * Seconds of playback measured per video, as in the app's own video test.
     */
    private static final int DEFAULT_VIDEO_DURATION = 5;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SettingManager instance;

    /**
     * Set once by init and never replaced, so a later init with another context has no effect.
     */
    private SharedPreferences sp;

    private SettingManager() {
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    public void init(Context context) {
        if (sp == null) {
            // The application context is used, so the handle is not tied to the lifetime of the
            // Activity or Service that called init.
            sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
    }

    private String getString(String key, String def) {
        return sp == null ? def : sp.getString(key, def);
    }

    private void putString(String key, String value) {
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    private boolean getBoolean(String key, boolean def) {
        return sp == null ? def : sp.getBoolean(key, def);
    }

    private void putBoolean(String key, boolean value) {
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Missing longs read as 0, which needVideoItems relies on: with nothing stored, its threshold
     * is 0 and the check passes.
     */
    private long getLong(String key) {
        return sp == null ? 0 : sp.getLong(key, 0);
    }

    private void putLong(String key, long value) {
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }

    /**
     * Kept verbatim as the comma-separated list; isBizEnabled splits it again on every read.
     */
    public void setTestItems(String testItems) {
        putString(TEST_ITEMS, testItems);
    }

    /**
     * True when the test items of the passed key check name this test type.
     */
    public boolean isBizEnabled(String biz) {
        // Splitting on commas with surrounding whitespace turns "speed , web" into [speed, web],
        // so isBizEnabled("web") is true. Matching is exact and case-sensitive, so "Web" does not
        // match, and an empty or missing list enables no test type.
        String items = getString(TEST_ITEMS, "");
        return !StringUtil.isEmpty(items) && Arrays.asList(items.split("\\s*,\\s*")).contains(biz);
    }

    public boolean isEnabled(String biz) {
        return isBizEnabled(biz);
    }

    public void setChinese(boolean chinese) {
        putBoolean(CHINESE, chinese);
    }

    public String getUniqueId() {
        return getString(UNIQUE_ID, "");
    }

    public void setUniqueId(String uniqueId) {
        putString(UNIQUE_ID, uniqueId);
    }

    public String getSdkKey() {
        return getString(SDK_KEY, "");
    }

    public void setSdkKey(String sdkKey) {
        putString(SDK_KEY, sdkKey);
    }

    public void setCallbackUrl(String callbackUrl) {
        putString(CALLBACK_URL, callbackUrl);
    }

    public void setDeviceInfo(String deviceInfo) {
        putString(DEVICE_INFO, deviceInfo);
    }

    public String getToken() {
        return getString(TOKEN, "");
    }

    public void setToken(String token) {
        putString(TOKEN, token);
    }

    /**
     * Refresh time and interval are only read back as a sum, in needVideoItems.
     */
    public void setRefreshTime(long refreshTime) {
        putLong(REFRESH_TIME, refreshTime);
    }

    public void setTimeInterval(long timeInterval) {
        putLong(TIME_INTERVAL, timeInterval);
    }

    /**
     * The video list is fetched again once the server's refresh time plus its interval has
     * passed; with neither known, always.
     */
    public boolean needVideoItems() {
        // With a refresh time of 1,000,000 and an interval of 3,600,000 stored, the list is due
        // again once currentTimeMillis reaches 4,600,000. Both values are therefore compared as
        // milliseconds.
        return System.currentTimeMillis() >= getLong(REFRESH_TIME) + getLong(TIME_INTERVAL);
    }

    public String getVideoGroupsJson() {
        return getString(VIDEO_GROUPS, "");
    }

    /**
     * Stored as raw JSON text; the getter answers an empty string when nothing is kept.
     */
    public void setVideoGroupsJson(String json) {
        putString(VIDEO_GROUPS, json);
    }

    public String getWebListJson() {
        return getString(WEB_LIST, "");
    }

    public int getWebVersion() {
        // Stored as an int rather than through the long helpers; SharedPreferences throws
        // ClassCastException when a key is read with a type other than the one it was written
        // with.
        return sp == null ? 0 : sp.getInt(WEB_VERSION, 0);
    }

    public void setWebVersion(int version) {
        if (sp != null) {
            sp.edit().putInt(WEB_VERSION, version).apply();
        }
    }

    public boolean isAutoMode() {
        return getBoolean(AUTO_MODE, false);
    }

    public boolean isLocalMode() {
        return getBoolean(LOCAL_MODE, false);
    }

    public boolean isCircleTest() {
        return getBoolean(CIRCLE_TEST, false);
    }

    public boolean isUploadEnabled() {
        // The only boolean here that defaults to true: results are uploaded unless the flag has
        // been stored as false.
        return getBoolean(UPLOAD, true);
    }

    public int getVideoDuration() {
        // Defaults to 5 seconds, both before init and when no value is stored. The video
        // controller clamps it to at least 1 wherever it divides by it.
        return sp == null ? DEFAULT_VIDEO_DURATION : sp.getInt(VIDEO_DURATION, DEFAULT_VIDEO_DURATION);
    }

    public void setRepeat(boolean repeat) {
        putBoolean(REPEAT, repeat);
    }

    public boolean isRepeatMode() {
        return getBoolean(REPEAT, false);
    }

    public String getImei() {
        return getString(IMEI, "");
    }

    public String getUserName() {
        return getString(USER_NAME, "");
    }

    public String getBoxId() {
        return getString(BOX_ID, "");
    }

    public String getBoxIdSuffix() {
        return getString(BOX_ID_SUFFIX, "");
    }

    public String getBoxIds() {
        return getString(BOX_IDS, "");
    }

    public void setBoxIds(String boxIds) {
        putString(BOX_IDS, boxIds);
    }

    public String getIsp() {
        return getString(ISP, "");
    }

    public void setIsp(String isp) {
        putString(ISP, isp);
    }

    /**
     * The operator is the stored ISP.
     */
    public String getOperator() {
        return getIsp();
    }

    public String getBandwidth() {
        return getString(BANDWIDTH, "");
    }

    public void setBandwidth(String bandwidth) {
        putString(BANDWIDTH, bandwidth);
    }

    /**
     * The broadband package is the stored bandwidth.
     */
    public String getBroadbandPackage() {
        return getBandwidth();
    }

    /**
     * The ISP and bandwidth entered per Wi-Fi name (CollectorManager.setNetInfo).
     */
    public ArrayList<IpBandWidthInfo> getIpBandWidthList() {
        // An empty or missing entry gives a fresh empty list. Otherwise the JSON written by
        // setBandWidthList is parsed with IpBandWidthInfo's type token, so each call builds a new
        // list, and changes to it are kept only after they are passed back to setBandWidthList.
        String json = getString(BANDWIDTH_LIST, "");
        if (StringUtil.isEmpty(json)) {
            return new ArrayList<>();
        }
        return GsonProvider.getGson().fromJson(json, IpBandWidthInfo.getTypeToken());
    }

    public ArrayList<IpBandWidthInfo> getIpBandWidthInfoList() {
        return getIpBandWidthList();
    }

    public void setBandWidthList(ArrayList<IpBandWidthInfo> list) {
        // The whole list is serialised and replaces the previous JSON, so entries left out of this
        // list are gone.
        putString(BANDWIDTH_LIST, GsonProvider.getGson().toJson(list));
    }

    public String getMac() {
        return getString(MAC, "");
    }

    public String getBrand() {
        return getString(BRAND, "");
    }

    public String getAppKey() {
        return getString(APP_KEY, "");
    }

    /**
     * The Wi-Fi roaming results kept so far.
     */
    public List<WifiAroundBean> getResultList() {
        String json = getString(ROAM_RESULTS, "");
        if (StringUtil.isEmpty(json)) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // WifiAroundBean objects rather than generic maps.
        return GsonProvider.getGson().fromJson(json, new TypeToken<List<WifiAroundBean>>() {
        }.getType());
    }

    /**
     * Each call overwrites all results kept before with exactly this list; adding one means
     * reading, appending and saving the full list.
     */
    public void saveResultList(List<WifiAroundBean> list) {
        putString(ROAM_RESULTS, GsonProvider.getGson().toJson(list));
    }
}
