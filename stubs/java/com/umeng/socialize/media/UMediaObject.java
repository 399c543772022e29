/*
 * Stand-in for the old UMeng social share SDK (a share service, not served here): what a share
 * service can hold as media (an image or a platform's share content).
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMediaObject {

    /** Whether this media goes with a post to the platform. */
    boolean isFor(SHARE_MEDIA platform);
}
