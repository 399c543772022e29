package cn.veltanix.netmaster.utils;

public class PhoneInfoUtils {

    /**
     * This phone's id, the same on every call; the backend tells clients apart by it.
     */
    public static String getDeviceId() {
        return CommonUtils.getUID(ContextUtils.getApplicationContext());
    }
}
