/*
 * Holds four header values as text: app type, device identifier, login method and user name. Each
 * has a plain getter and setter, and nothing here checks, defaults or combines them.
 */
package com.huawei.hwbest.entity.result;

public class HeaderInfo {
    
    private String appType;
    private String imei;
    private String loginMethod;
    private String userName;
    
    public String getAppType() {
        return appType;
    }

    public String getImei() {
        return imei;
    }

    public String getLoginMethod() {
        return loginMethod;
    }

    public String getUserName() {
        return userName;
    }
    
    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
