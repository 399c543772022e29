/*
 * Stand-in for the old UMeng social share SDK (a share service, not served here): an image to
 * share, kept as the bitmap given.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMImage implements UMediaObject {

    private final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public boolean isFor(SHARE_MEDIA platform) {
        return true;
    }

    @Override
    public String toString() {
        return bitmap == null ? "image (none)" : "image " + bitmap.getWidth() + "x" + bitmap.getHeight();
    }
}
