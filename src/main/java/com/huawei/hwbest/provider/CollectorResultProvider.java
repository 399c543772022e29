package com.huawei.hwbest.provider;

import android.content.Context;

import com.huawei.hwbest.entity.CollectorResults;

/**
 * The collector_result table of SpeedProProvider.
 */
public class CollectorResultProvider extends ResultProvider {
    public CollectorResultProvider(Context context) {
        super(context, "collector_result");
    }

    public void save(CollectorResults result) {
        insertResult(result);
    }

    public void insert(CollectorResults result) {
        save(result);
    }

    /**
     * True when the collector results of this test are stored already.
     */
    public boolean exists(long testId) {
        return hasTest(testId);
    }
}
