/*
 * Stand-in for the old UMeng social share SDK (a share service, not served here): the content of a
 * Weibo post (not posted by the stand-in).
 */
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {

    public SinaShareContent() {
        super(null);
    }
}
