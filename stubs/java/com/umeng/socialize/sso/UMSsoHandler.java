/*
 * Stand-in for the old UMeng social share SDK (a share service, not served here): a platform
 * handler. addToSocialSDK adds it to the shared configuration under its request code. The stand-in
 * starts no platform app for a sign-in, so no sign-in result comes back to it.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.utils.Log;

public abstract class UMSsoHandler {

    private final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Log.d("UMSsoHandler", getClass().getSimpleName() + " result " + resultCode + " (stand-in: no sign-in)");
    }
}
