/*
 * Stand-in for the old UMeng social share SDK (a share service, not served here): the WeChat
 * handler, made with the app's WeChat id and key; setToCircle(true) makes it the Moments one.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    private static final int REQUEST_CODE = 0x5758;

    private boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(REQUEST_CODE);
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }
}
