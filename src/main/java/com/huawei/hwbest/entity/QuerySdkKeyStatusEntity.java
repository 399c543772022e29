/*
 * Status of an SDK key: a boolean result flag and the test items as a single string.
 */
package com.huawei.hwbest.entity;

public class QuerySdkKeyStatusEntity {
    private boolean result;
    /**
     * Kept as one unparsed string; this class does not split it.
     */
    private String testItems;

    public boolean isResult() {
        return result;
    }

    public String getTestItems() {
        return testItems;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setTestItems(String testItems) {
        this.testItems = testItems;
    }
}
