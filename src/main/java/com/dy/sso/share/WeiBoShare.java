/*
 * Builds Weibo multi-messages for text, image or webpage shares and sends them to the Weibo client
 * through the Weibo share SDK. Each share method first calls checkEnvironment, which registers the
 * app and checks the client's supported API level; if the check fails, nothing is sent. Sending
 * does not wait for an answer. The client's answer comes back as an intent that
 * ShareResultActivity passes to handleWeiboResponse, and through it to an IWeiboHandler.Response.
 */
package com.dy.sso.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.dy.sso.util.ThirdPartyConstants;
import com.dy.ssosdk.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.sina.weibo.sdk.utils.Utility;

public class WeiBoShare extends SharePlatform {

    private Context mContext;

    /**
     * Created in the constructor with the Weibo app key; every check, registration and send goes
     * through it.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;

    public WeiBoShare(Context context) {
        mContext = context;
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context,
                ThirdPartyConstants.getKuxiaoAppKeyForWeibo());
    }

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
        // Share types other than 1, 2 and 3 are ignored.
        default:
            break;
        }
    }

    public boolean isWeiboAppInstalled() {
        // 检测是否安装了微博
        return mWeiboShareAPI.isWeiboAppInstalled();
    }

    /**
     * 处理微博返回的分享结果
     * 
     * @param intent
     * @param response
     *            IWeiboHandler.Response
     */
    public void handleWeiboResponse(Intent intent,
            IWeiboHandler.Response response) {
        // The SDK parses the callback intent and reports the outcome to response.onResponse.
        mWeiboShareAPI.handleWeiboResponse(intent, response);
    }

    public void shareText(String content) {
        if (checkEnvironment()) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息
            weiboMessage.textObject = getTextObj(content);
            sendShareRequest(weiboMessage);
        }
    }

    public void shareImage(String content, Bitmap bitmap) {
        if (checkEnvironment()) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息
            // Null or empty text is left out, so the message then carries only the image.
            if (!TextUtils.isEmpty(content)) {
                weiboMessage.textObject = getTextObj(content);
            }
            weiboMessage.imageObject = getImageObj(bitmap);

            sendShareRequest(weiboMessage);
        }
    }

    public void shareWebpage(String content, String title, String description,
            Bitmap bitmap, String url) {
        if (checkEnvironment()) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息
            if (!TextUtils.isEmpty(content)) {
                weiboMessage.textObject = getTextObj(content);
            }
            // The webpage goes in mediaObject, built from the title, description, thumbnail bitmap
            // and URL.
            weiboMessage.mediaObject = getWebpageObj(title, description,
                    bitmap, url);
            sendShareRequest(weiboMessage);
        }
    }

    /**
     * 发送请求到微博，等待微博返回onResponse
     */
    private void sendShareRequest(WeiboMultiMessage weiboMessage) {
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();

        // The current time in milliseconds is the transaction id, so two requests made in the same
        // millisecond share an id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        mWeiboShareAPI.sendRequest(request);
    }

    /**
     * 检测是否支持微博客户端分享
     * 
     * @return
     */
    private boolean checkEnvironment() {
        // Returns true only when the SDK check passes, the app registers and the client reports a
        // supported API level of at least 10351. When checkEnvironment(true) itself returns false,
        // no toast is shown here.
        boolean result = false;
        try {
            //检测sdk和对应客户端
            if (mWeiboShareAPI.checkEnvironment(true)) {
                // Registration runs on every share attempt, before the version checks.
                mWeiboShareAPI.registerApp();  // 将应用注册到微博客户端
                if (mWeiboShareAPI.isWeiboAppSupportAPI()) {// 判断微博版本是否支持微博分享功能
                    int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
                    // For example, a client reporting 10350 gets the update-needed toast and the
                    // share is not sent.
                    if (supportApi >= 10351) {
                        result = true;
                    } else {
                        Toast.makeText(mContext, R.string.weibosdk_need_update_hint, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, R.string.weibosdk_not_support_api_hint, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (WeiboShareException e) {
            // A WeiboShareException from these calls is shown as a toast with its message, and the
            // method returns false.
            e.printStackTrace();
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    private TextObject getTextObj(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    private ImageObject getImageObj(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    private WebpageObject getWebpageObj(String title, String description,
            Bitmap bitmap, String url) {
        // 用于唯一标示一个多媒体资源
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID on each call, so each shared webpage counts as a separate resource.
        mediaObject.identify = Utility.generateGUID();

        /** 设置网页标题 */
        mediaObject.title = title;
        /** 设置网页描述 */
        mediaObject.description = description;
        
        // The bitmap is set as the thumbnail as it is given; it is not scaled here, unlike the
        // WeChat path.
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = url; // 设置link
        // The same fixed default text is attached to every webpage share.
        mediaObject.defaultText = "Webpage \u9ed8\u8ba4\u6587\u6848";

        return mediaObject;
    }
}
