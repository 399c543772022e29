/*
 * Stand-in for the old UMeng social share SDK (a share service, not served here): the content of a
 * QQ post.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QQShareContent extends BaseShareContent {

    public QQShareContent() {
        super(SHARE_MEDIA.QQ);
    }
}
