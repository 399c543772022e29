package cn.veltanix.netmaster.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * Inherits all behavior from the Umeng WeChat callback activity.
 */
public class WXEntryActivity extends WXCallbackActivity {
}
