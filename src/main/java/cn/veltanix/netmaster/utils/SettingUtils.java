package cn.veltanix.netmaster.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in one preferences file that initSharedPref opens.
 */
public class SettingUtils {
    /**
     * Lookups match on this string, so changing it detaches anything kept under the old key.
     */
    public static final String SPEEDPRO_VIDEO_DURATION = "speedpro_video_duration";

    private static final String KEY_WAIT_TIME = "wait_time";
    /**
     * Seconds the family test waits for the other phones to join.
     */
    private static final int DEFAULT_WAIT_TIME = 60;

    private static final SettingUtils INSTANCE = new SettingUtils();

    private SharedPreferences sharedPref;

    public static SettingUtils getInstance() {
        return INSTANCE;
    }

    public void initSharedPref(Context context) {
        sharedPref = context.getSharedPreferences("SP_Setting", Context.MODE_PRIVATE);
    }

    public int getWaitTime() {
        return sharedPref.getInt(KEY_WAIT_TIME, DEFAULT_WAIT_TIME);
    }
}
