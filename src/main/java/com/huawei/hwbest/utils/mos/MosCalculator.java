package com.huawei.hwbest.utils.mos;

import android.content.Context;

import com.huawei.hwbest.entity.speedtest.SpeedTestResults;
import com.huawei.hwbest.entity.webtest.WebTestResult;

import cn.veltanix.netmaster.utils.vmos.ComputeKqiMos;

/**
 * MOS scores (0 to 5) of the engine's results.
 */
public class MosCalculator {
    private MosCalculator() {
    }

    /**
     * The web MOS of the app's formula (ComputeKqiMos.computeWebMos) from the response, first
     * screen and loading times; the three partial scores are set on the result too.
     */
    public static float calculate(Context context, WebTestResult result) {
        cn.veltanix.netmaster.entity.webtest.WebTestResult kqi =
                new cn.veltanix.netmaster.entity.webtest.WebTestResult();
        kqi.setResponseTime(result.getResponseTime());
        kqi.setFirstScreen(result.getFirstScreen());
        kqi.setLoadingTime(result.getLoadingTime());
        float mos = ComputeKqiMos.computeWebMos(kqi);
        result.setResMos(kqi.getResMos());
        result.setFirstMos(kqi.getFirstMos());
        result.setLoadMos(kqi.getLoadMos());
        return mos;
    }

    /**
     * The speed MOS: 5 when the average download reaches the subscribed bandwidth (both in Mbit/s),
     * in proportion below it. Nothing is set without a bandwidth or an average.
     */
    public static float calculate(Context context, SpeedTestResults results, float bandwidth) {
        if (bandwidth <= 0 || results.getDownAverage() == null) {
            return -1;
        }
        float ratio = Math.min(1f, results.getDownAverage().getSpeed() / bandwidth);
        float mos = Math.round(ratio * 500) / 100f;
        results.setMos(mos);
        return mos;
    }
}
