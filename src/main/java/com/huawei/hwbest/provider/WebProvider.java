/*
 * Each web test result passed to save becomes one JSON row in web_result, under the current test
 * id.
 */
package com.huawei.hwbest.provider;

import android.content.Context;

import com.huawei.hwbest.entity.webtest.WebTestResults;

/**
 * The web_result table of SpeedProProvider.
 */
public class WebProvider extends ResultProvider {
    public WebProvider(Context context) {
        super(context, "web_result");
    }

    public void save(WebTestResults result) {
        insertResult(result);
    }
}
