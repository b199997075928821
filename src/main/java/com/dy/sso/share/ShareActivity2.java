/*
 * Short-lived activity that performs one share and closes. getShareIntent packs a ShareParams into
 * a Bundle stored under "share_params". onCreate then runs handleShareIntent to unpack it, and
 * handleShare to validate it, build the platform helper, call share and finish. Callers should
 * start it with startShareActivityForResult so the result arrives with Share.REQUEST_SHARE. A
 * Weibo reply reaching onResponse is mapped to a Share.RESULT_* code and returned through
 * setResult.
 */
package com.dy.sso.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;

@SuppressWarnings("unused")
public class ShareActivity2 extends Activity implements IWeiboHandler.Response
{
    private SharePlatform mSharePlatform;

    public static final String TAG = "Share";

    private ShareParams mShareParams;

    public static Intent getShareIntent(Context context, ShareParams params)
    {
        Intent intent = new Intent(context, ShareActivity2.class);
        Bundle bundle = new Bundle();
        // Only the fields written by ShareParams.toBundle travel with the intent; the Bitmap field
        // is not among them, so images must be set as bitmapData.
        params.toBundle(bundle);
        intent.putExtra("share_params", bundle);
        return intent;
    }

    @SuppressWarnings("unused")
    public static void startShareActivityForResult(Activity activity, ShareParams params)
    {
        activity.startActivityForResult(getShareIntent(activity, params), Share.REQUEST_SHARE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "ShareActivity is onCreate()");
        if (savedInstanceState != null && mSharePlatform != null && mSharePlatform instanceof WeiBoShare)
        {
            WeiBoShare ws = (WeiBoShare) mSharePlatform;
            ws.handleWeiboResponse(getIntent(), this);
        }
        // handleShareIntent must run first because it fills mShareParams, which handleShare reads.
        // finish() does not return from onCreate, so handleShare still runs. With no bundle,
        // mShareParams stays null, the check fails, and it finishes again.
        handleShareIntent();
        handleShare();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i(TAG, "ShareActivity is onResume()");

    }

    protected void handleShare()
    {
        if (!checkShareParamsIsValid())
        {
            Log.i(TAG, "ShareParams is invalid!");
            finish();
        }
        else
        {
            // Cleared first so that a platform code with no matching case leaves no helper, and
            // share is skipped.
            mSharePlatform = null;
            switch (mShareParams.getPlatformType())
            {
                case Share.PLATFORM_WEIBO:
                    mSharePlatform = new WeiBoShare(this);
                    break;
                case Share.PLATFORM_WEIXIN:
                case Share.PLATFORM_WEIXIN_TIMELINE:
                    mSharePlatform = new WeiXinShare(this);
                    break;
                case Share.PLATFORM_QQ:
                    mSharePlatform = new TencentShare(this);
                    break;
            }
            if (mSharePlatform != null)
            {
                mSharePlatform.share(mShareParams);
            }
            // finish() is called right after share() returns, whichever platform was chosen.
            finish();
        }

    }

    public boolean checkShareParamsIsValid()
    {
        if (mShareParams != null)
        {
            // A share type that matches no case passes the check. For example, shareType 7 with
            // empty text still returns true.
            switch (mShareParams.getShareType())
            {
                case Share.SHARE_TEXT:
                    if (TextUtils.isEmpty(mShareParams.getText()))
                    {
                        return false;
                    }
                    break;
                case Share.SHARE_IMAGE:
                    if (mShareParams.getBitmapData() == null)
                    {
                        return false;
                    }
                    break;
                case Share.SHARE_WEBPAGE:
                    // A webpage share needs both thumbnail bytes and a URL; its text and title are
                    // not checked.
                    if (mShareParams.getBitmapData() == null || TextUtils.isEmpty(mShareParams.getUrl()))
                    {
                        return false;
                    }
                    break;
            }
            return true;
        }
        return false;
    }

    public void handleShareIntent()
    {
        boolean isValid = false;
        Bundle bundle = getIntent().getBundleExtra("share_params");
        if (bundle != null)
        {
            mShareParams = new ShareParams();
            mShareParams.fromBundle(bundle);
            // Bundle.getInt returns 0 for a missing key, so 0 here means the value was never set.
            if (mShareParams.getPlatformType() != 0 && mShareParams.getShareType() != 0)
            {
                isValid = true;
            }
        }

        if (!isValid)
        {
            Log.i(TAG, "ShareParams is invalid!");
            finish();
        }
    }

    @SuppressWarnings("unused")
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.i(TAG, "ShareActivity is onNewIntent()");
        // Only the Weibo helper receives new intents; other platforms ignore them here.
        if (mSharePlatform != null && mSharePlatform instanceof WeiBoShare)
        {
            WeiBoShare ws = (WeiBoShare) mSharePlatform;
            ws.handleWeiboResponse(intent, this);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp)
    {
        // Weibo codes other than these three leave result at 0, which equals
        // Activity.RESULT_CANCELED and which Share.handleShareResult ignores.
        int result = 0;
        switch (baseResp.errCode)
        {
            case WBConstants.ErrorCode.ERR_OK:
                result = Share.RESULT_SUCCESS;
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                result = Share.RESULT_CANCEL;
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                result = Share.RESULT_FAIL;
                break;
        }
        handleShareResult(result);
    }

    public void handleShareResult(int result)
    {
        // setResult must come before finish() for the code to reach the caller's onActivityResult.
        setResult(result);
        finish();
    }

    @SuppressWarnings("unused")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "ShareActivity is onActivityResult()");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.i(TAG, "ShareActivity is onDestroy()");

    }
}
