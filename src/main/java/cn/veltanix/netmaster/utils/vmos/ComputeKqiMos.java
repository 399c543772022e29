package cn.veltanix.netmaster.utils.vmos;

import cn.veltanix.netmaster.entity.webtest.WebTestResult;

import java.math.BigDecimal;
import java.util.Locale;

public class ComputeKqiMos {

    /**
     * VMOS计算公式
     * 根据无线指标计算MOS
     * <p>
     * VMOS =VSR_WEIGHT*VSRMOS+ VSN_WEIGHT * VSNMOS +
     * (1 - VSR_WEIGHT - VSN_WEIGHT) * VSDMOS
     */
    public static double computeOttMos(float lossRate, int delay, int jitter) {
        float[] kqi_mos = changeOttKqiMos(lossRate, delay, jitter);
        // Indices are [0] delay, [1] jitter, [2] loss; the int jitter widens to float here.
        return Double.valueOf(String.format(Locale.ROOT, "%.2f", ComputeKqiMos.mul(KqiWeight.VSR_WEIGHT, kqi_mos[2]) +
                ComputeKqiMos.mul(KqiWeight.VSN_WEIGHT, kqi_mos[1]) + mul(KqiWeight.FSDT_WEIGHT, kqi_mos[0])));
    }

    /**
     * WMOS計算公式
     * <p>
     * WMOS = PRT_WEIGHT * PRTMOS+FLT_WEIGHT* FLTMOS
     * + FBT_WEIGHT * FBTMOS
     */
    public static float computeWebMos(WebTestResult bean) {
        // Fills the bean's three MOS fields, which the getters below read, so it must run first.
        changeWebKqiMos(bean);
        // Weights 0.3 + 0.2 + 0.5 = 1, so the score stays in 0..5.
        return Float.valueOf(String.format(Locale.ROOT, "%.2f", ComputeKqiMos.mul(KqiWeight.PRT_WEIGHT, bean.getResMos()) +
                mul(KqiWeight.FLT_WEIGHT, bean.getLoadMos()) + mul(KqiWeight.FBT_WEIGHT, bean.getFirstMos())));
    }

    /**
     * Times are in milliseconds (100 is the 0.1 s bound). Zero or negative times score 0, not 5.
     */
    private static void changeWebKqiMos(WebTestResult kqiModel) {
        //PRTMOS = 5.0, if  E2EDelay∈ (0, 0.1s)
        //PRTMOS = A / (E2EDelay + C) - 1, if E2EDelay ∈ [0.1s, 15.0s]
        //PRTMOS = 0, if  E2EDelay > 15.0s
        //PRTMOS = 0, if  E2EDelay 不处于上述范围内
        if (kqiModel.getResponseTime() > 0 && kqiModel.getResponseTime() < 100) {
            kqiModel.setResMos(5);
        } else if (kqiModel.getResponseTime() >= 100 && kqiModel.getResponseTime() <= 15000) {
            // Falls from about 4.81 at 100 ms to exactly 0 at 15000 ms; e.g. 900 ms gives
            // 18000/3900 - 1 ≈ 3.62.
            kqiModel.setResMos(18000f / (kqiModel.getResponseTime() + 3000f) - 1f);
        } else if (kqiModel.getResponseTime() > 15000) {
            kqiModel.setResMos(0);
        } else {
            kqiModel.setResMos(0);
        }

        //FBTMOS = 5.0, if  E2EDelay∈ (0, 0.1s)
        //FBTMOS = B/(E2EDelay+ A) - 1, if  E2EDelay∈ [0.1s, 30.0s]
        //FBTMOS = 0, if  E2EDelay > 30.0s
        //FBTMOS = 0,  if E2EDelay 不处于上述范围内
        if (kqiModel.getFirstScreen() > 0 && kqiModel.getFirstScreen() < 100) {
            kqiModel.setFirstMos(5);
        } else if (kqiModel.getFirstScreen() >= 100 && kqiModel.getFirstScreen() <= 30000) {
            // Reaches 0 at 30000 ms: 36000/36000 - 1.
            kqiModel.setFirstMos(36000f / (kqiModel.getFirstScreen() + 6000f) - 1f);
        } else if (kqiModel.getFirstScreen() > 30000) {
            kqiModel.setFirstMos(0);
        } else {
            kqiModel.setFirstMos(0);
        }

        //FLTMOS = 5.0, if  E2EDelay∈ (0, 0.1s)
        //FLTMOS = B/(E2EDelay+ A) - 1, if  E2EDelay∈ [0.1s, 100.0s]
        //FLTMOS = 0, if  E2EDelay > 100.0s
        //FLTMOS = 0,  if E2EDelay 不处于上述范围内
        if (kqiModel.getLoadingTime() > 0 && kqiModel.getLoadingTime() < 100) {
            kqiModel.setLoadMos(5);
        } else if (kqiModel.getLoadingTime() >= 100 && kqiModel.getLoadingTime() <= 100000) {
            // Reaches 0 at 100000 ms: 120000/120000 - 1.
            kqiModel.setLoadMos(120000f / (kqiModel.getLoadingTime() + 20000f) - 1f);
        } else if (kqiModel.getLoadingTime() > 100000) {
            kqiModel.setLoadMos(0);
        } else {
            kqiModel.setLoadMos(0);
        }
    }

    /**
     * @param deviation 平均丢包率
     * @param avg       平均延时
     * @param mdev      平均抖动
     * @return [延时MOS, 抖动MOS, 丢包率MOS]
     */
    private static float[] changeOttKqiMos(float deviation, int avg, float mdev) {
        float[] kqiMos = new float[3];

        if (avg > 0 && avg < 100) {
            kqiMos[0] = 5f;
        } else if (avg >= 100 && avg <= 25000) {
            // Float division; 100 ms gives about 4.88, 25000 ms gives 0.
            kqiMos[0] = (((float) 30000) / (avg + 5000)) - 1;
        } else if (avg > 25000) {
            kqiMos[0] = 0;
        } else {
            kqiMos[0] = 0;
        }

        if (mdev >= 0 && mdev < 25) {
            // Jitter 0 gives 5 and 25 gives 0, so the curve meets the cutoff without a jump.
            kqiMos[1] = (((float) 30) / (mdev + 5)) - 1;
        } else if (mdev >= 25) {
            kqiMos[1] = 0;
        } else {
            kqiMos[1] = 0;
        }

        if (deviation >= 0 && deviation < 0.1) {
            // Loss is a fraction: 0 gives 5, 0.1 (10%) gives 12/12 - 1 = 0.
            kqiMos[2] = (((float) 12) / ((deviation * 100) + 2)) -
                    1;
        } else if (deviation >= 0.1) {
            kqiMos[2] = 0f;
        } else {
            kqiMos[2] = 0;
        }

        return kqiMos;
    }

    /**
     * 提供相对精确的float乘法
     */
    public static float mul(float v1, float v2) {
        // Float.toString yields the short decimal form, so 0.3f multiplies as 0.3 rather than its
        // binary expansion.
        BigDecimal b1 = new BigDecimal(Float.toString(v1));
        BigDecimal b2 = new BigDecimal(Float.toString(v2));
        return b1.multiply(b2).floatValue();
    }
}
