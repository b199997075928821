/*
 * Activity that hosts the platform share helpers and forwards their replies. The getters create
 * each helper lazily and then reuse it. Weibo replies arriving through onNewIntent go to
 * weiBoShare.handleWeiboResponse with this activity as the IWeiboHandler.Response, which leads
 * back to onResponse. QQ activity results go to tencentShare.onActivityResult. onResponse shows
 * one toast for each of the three Weibo result codes it handles.
 */
package com.dy.sso.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dy.ssosdk.R;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;

@SuppressWarnings("unused")
public class ShareActivity extends Activity implements IWeiboHandler.Response
{
    private WeiBoShare weiBoShare;
    private WeiXinShare weixinShare;
    private TencentShare tencentShare;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && weiBoShare != null)
        {
            weiBoShare.handleWeiboResponse(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A reply is forwarded only if getWeiBoShare has already created the helper in this
        // activity instance.
        if (weiBoShare != null)
        {
            weiBoShare.handleWeiboResponse(intent, this);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ results reach the SDK only after getTencentShare has been called; otherwise they are
        // dropped here.
        if (tencentShare != null)
        {
            tencentShare.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp)
    {
        // Error codes other than these three show no toast.
        switch (baseResp.errCode)
        {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, R.string.share_success, Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, R.string.share_cancel, Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                // The failure toast adds the SDK's errMsg after the localized failure text.
                Toast.makeText(this, getString(R.string.share_fail) + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
    }

    public WeiBoShare getWeiBoShare()
    {
        // Creating the helper lazily and keeping it means repeated calls return the same instance,
        // so onNewIntent reaches the helper that started the share.
        if (weiBoShare == null)
        {
            weiBoShare = new WeiBoShare(this);
        }
        return weiBoShare;
    }

    public WeiXinShare getWeixinShare()
    {
        if (weixinShare == null)
        {
            weixinShare = new WeiXinShare(this);
        }
        return weixinShare;
    }

    public TencentShare getTencentShare()
    {
        if (tencentShare == null)
        {
            tencentShare = new TencentShare(this);
        }
        return tencentShare;
    }
}
