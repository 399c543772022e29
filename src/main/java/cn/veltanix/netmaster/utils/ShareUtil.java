/*
 * Wraps a social-sharing SDK controller so the rest of the app can post text, a link and an image
 * to the WEIXIN, WEIXIN_CIRCLE and QQ targets, either directly or through the SDK's selection
 * panel. The constructor does the setup in a fixed order: it loads the toast strings, turns on SDK
 * logging, registers the platform handlers and attaches one post listener. The public shareContent
 * overloads either build one platform's content and post it, or build content for all three
 * platforms and open the panel. Results come back through the listener as toasts, and SSO activity
 * results must be passed in through onActivityResultCallback.
 */
package cn.veltanix.netmaster.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.Toast;

import cn.veltanix.netmaster.R;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareUtil {

    /**
     * App credentials passed to the WEIXIN and QQ handlers in init; the WEIXIN pair is used for
     * both the chat handler and the circle handler.
     */
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_APP_KEY = "YOUR_WX_APP_KEY";

    private static final String LOG_TAG = "ShareUtil";

    private Activity mContext;

    /**
     * One controller, fetched by its descriptor string; every content setter, post and listener
     * call in this class goes through it.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    private SocializeListeners.SnsPostListener mSnsPostListener;

    /**
     * Loaded in the constructor before the listener is registered, so the toasts in onComplete
     * always have their text.
     */
    private String succeedString = "";
    private String failedString = "";
    private String cancelString = "";

    public ShareUtil(Activity activity) {
        this.mContext = activity;
        succeedString = mContext.getResources().getString(R.string.share_succeed);
        failedString = this.mContext.getResources().getString(R.string.share_failed);
        cancelString = this.mContext.getResources().getString(R.string.share_cancel);
        openUmengLog(true);
        init();
        registerListener();
    }

    /**
     * Two separate WEIXIN handlers are added with the same credentials; setToCircle(true) makes
     * the second one serve WEIXIN_CIRCLE, and without it only chat sharing would be wired up.
     */
    private void init() {
        // 微信 appid appsecret
        UMWXHandler wxHandler = new UMWXHandler(mContext, WX_APP_ID, WX_APP_KEY);
        wxHandler.addToSocialSDK();
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(mContext, WX_APP_ID, WX_APP_KEY);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        // 添加 QQ 支持
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mContext, QQ_APP_ID, QQ_APP_KEY);
        qqSsoHandler.addToSocialSDK();
    }

    public void openUmengLog(boolean enable) {
        // Sets a static flag on the SDK's Log class, so it affects every controller in the
        // process, not just this instance.
        Log.LOG = enable;
    }

    public void shareContent(String shareText, String targetUrl, Bitmap bitmap,
                             SHARE_MEDIA platform) {
        shareToPlatform(shareText, null, targetUrl, bitmap, platform);
    }

    public void shareContent(String shareText, String shareTitle, String targetUrl,
                             SHARE_MEDIA platform) {
        shareToPlatform(shareText, shareTitle, targetUrl, null, platform);
    }

    public void shareContent(String shareText, String shareTitle, String targetUrl, Bitmap bitmap,
                             SHARE_MEDIA platform) {
        shareToPlatform(shareText, shareTitle, targetUrl, bitmap, platform);
    }

    public void shareContent(String shareText, String shareTitle, String targetUrl, Bitmap bitmap) {
        shareAllContent(shareText, shareTitle, targetUrl, bitmap);
    }

    /**
     * Sets content only for the three handled platforms; any other SHARE_MEDIA value still reaches
     * postShare, which posts whatever content the controller already holds. For example, QQ runs
     * addQQShareContent and then postShare(QQ).
     */
    private void shareToPlatform(String shareText, String shareTitle, String targetUrl,
                                 Bitmap bitmap, SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
                addWXShareContent(shareText, shareTitle, targetUrl, bitmap);
                break;

            case WEIXIN_CIRCLE:
                addWXCircleShareContent(shareText, shareTitle, targetUrl, bitmap);
                break;

            case QQ:
                addQQShareContent(shareText, shareTitle, targetUrl, bitmap);
                break;

            default:
                break;
        }
        postShare(platform);
    }

    private void postShare(SHARE_MEDIA platform) {
        // Posts straight to the given platform with a null per-call listener, so the outcome is
        // reported only through the listener attached in registerListener.
        mController.postShare(mContext, platform, null);
    }

    /**
     * Sets generic fallback content (title joined directly to the URL, plus the bitmap), limits
     * the panel to three platforms, and then sets platform-specific content for each. openShare is
     * last because the content has to be in place before the user can pick a target.
     */
    private void shareAllContent(String shareText, String shareTitle, String targetUrl, Bitmap bitmap) {
        mController.setShareContent(shareTitle + targetUrl);
        mController.setShareMedia(new UMImage(mContext, bitmap));
        // 设置支持分享的平台
        mController.getConfig()
                .setPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN);

        addWXShareContent(shareText, shareTitle, targetUrl, bitmap);
        addQQShareContent(shareText, shareTitle, targetUrl, bitmap);
        addWXCircleShareContent(shareText, shareTitle, targetUrl, bitmap);
        mController.openShare(mContext, false);
    }

    /**
     * shareText becomes the card title and shareTitle becomes the body text, but only when it is
     * non-empty. A null bitmap is replaced with the launcher icon on a white background.
     */
    private void addWXShareContent(String shareText, String shareTitle, String targetUrl, Bitmap bitmap) {
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setTitle(shareText);
        if (shareTitle != null && !shareTitle.equals("")) {
            weixinContent.setShareContent(shareTitle);
        }
        weixinContent.setTargetUrl(targetUrl);
        if (bitmap != null) {
            weixinContent.setShareImage(new UMImage(mContext, bitmap));
        } else {
            weixinContent.setShareImage(new UMImage(mContext, getDefaultBitmap(mContext)));
        }
        mController.setShareMedia(weixinContent);
    }

    /**
     * Follows the same mapping as the WEIXIN chat content but builds a CircleShareContent, which
     * the controller uses for WEIXIN_CIRCLE.
     */
    private void addWXCircleShareContent(String shareText, String shareTitle, String targetUrl,
                                         Bitmap bitmap) {
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(shareText);
        if (shareTitle != null && !shareTitle.equals("")) {
            circleMedia.setShareContent(shareTitle);
        }
        if (bitmap != null) {
            circleMedia.setShareImage(new UMImage(mContext, bitmap));
        } else {
            circleMedia.setShareImage(new UMImage(mContext, getDefaultBitmap(mContext)));
        }
        circleMedia.setTargetUrl(targetUrl);
        mController.setShareMedia(circleMedia);
    }

    /**
     * Builds a QZoneShareContent with the same title, body and image rules as the other builders.
     */
    private void addQQZoneShareContent(String shareText, String shareTitle, String targetUrl,
                                       Bitmap bitmap) {
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle(shareText);
        if (shareTitle != null && !shareTitle.equals("")) {
            qzone.setShareContent(shareTitle);
        }
        qzone.setTargetUrl(targetUrl);
        if (bitmap != null) {
            qzone.setShareImage(new UMImage(mContext, bitmap));
        } else {
            qzone.setShareImage(new UMImage(mContext, getDefaultBitmap(mContext)));
        }
        mController.setShareMedia(qzone);
    }

    /**
     * Follows the same title, body and image rules as the WEIXIN builders; the target URL is what
     * the shared item opens.
     */
    private void addQQShareContent(String shareText, String shareTitle, String targetUrl, Bitmap bitmap) {
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(shareText);
        if (shareTitle != null && !shareTitle.equals("")) {
            qqShareContent.setShareContent(shareTitle);
        }
        if (bitmap != null) {
            qqShareContent.setShareImage(new UMImage(mContext, bitmap));
        } else {
            qqShareContent.setShareImage(new UMImage(mContext, getDefaultBitmap(mContext)));
        }
        qqShareContent.setTargetUrl(targetUrl);
        mController.setShareMedia(qqShareContent);
    }

    /**
     * Folds the URL into the body text instead of relying only on the title. For example, title
     * "t" and URL "u" give the body "tu ". If the title is empty, no body is set and the URL goes
     * only through setTargetUrl.
     */
    private void addSinaShareContent(String shareText, String shareTitle, String targetUrl,
                                     Bitmap bitmap) {
        SinaShareContent sinaContent = new SinaShareContent();
        if (shareTitle != null && !shareTitle.equals("")) {
            if (targetUrl != null) {
                shareTitle += targetUrl;
                shareTitle += " ";
            }
            sinaContent.setShareContent(shareTitle);
        }
        sinaContent.setTargetUrl(targetUrl);
        if (bitmap != null) {
            sinaContent.setShareImage(new UMImage(mContext, bitmap));
        } else {
            sinaContent.setShareImage(new UMImage(mContext, getDefaultBitmap(mContext)));
        }
        mController.setShareMedia(sinaContent);
    }

    /**
     * Passes an activity result to the SSO handler the SDK config has for requestCode; when no
     * handler matches, the result is ignored.
     */
    public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Removes the post listener and then clears the config listeners; after this call, share
     * results no longer produce toasts.
     */
    public void unRegisterListener() {
        if (mSnsPostListener != null) {
            mController.unregisterListener(mSnsPostListener);
        }
        mController.getConfig().cleanListeners();
    }

    /**
     * Clears the config listeners first so repeated registration does not stack callbacks. The
     * listener object is created only once and reused.
     */
    private void registerListener() {
        mController.getConfig().cleanListeners();
        if (mSnsPostListener == null) {
            mSnsPostListener = new SocializeListeners.SnsPostListener() {

                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                    // 200 shows the success text and 40000 shows the cancel text; every other code
                    // is treated as a failure.
                    if (eCode == 200) {
                        Toast.makeText(mContext, succeedString, Toast.LENGTH_SHORT).show();
                    } else if (eCode == 40000) {
                        Toast.makeText(mContext, cancelString, Toast.LENGTH_SHORT).show();
                    } else {
                        String eString = "";
                        // Only -101 (no_authorization) and 40002 (low_qq_version) get a detail
                        // string; any other code leaves it empty, so the toast reads as the
                        // failure text followed by ":".
                        switch (eCode) {
                            case -101:// 没有授权
                                eString += mContext.getResources().getString(R.string.no_authorization);
                                break;

                            case 40002:
                                eString += mContext.getResources().getString(R.string.low_qq_version);
                                break;
                            default:
                                break;
                        }
                        Toast.makeText(mContext, failedString + ":" + eString,
                                Toast.LENGTH_LONG).show();
                        // The log line also includes the numeric code, which the toast does not
                        // show.
                        ALog.e(LOG_TAG, failedString + "[" + eCode + "] " + eString);
                    }
                }
            };
        }
        mController.registerListener(mSnsPostListener);
    }

    /**
     * 得到白色背景的默认图标
     */
    private Bitmap getDefaultBitmap(Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        // The copy has the icon's size; it is first filled with white and the icon is then drawn
        // over it, so transparent areas come out white. For example, a 48×48 icon fills an array
        // of 2304 pixels.
        Bitmap bmp2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int index = i * width + j;
                int color = pixels[index];
                pixels[index] = Color.WHITE;
            }
        }
        bmp2.setPixels(pixels, 0, width, 0, 0, width, height);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bmp2);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.save();
        canvas.restore();
        // The decoded source is recycled once it has been drawn; only the white-backed copy is
        // returned to the caller.
        bitmap.recycle();
        return bmp2;
    }
}
