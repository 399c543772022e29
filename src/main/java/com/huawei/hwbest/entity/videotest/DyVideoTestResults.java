/*
 * Groups the per-video VideoTestResults of one run with two summary figures, the minimum MOS and
 * the success ratio. Neither summary is computed from the list here, so whoever fills results must
 * also set both; results starts as an empty list and getResults returns it live.
 */
package com.huawei.hwbest.entity.videotest;

import java.util.ArrayList;
import java.util.List;

public class DyVideoTestResults {
    private float minimumMos;

    private List<VideoTestResults> results = new ArrayList<>();

    private float successRatio;

    public float getMinimumMos() {
        return minimumMos;
    }

    public List<VideoTestResults> getResults() {
        return results;
    }

    public float getSuccessRatio() {
        return successRatio;
    }

    public void setMinimumMos(float minimumMos) {
        this.minimumMos = minimumMos;
    }

    public void setResults(List<VideoTestResults> results) {
        this.results = results;
    }

    public void setSuccessRatio(float successRatio) {
        this.successRatio = successRatio;
    }
}
