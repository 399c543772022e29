/*
 * Stand-in for the old UMeng social share SDK (a share service, not served here): the screen
 * WeChat returns its results to. The stand-in never hands anything to WeChat, so there is no
 * result to take: the screen closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
