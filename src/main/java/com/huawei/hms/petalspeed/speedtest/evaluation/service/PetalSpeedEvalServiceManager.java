package com.huawei.hms.petalspeed.speedtest.evaluation.service;

import com.huawei.hms.petalspeed.speedtest.SpeedVerdict;
import com.huawei.hms.petalspeed.speedtest.common.log.LogManager;

/**
 * Evaluation service that may end a phase early from an AI model's verdict. The library bundles
 * no model, so the service stays uninitialized and every phase runs its configured length.
 */
public class PetalSpeedEvalServiceManager {
    public static final String TAG = "PetalSpeedEvalService";

    /**
     * Sample count of a phase without configuration, as LoadManager uses it.
     */
    public static final int DEFAULT_SAMPLE_COUNT = 200;

    private static final PetalSpeedEvalServiceManager INSTANCE = new PetalSpeedEvalServiceManager();

    public static PetalSpeedEvalServiceManager getInstance() {
        return INSTANCE;
    }

    public void initialize() {
        LogManager.i(TAG, "no evaluation model is bundled, evaluation stays off");
    }

    public boolean isInitialize() {
        return false;
    }

    public void finishEvaluation() {
        LogManager.d(TAG, "finishEvaluation");
    }

    /**
     * @param isDownload true for the download model
     * @return version of the model, empty without one
     */
    public String getVersion(boolean isDownload) {
        return "";
    }

    public int getSampleCount(boolean isDownload) {
        return DEFAULT_SAMPLE_COUNT;
    }

    /**
     * @param speed average speed in kbit/s
     * @param singleValue speed of the last sample in kbit/s
     * @param isDownload true for download
     * @return the verdict; without a model the phase goes on
     */
    public SpeedVerdict evaluate(float speed, float singleValue, boolean isDownload) {
        return SpeedVerdict.DEFAULT;
    }
}
