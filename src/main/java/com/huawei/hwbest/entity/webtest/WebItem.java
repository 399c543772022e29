package com.huawei.hwbest.entity.webtest;

/**
 * One page of the web test, as the server's web list and the bundled list give it.
 */
public class WebItem {
    private String name;

    private String url;

    private boolean checked;

    private boolean delable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isDelable() {
        return delable;
    }
}
