/*
 * Decides from a free-form CPU description whether the chipset carries a 5G modem. It lower-cases
 * the text and searches it for each marker in CPU_5G_MARKERS, answering false for null.
 */
package com.huawei.hms.petalspeed.mobileinfo;

import android.content.Context;

import java.util.Locale;

/**
 * Recognises chipsets with a 5G modem from the CPU description.
 */
public class CpuInfoChecker {
    /**
     * Lower-case markers of chipsets with a 5G modem.
     */
    public static final String[] CPU_5G_MARKERS = {
        "kirin990", "kirin 990", "kirin9000", "kirin 9000", "sm8250", "sm8350", "sm8450", "sm8550", "sm7250",
        "mt6873", "mt6875", "mt6885", "mt6889", "mt6891", "mt6893", "exynos 980", "exynos 990"
    };

    private static final CpuInfoChecker INSTANCE = new CpuInfoChecker();

    public static CpuInfoChecker getInstance() {
        return INSTANCE;
    }

    public boolean containCpuInfo(Context context, String cpuInfo) {
        if (cpuInfo == null) {
            return false;
        }
        // Locale.ROOT keeps lower-casing independent of the device language, so markers match text
        // of any case.
        String lower = cpuInfo.toLowerCase(Locale.ROOT);
        for (String marker : CPU_5G_MARKERS) {
            // This is a substring test: "Qualcomm SM8250" lowers to "qualcomm sm8250", which
            // contains "sm8250", so the answer is true.
            if (lower.contains(marker)) {
                return true;
            }
        }
        return false;
    }
}
