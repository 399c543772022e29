/*
 * Device and input helpers that read phone identifiers and convert units. The telephony readers
 * and getUID answer "" or a stored id rather than throwing or giving null. isFastDoubleClick keeps
 * one click time shared by every caller in the process. getUID reads the system's Android id first
 * and falls back to a random UUID that is kept in the app's private preferences.
 */
package cn.veltanix.netmaster.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class CommonUtils {
    /**
     * Taps closer together than this, in milliseconds, count as one.
     */
    private static final long FAST_CLICK_INTERVAL = 800;
    /**
     * Starts at 0, so the first call compares against the epoch and always returns false.
     */
    private static long lastClickTime;

    public static boolean isStringEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static String null2empty(String str) {
        return str == null ? "" : str;
    }

    /**
     * True when the previous call came less than FAST_CLICK_INTERVAL ago.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // Each call moves the mark, even a call judged fast. With taps at 1000, 1500 and 2200 ms,
        // the second and third both return true, since each gap is under 800.
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    /**
     * True for a non-empty string of ASCII digits.
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }

    public static int dp2px(int dp, Context context) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static String getIMEI(Context context) {
        try {
            return null2empty(telephony(context).getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getIMSI(Context context) {
        try {
            return null2empty(telephony(context).getSubscriberId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getICCID(Context context) {
        try {
            return null2empty(telephony(context).getSimSerialNumber());
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The phone's Android id; where the system gives none, an id made once and kept in the app's
     * preferences.
     */
    public static String getUID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences preferences = context.getSharedPreferences("SP_AppInfo", Context.MODE_PRIVATE);
        id = preferences.getString("device_id", "");
        // The empty default means a missing key and a stored "" both lead to a new id.
        if (id.isEmpty()) {
            id = getUUID();
            // apply writes asynchronously, but later reads in this process already see the new
            // value, so repeated calls return the same id.
            preferences.edit().putString("device_id", id).apply();
        }
        return id;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
