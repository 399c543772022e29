/*
 * Collects device hardware facts for reporting: screen size class as phone or tablet, RAM and
 * storage totals and usage, data roaming state, and whether the device looks 5G-capable. Byte
 * counts from ActivityManager.MemoryInfo and StatFs are divided by 1024^3 and passed through
 * formatNumber, so most getters return a plain decimal string rather than a number, while
 * getAvailableRomSize returns the platform's unit-labelled file-size text. The 5G check combines a
 * system property, the build brand and hardware, and CPU information matched by CpuInfoChecker.
 */
package com.huawei.hms.petalspeed.mobileinfo.api;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.huawei.hms.petalspeed.mobileinfo.SafeContextCompatProxy;
import com.huawei.hms.petalspeed.mobileinfo.CpuInfoChecker;
import com.huawei.hms.petalspeed.mobileinfo.DeviceInfoCollector;
import com.huawei.hms.petalspeed.mobileinfo.statusinfo.SIMCard;
import com.huawei.hms.petalspeed.mobileinfo.utils.SystemTool;
import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;
import com.huawei.hms.petalspeed.speedtest.common.utils.StringUtil;

import java.math.BigDecimal;

public class DeviceManagerCompat {

    public static final String TAG = "DeviceManagerCompat";

    public static final int LEVEL_4 = 4;

    public static final int LEVEL_5 = 5;

    public static final int LEVEL_6 = 6;

    /**
     * Divisor applied three times in getTotalRomSize to turn bytes into units of 1024^3.
     */
    public static final double BYTES_PER_KB = 1024.0;

    /**
     * getDeviceType returns one of these two values.
     */
    public static final int DEVICE_TYPE_PHONE = 1;

    public static final int DEVICE_TYPE_TABLET = 2;

    public static final int LEVEL_3 = 3;

    /**
     * Used for system services, screen configuration, file-size formatting and the CPU check;
     * getDataRoamingSwitch uses its own context argument instead.
     */
    public final Context context;

    public DeviceManagerCompat(Context context) {
        this.context = context;
    }

    /**
     * @param context application context
     * @return whether the screen size class is large or above
     */
    private boolean isLargeScreen(Context context) {
        // A size class of LARGE or above counts. A LARGE screen gives true, so getDeviceType
        // reports a tablet.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * @param value number to deal with
     * @return String number rounded half up to two decimal places
     */
    public static String formatNumber(double value) {
        // new BigDecimal(double) keeps the exact binary value, and converting back to double drops
        // trailing zeros, so 7.456 gives "7.46", 3.1 gives "3.1" and 0 gives "0.0".
        BigDecimal bigDecimal = new BigDecimal(value);
        return String.valueOf(bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
    }

    /**
     * get available Rom size
     *
     * @return String romSize
     */
    public String getAvailableRomSize() {
        // Reads the external storage volume, whereas getTotalRomSize reads the data directory, and
        // returns formatted text with a unit rather than a bare GiB number.
        String path = Environment.getExternalStorageDirectory().getPath();
        StatFs statFs = new StatFs(path);
        long availableBlocks = statFs.getAvailableBlocksLong();
        long blockSize = statFs.getBlockSizeLong();
        long availableSize = availableBlocks * blockSize;

        return Formatter.formatFileSize(context, availableSize);
    }

    /**
     * whether data roaming enable
     *
     * @return {@code true} if data roaming is enabled,
     *         otherwise {@code false}
     */
    public boolean getDataRoamingSwitch(Context context, SIMCard simCard) {
        // Delegates to the DeviceInfoCollector singleton with the given context and SIM rather
        // than this instance's context.
        return DeviceInfoCollector.getInstance().isDataRoaming(context, simCard);
    }

    /**
     * get device type
     */
    public int getDeviceType() {
        int type;
        if (isLargeScreen(context)) {
            type = DEVICE_TYPE_TABLET;
        } else {
            type = DEVICE_TYPE_PHONE;

        }

        return type;
    }

    /**
     * get total RAM Size
     *
     * @return ram size
     */
    public String getTotalRam() {
        // Stays 0 when the service is missing or getMemoryInfo throws, so failures come back as
        // "0.0" rather than as an exception.
        double totalMem = 0;
        ActivityManager systemService = (ActivityManager) SafeContextCompatProxy
                .getSystemService(context, Context.ACTIVITY_SERVICE);
        if (systemService != null) {
            try {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                systemService.getMemoryInfo(memoryInfo);
                // Bytes divided by 1024^3; for example 8589934592 bytes gives 8.0, returned as
                // "8.0".
                totalMem = (double) memoryInfo.totalMem / (1024 * 1024 * 1024);
            } catch (Exception e) {
                LogManager.i(TAG, "getIpAddress failed:" + e.getMessage());
            }
        }
        return formatNumber(totalMem);
    }

    /**
     * get total Rom size
     *
     * @return Rom size
     */
    public String getTotalRomSize() {
        // blockSize times blockCount gives the data directory filesystem's capacity in bytes.
        String path = Environment.getDataDirectory().getPath();
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSizeLong();
        long blockCount = statFs.getBlockCountLong();
        long totalMemory = blockSize * blockCount;
        // Dividing three times by 1024.0 yields the size as a double, so 68719476736 bytes gives
        // 64.0.
        double totalG = totalMemory / BYTES_PER_KB / BYTES_PER_KB / BYTES_PER_KB;

        return formatNumber(totalG);
    }

    /**
     * get used total RAM Size
     *
     * @return ram size
     */
    public String getUsedRam() {
        double totalMem = 0;
        ActivityManager systemService = (ActivityManager) SafeContextCompatProxy
                .getSystemService(context, Context.ACTIVITY_SERVICE);
        if (systemService != null) {
            try {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                systemService.getMemoryInfo(memoryInfo);

                double totalMemory = (double) memoryInfo.totalMem;
                double availableMemory = (double) memoryInfo.availMem;
                // Used memory is total minus what is currently available, so the result changes
                // between calls as the system frees or allocates memory.
                double usedMemory = totalMemory - availableMemory;
                totalMem = usedMemory / (1024 * 1024 * 1024);
            } catch (Exception e) {
                LogManager.i(TAG, "getIpAddress failed:" + e.getMessage());
            }
        }

        return formatNumber(totalMem);
    }

    /**
     * get used combined Rom size
     *
     * @return used Rom size
     */
    public String getUsedRomSize() {
        String path = Environment.getExternalStorageDirectory().getPath();
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSizeLong();
        long blockCount = statFs.getBlockCountLong();
        long totalMemory = blockSize * blockCount;
        long availableBlocks = statFs.getAvailableBlocksLong();

        // 1073741824.0 equals 1024^3, the same divisor as getTotalRam; used space is capacity
        // minus the blocks StatFs reports as available on the external storage volume.
        double usedMemory = (totalMemory - (availableBlocks * blockSize)) / 1073741824.0;
        return formatNumber(usedMemory);
    }

    /**
     * get support 5g or nsa 5g or not
     *
     * @return support 5g or nsa 5g
     */
    public boolean isDeviceSupport5G() {
        String brand = Build.BRAND;
        String default_network = SystemTool.getSystemProp("ro.telephony.default_network");
        // The property is parsed only when it is all digits; the Integer.MIN_VALUE fallback in
        // stringToInteger keeps a failed parse from passing the check below.
        if (default_network != null && default_network.matches("\\d+")) {//解析ro.telephony.default_network属性的值
            int result = StringUtil.stringToInteger(default_network, Integer.MIN_VALUE);
            LogManager.d(TAG, "isDeviceSupport5G default_network: result: " + result);
            // A value above 22 returns true at once, before the brand check, so this shortcut
            // applies to every brand.
            if (result > 22) {
                return true;
            }
        }
        // A brand of huawei with hardware qcom, both compared case-insensitively, is reported as
        // not 5G-capable without reading CPU info; any other device falls through to the CPU
        // check.
        if ("huawei".equalsIgnoreCase(brand) && "qcom".equalsIgnoreCase(Build.HARDWARE)) {
            return false;
        } else {
            String cpuInfo = SystemTool.getCpuInfo();
            LogManager.d(TAG, "isDeviceSupport5G default_network: cpuInfo: " + cpuInfo);
            // CpuInfoChecker decides from the raw CPU info text; when it finds no match the method
            // returns false.
            if (CpuInfoChecker.getInstance().containCpuInfo(context, cpuInfo)) {
                return true;
            }
        }
        return false;
    }
}
