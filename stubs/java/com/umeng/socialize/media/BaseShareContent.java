/*
 * Stand-in for the old UMeng social share SDK (a share service, not served here): the content of a
 * post to one platform (title, text, link, image).
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class BaseShareContent implements UMediaObject {

    private final SHARE_MEDIA platform;
    private String title;
    private String shareContent;
    private String targetUrl;
    private UMImage shareImage;

    /** platform: the one this content goes to, null for a platform the stand-in does not post to. */
    protected BaseShareContent(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }

    @Override
    public boolean isFor(SHARE_MEDIA platform) {
        return platform == this.platform;
    }

    @Override
    public String toString() {
        return "title=" + title + ", text=" + shareContent + ", url=" + targetUrl + ", " + shareImage;
    }
}
