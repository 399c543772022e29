/*
 * Stand-in for the old UMeng social share SDK (a share service, not served here): the QQ handler,
 * made with the app's QQ id and key.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

    private static final int REQUEST_CODE = 0x5151;

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(REQUEST_CODE);
    }
}
