/*
 * Receives the intent the Weibo client returns to, passes it to the Weibo SDK through a
 * WeiBoShare, and sends the result as a local broadcast. The broadcast has action
 * com.dy.share.action and an integer extra share_result. A first launch and a relaunch with a new
 * intent both go through handleShareResult. The activity finishes right after handling, so it
 * never stays on screen.
 */
package com.dy.sso.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

/**
 * 处理微博返回的分享结果，并将结果以本地广播派发出去
 *
 */
public class ShareResultActivity extends Activity implements IWeiboHandler.Response{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        handleShareResult();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that handleShareResult reads the new intent and not the one that
        // first created the activity.
        setIntent(intent);

        handleShareResult();
    }

    private void handleShareResult() {
        String appPackage = getIntent().getStringExtra("_weibo_appPackage");
        // Only intents carrying the Weibo package extra go to the SDK, which calls onResponse
        // below; any other intent just finishes the activity.
        if(appPackage != null) {
            // 微博应用分享，回调处理
            WeiBoShare ws = new WeiBoShare(this);
            ws.handleWeiboResponse(getIntent(), this);
        }

        finish();
    }
    
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Maps the Weibo code to the broadcast code: 0 becomes 1, 1 becomes 2, 2 becomes 3, and
        // any other code is broadcast as 0.
        int shareResult = 0;
        // 微博错误码：0 成功，1 取消，2 失败
        switch (baseResp.errCode) {
            case 0:
                shareResult = 1;
                break;
            case 1:
                shareResult = 2;
                break;
            case 2:
                shareResult = 3;
                break;
            default:
                break;
        }
        
        handleShareResult(shareResult);
    }

    public void handleShareResult(int shareResult) {
        Intent shareResultIntent = new Intent();
        shareResultIntent.setAction("com.dy.share.action");
        shareResultIntent.putExtra("share_result", shareResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(shareResultIntent);
    }
}
