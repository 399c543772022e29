/*
 * Stand-in for the old UMeng social share SDK (a share service, not served here). It reaches no
 * platform and no network: postShare writes the content it holds for the platform to the log and
 * tells the listeners onStart and then onComplete with status 200 (posted). openShare, the share
 * board, offers the configured platforms in the log only.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UMSocialService {

    private static final int STATUS_POSTED = 200;

    private final SocializeEntity entity;
    private String shareContent;
    private final List<UMediaObject> media = new ArrayList<>();

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    /** Keeps one media object per kind: a newer one of the same class replaces the older. */
    public void setShareMedia(UMediaObject object) {
        media.removeIf(m -> m.getClass() == object.getClass());
        media.add(object);
    }

    public void registerListener(SnsPostListener listener) {
        getConfig().registerListener(listener);
    }

    public void unregisterListener(SnsPostListener listener) {
        getConfig().unregisterListener(listener);
    }

    public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        List<SnsPostListener> told = new ArrayList<>(getConfig().getListeners());
        if (listener != null) {
            told.add(listener);
        }
        for (SnsPostListener l : told) {
            l.onStart();
        }
        for (UMediaObject m : media) {
            if (m.isFor(platform)) {
                Log.d("UMSocialService", "share to " + platform + ": " + m);
            }
        }
        for (SnsPostListener l : told) {
            l.onComplete(platform, STATUS_POSTED, entity);
        }
    }

    public void openShare(Activity activity, boolean forceLogin) {
        Log.d("UMSocialService", "share board (stand-in, no view): " + Arrays.toString(getConfig().getPlatforms())
                + " for " + shareContent);
    }
}
