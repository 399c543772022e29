package com.huawei.hwbest.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.net.URI;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Toasts and the engine's display formats. Speeds are in kbit/s.
 */
public class ToastUtil {
    private static final Pattern IPV4 =
            Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    /**
     * Shows a short toast, from any thread.
     */
    public static void show(Context context, String msg) {
        if (context == null) {
            return;
        }
        HANDLER.post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    /**
     * 1500 kbit/s gives "1.46Mbps", 800 gives "800.00Kbps".
     */
    public static String formatSpeed(double kbps) {
        if (kbps >= 1024) {
            return String.format(Locale.US, "%.2fMbps", kbps / 1024);
        }
        return String.format(Locale.US, "%.2fKbps", kbps);
    }

    /**
     * The live speed while a video buffers, in the same form as formatSpeed.
     */
    public static String formatCurrentSpeed(double kbps) {
        return formatSpeed(kbps);
    }

    public static boolean isValidIp(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    /**
     * The host of a server address: "http://10.0.0.2:8080/speed" gives "10.0.0.2"; a bare host is
     * returned as it is.
     */
    public static String toIp(String address) {
        if (address != null && address.contains("://")) {
            String host = URI.create(address.trim()).getHost();
            return host == null ? address : host;
        }
        return address;
    }

    /**
     * Bytes as megabytes.
     */
    public static double toTraffic(long bytes) {
        return bytes / 1024.0 / 1024.0;
    }
}
