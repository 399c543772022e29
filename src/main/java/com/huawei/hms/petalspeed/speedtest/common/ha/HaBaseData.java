/*
 * Collects the fields of a report as an ordered map of strings, for subclasses to fill. The
 * constructor seeds seven app and device fields. The put overloads turn numbers into strings, skip
 * null keys, and return this for chaining. toString writes every entry into a JSONObject.
 */
package com.huawei.hms.petalspeed.speedtest.common.ha;

import android.os.Build;

import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;
import com.huawei.hms.petalspeed.speedtest.common.utils.ContextHolder;
import com.huawei.hms.petalspeed.speedtest.common.version.Version;
import com.huawei.hms.petalspeed.speedtest.common.version.VersionManger;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报数据内容基类
 */
public abstract class HaBaseData {
    /**
     * app包名key
     */
    public static final String APP_PACKAGE = "appPackage";

    /**
     * app版本key
     */
    public static final String APP_VERSION = "appVersion";
    /**
     * sdk版本号key
     */
    public static final String SDK_VERSION = "sdkVersion";
    /**
     * sdk类型key
     */
    public static final String SDK_TYPE = "sdkType";
    /**
     * 手机系统版本key
     */
    public static final String SYSTEM_VERSION = "osVersion";
    /**
     * 品牌key
     */
    public static final String BRAND = "brand";
    /**
     * 型号key
     */
    public static final String MODEL = "model";
    public static final String TAG = "HaBaseData";
    /**
     * Insertion-ordered; putting an existing key replaces its value but keeps its position, which
     * also lets callers overwrite a seeded field.
     */
    public final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    /**
     * 构造方法
     */
    public HaBaseData() {
        // Needs ContextHolder to already hold a context, because the package name is read from it
        // directly.
        params.put(APP_PACKAGE, ContextHolder.getContext().getPackageName());
        params.put(APP_VERSION, VersionManger.getVersionName());
        params.put(SDK_VERSION, Version.getVersionName());
        params.put(SDK_TYPE, "android");
        params.put(SYSTEM_VERSION, Build.VERSION.RELEASE);
        params.put(MODEL, Build.MODEL);
        params.put(BRAND, Build.BRAND);
    }

    /**
     * 获取数据内容
     *
     * @return 上报数据内容
     */
    public LinkedHashMap<String, String> get() {
        // Returns the live map rather than a copy, so changes made through it alter the report.
        return this.params;
    }

    /**
     * 存放double型数据
     *
     * @param key   key值
     * @param value 值
     * @return this
     */
    public HaBaseData put(String key, double value) {
        if (key == null) {
            LogManager.v(TAG, "key = null : value = " + value);
            return this;
        }
        // Uses Java string conversion, so 3 as a double is stored as "3.0" and NaN as "NaN".
        params.put(key, value + "");
        return this;
    }

    /**
     * 存放float型数据
     *
     * @param key   key值
     * @param value 值
     * @return this
     */
    public HaBaseData put(String key, float value) {
        if (key == null) {
            LogManager.v(TAG, "key = null : value = " + value);
            return this;
        }
        params.put(key, value + "");
        return this;
    }

    /**
     * 存放long型数据
     *
     * @param key   key值
     * @param value 值
     * @return this
     */
    public HaBaseData put(String key, long value) {
        if (key == null) {
            LogManager.v(TAG, "key = null : value = " + value);
            return this;
        }
        params.put(key, value + "");
        return this;
    }

    /**
     * 存放String型数据
     *
     * @param key   key值
     * @param value 值
     * @return this
     */
    public HaBaseData put(String key, String value) {
        // A null value is dropped, so an existing entry for the key keeps its previous value.
        if (key == null || value == null) {
            LogManager.v(TAG, "key = " + key + " : value = " + value);
            return this;
        }
        params.put(key, value);
        return this;
    }

    /**
     * 存放一组数据
     *
     * @param data 上报数据内容
     * @return this
     */
    public HaBaseData put(LinkedHashMap<String, String> data) {
        if (data == null || data.isEmpty()) {
            LogManager.v(TAG, "data is null");
            return this;
        }
        // Entries with keys already present, including seeded ones such as model, are overwritten.
        params.putAll(data);
        return this;
    }

    /**
     * 如果值不等于defaultValue, 存入到params对象中
     *
     * @param key          key值
     * @param value        值
     * @param defaultValue 默认值
     * @return this
     */
    public HaBaseData putIfNotDefault(String key, long value, long defaultValue) {
        // Example: putIfNotDefault("k", -1, -1) adds nothing, while a value of 5 stores "5".
        if (value == defaultValue) {
            return this;
        }
        return put(key, value);
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        LinkedHashMap<String, String> keyValuePairs = get();
        // A JSONException stops the loop; the fields added before it are still serialized.
        try {
            for (Map.Entry<String, String> entry : keyValuePairs.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            LogManager.w(TAG, "catch JSONException", e);
        }
        return jsonObject.toString();
    }
}
