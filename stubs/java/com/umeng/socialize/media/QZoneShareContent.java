/*
 * Stand-in for the old UMeng social share SDK (a share service, not served here): the content of a
 * QZone post (not posted by the stand-in).
 */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {

    public QZoneShareContent() {
        super(null);
    }
}
