package cn.veltanix.netmaster.utils.vmos;

/**
 * KQI权重
 */
public class KqiWeight {
    /**
     * VSN权重
     */
    public static final float VSN_WEIGHT = 0.25f;

    /**
     * VSR权重
     */
    public static final float VSR_WEIGHT = 0.25f;

    /**
     * PRT权重
     */
    public static final float PRT_WEIGHT = 0.30f;

    /**
     * FLT权重
     */
    public static final float FLT_WEIGHT = 0.20f;

    /**
     * FBT权重
     */
    public static final float FBT_WEIGHT = 0.50f;

    /**
     * VSD权重
     */
    public static final float FSDT_WEIGHT = 0.50f;

}
