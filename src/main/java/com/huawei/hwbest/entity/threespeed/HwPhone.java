/*
 * Plain data holder that nests a Data object carrying a Phone's isSupportWifi6 string and a
 * Router's vendorName.
 */
package com.huawei.hwbest.entity.threespeed;

public class HwPhone {
    public Data data;

    public static class Router {
        public String vendorName;
    }

    public static class Phone {
        public String isSupportWifi6;
    }

    public static class Data {
        public Phone phone;
        public Router vendor;
    }
}
