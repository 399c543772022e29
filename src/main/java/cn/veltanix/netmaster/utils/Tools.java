package cn.veltanix.netmaster.utils;

import android.content.Context;
import android.widget.Toast;

import cn.veltanix.netmaster.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Speed sums and formats of the video test (speeds in kbit/s), and toasts.
 */
public class Tools {

    /**
     * Drops the samples at or below zeroLimit that stand next to another such sample, so that a
     * run of idle samples (the player no longer downloading) leaves the list while a single dip
     * stays: [5, 0, 6, 0, 0, 0] gives [5, 0, 6].
     */
    public static List<Float> dislodgeContinueZero(List<Float> speeds, float zeroLimit) {
        List<Float> kept = new ArrayList<>();
        for (int i = 0; i < speeds.size(); i++) {
            boolean zero = speeds.get(i) <= zeroLimit;
            boolean zeroBefore = i > 0 && speeds.get(i - 1) <= zeroLimit;
            boolean zeroAfter = i + 1 < speeds.size() && speeds.get(i + 1) <= zeroLimit;
            if (!zero || !(zeroBefore || zeroAfter)) {
                kept.add(speeds.get(i));
            }
        }
        return kept;
    }

    /**
     * The mean of the samples above zeroLimit among the first count of the list; 0 when there are
     * none.
     */
    public static float computeAverageSpeed(List<Float> speeds, Logger log, int count, float zeroLimit) {
        float sum = 0;
        int n = 0;
        for (int i = 0; i < Math.min(count, speeds.size()); i++) {
            if (speeds.get(i) > zeroLimit) {
                sum += speeds.get(i);
                n++;
            }
        }
        float avg = n == 0 ? 0 : sum / n;
        log.info("average speed of %d samples: %f", n, avg);
        return avg;
    }

    /**
     * Bits to megabits, two decimals.
     */
    public static double formatTraffic(long bits) {
        return Math.round(bits / 1024.0 / 1024.0 * 100) / 100.0;
    }

    /**
     * "512.00Kbps" below 1024 kbit/s, else "1.50Mbps".
     */
    public static String formatDownloadSpeed(float kbps) {
        if (kbps < 1024) {
            return Const.NUMBER_FORMAT_KEEP_TWO.format(kbps) + "Kbps";
        }
        return formatKbToMb(kbps);
    }

    public static String formatKbToMb(double kbps) {
        return Const.NUMBER_FORMAT_KEEP_TWO.format(kbps / 1024) + "Mbps";
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
