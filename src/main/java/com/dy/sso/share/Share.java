/*
 * Static entry point for sharing to Weibo, WeChat (chat or timeline) and QQ. It defines the
 * share-type, platform and result codes that ShareParams and both share activities use.
 * handleShare maps a platform code to a SharePlatform implementation and calls share once. Results
 * come back by one of two paths. The first is an activity result with REQUEST_SHARE, which
 * ShareActivity2 sets. The second is a local broadcast with RESULT_ACTION carrying RESULT_KEY,
 * which the QQ listener sends. Receivers register with getBroadCastIntentFilter and pass each
 * received Intent to handleShareResult(cb, data).
 */
package com.dy.sso.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class Share
{
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 3;

    /**
     * Request code that ShareActivity2.startShareActivityForResult uses; the four-argument
     * handleShareResult ignores any other code.
     */
    public static final int REQUEST_SHARE = 0x06;

    public static final int PLATFORM_WEIBO = 1;
    public static final int PLATFORM_WEIXIN = 2;
    public static final int PLATFORM_WEIXIN_TIMELINE = 3;
    public static final int PLATFORM_QQ = 4;

    /**
     * These codes also serve as activity result codes through ShareActivity2.setResult.
     * Activity.RESULT_CANCELED is 0, which falls into none of these cases and produces no
     * callback.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_CANCEL = 2;
    public static final int RESULT_FAIL = 3;

    public static final String RESULT_ACTION = "com.dy.share.action";
    public static final String RESULT_KEY = "share_result";

    public interface ShareResultCallback
    {
        void onSuccess();

        void onCancel();

        void onFail();
    }

    public static IntentFilter getBroadCastIntentFilter()
    {
        IntentFilter intentFilter = new IntentFilter(RESULT_ACTION);
        return intentFilter;
    }

    public static void handleShare(Activity act, ShareParams params)
    {
        SharePlatform mSharePlatform = null;
        // Any other code, including 0 when no platform was set, leaves mSharePlatform null, and
        // nothing is shared.
        switch (params.getPlatformType())
        {
            case PLATFORM_WEIBO:
                mSharePlatform = new WeiBoShare(act);
                break;
            case PLATFORM_WEIXIN:
            // Both WeChat targets use one implementation; which target to use is still read from
            // params.
            case PLATFORM_WEIXIN_TIMELINE:
                mSharePlatform = new WeiXinShare(act);
                break;
            case PLATFORM_QQ:
                mSharePlatform = new TencentShare(act);
                break;
        }
        if (mSharePlatform != null)
        {
            mSharePlatform.share(params);
        }
    }

    public static void handleShareResult(ShareResultCallback cb, int requestCode, int resultCode, Intent data)
    {
        // resultCode is matched against Share.RESULT_*, not Activity.RESULT_OK (-1), so an
        // ordinary OK result triggers no callback.
        if (requestCode == REQUEST_SHARE)
        {
            switch (resultCode)
            {
                case RESULT_SUCCESS:
                    cb.onSuccess();
                    break;
                case RESULT_CANCEL:
                    cb.onCancel();
                    break;
                case RESULT_FAIL:
                    cb.onFail();
                    break;
            }
        }
    }

    public static void handleShareResult(ShareResultCallback cb, Intent data)
    {
        // A missing extra defaults to 0, which matches no case, so the callback is not invoked.
        int result = data.getIntExtra(RESULT_KEY, 0);
        switch (result)
        {
            case RESULT_SUCCESS:
                cb.onSuccess();
                break;
            case RESULT_CANCEL:
                cb.onCancel();
                break;
            case RESULT_FAIL:
                cb.onFail();
                break;
        }
    }

    public static IUiListener getQQShareListener(final Context context)
    {
        return new IUiListener()
        {
            // A helper that belongs only to this anonymous class and is not part of IUiListener.
            // LocalBroadcastManager delivers the intent only to receivers registered in this app
            // process.
            public void handleShareResult(int result)
            {
                Intent intent = new Intent();
                intent.setAction(RESULT_ACTION);
                intent.putExtra(RESULT_KEY, result);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void onComplete(Object response)
            {
                // A completed QQ share becomes RESULT_SUCCESS; the response object itself is not
                // forwarded.
                handleShareResult(RESULT_SUCCESS);
            }

            @Override
            public void onError(UiError uiError)
            {
                handleShareResult(RESULT_FAIL);
            }

            @Override
            public void onCancel()
            {
                handleShareResult(RESULT_CANCEL);
            }
        };
    }

}
