/*
 * Stand-in for the old UMeng social share SDK (a share service, not served here): the listener
 * types.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public final class SocializeListeners {

    private SocializeListeners() {
    }

    /** Told when a post starts and when it ends; status 200 is success, 40000 a cancel. */
    public interface SnsPostListener {

        void onStart();

        void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity);
    }
}
