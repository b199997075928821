/*
 * Shares images and webpages to QQ through the Tencent SDK. It turns the ShareParams type into a
 * Bundle of QQShare keys and passes it to shareToQQ with one listener that toasts cancel, success
 * or failure. Bitmaps are first written to the cache directory so that the SDK gets a local file
 * path. The result arrives through the host Activity, which must forward onActivityResult to this
 * object, or to the static overload with its own listener, before any toast appears. Plain text is
 * not sent; shareText only shows a toast.
 */
package com.dy.sso.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.dy.sso.util.ThirdPartyConstants;
import com.dy.ssosdk.R;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class TencentShare extends SharePlatform {

    private Context mContext;
    /**
     * Tencent client built from the QQ app key in the constructor; doShareToQQ sends every share
     * through it.
     */
    public Tencent mTencent;

    public TencentShare(Context context) {
        mContext = context;
        mTencent = Tencent.createInstance(
                ThirdPartyConstants.getKuxiaoAppKeyForQq(), context);
    }

    /**
     * The same listener serves shareToQQ and both result calls in onActivityResult, so the same
     * toasts appear whichever path delivers the result.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            Toast.makeText(mContext, R.string.share_cancel, Toast.LENGTH_LONG)
                    .show();
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(mContext, R.string.share_success, Toast.LENGTH_LONG)
                    .show();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(mContext, R.string.share_fail, Toast.LENGTH_LONG)
                    .show();
        }
    };

    @Override
    protected void share(ShareParams params) {
        // 1 文字，2 图片，3 网页
        switch (params.getShareType()) {
        case 1:
            shareText(params.getText());
            break;
        case 2:
            shareImage(params.getText(), params.getBitmap());
            break;
        case 3:
            shareWebpage(params.getText(), params.getTitle(),
                    params.getDescription(), params.getBitmap(), params.getUrl());
            break;
        // Share types other than 1, 2 and 3 do nothing and show no toast.
        default:
            break;
        }
    }

    /**
     * 暂不支持Text分享
     * 
     * @param content
     */
    public void shareText(String content) {
        Toast.makeText(mContext, "\u6682\u4e0d\u652f\u6301\u7eaf\u6587\u5b57\u5206\u4eab", Toast.LENGTH_SHORT).show();
    }

    public void shareImage(String title, Bitmap bitmap) {
        final Bundle params = new Bundle();
        // The text goes in as the summary, not as a title.
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, title);

        String imagePath = ShareUtil.saveBitmapToCacheDir(mContext, bitmap);
        // When the bitmap could not be saved the path is null and the share falls back to the
        // default type with no image key.
        if (imagePath != null) {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imagePath);

            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
                    QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        } else {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
                    QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        }
        doShareToQQ(params);
    }

    /**
     * 腾讯调用顺序 openSDK.shareToQQ --> onActivityResult --> shareListener
     * 
     * @param content
     * @param title
     * @param description
     * @param bitmap
     * @param url
     */
    public void shareWebpage(String content, String title, String description,
            Bitmap bitmap, String url) {
        final Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
        String picUrl = ShareUtil.saveBitmapToCacheDir(mContext, bitmap);
        // The image is optional here: if saving fails, the webpage is still shared with its title,
        // URL and summary.
        if (picUrl != null) {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, picUrl);
        }

        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
                QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        doShareToQQ(params);
    }

    private void doShareToQQ(final Bundle params) {
        // mContext must be an Activity, because the cast throws ClassCastException for any other
        // Context.
        mTencent.shareToQQ((Activity) mContext, params, qqShareListener);
    }

    /**
     * 需在宿主Activity的onActivityResult方法中调用
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the SDK route a result it recognizes to the listener; the extra handling below
        // applies only to the QQ share request, and only when it returned RESULT_OK.
        Tencent.onActivityResultData(requestCode, resultCode, data,
                qqShareListener);

        // 10103：QQ分享请求码
        if (requestCode == 10103) {
            if (resultCode == Activity.RESULT_OK) {
                Tencent.handleResultData(data, qqShareListener);
            }
        }
    }

    /**
     * Does the same result routing as the instance method, but with a listener the caller
     * supplies, so no TencentShare instance is needed.
     */
    public static void onActivityResult(int requestCode, int resultCode,
            Intent data, IUiListener shareListener) {
        Tencent.onActivityResultData(requestCode, resultCode, data,
                shareListener);

        if (requestCode == 10103) {
            if (resultCode == Activity.RESULT_OK) {
                Tencent.handleResultData(data, shareListener);
            }
        }
    }
}
