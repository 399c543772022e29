package cn.veltanix.netmaster.setting;

public class SettingUtils {
    /**
     * Lookups match on this string, so changing it detaches anything kept under the old key.
     */
    public static final String SPEEDPRO_VIDEO_DURATION = "speedpro_video_duration";
}
