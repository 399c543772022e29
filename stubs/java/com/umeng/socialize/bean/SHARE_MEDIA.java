/*
 * Stand-in for the old UMeng social share SDK (a share service, not served here): the platforms
 * the app shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ
}
