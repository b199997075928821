/*
 * Shares text, images and webpages to WeChat through the WeChat open SDK, either to a chat session
 * or to the timeline. The constructor creates and registers the API with the WeChat app key. It
 * also records once whether the client's API level reaches TIMELINE_SUPPORTED_VERSION. share picks
 * the timeline for platform type 3 and chooses a builder by share type. Each builder checks that
 * WeChat is installed, fills a WXMediaMessage and hands it to sendShareRequest, which refuses
 * timeline shares the client cannot handle. Results come back as intents passed to handleIntent.
 */
package com.dy.sso.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.dy.sso.util.ThirdPartyConstants;
import com.dy.ssosdk.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeiXinShare extends SharePlatform {

    private Context mContext;
    private IWXAPI mWeiXinShareAPI = null;
    /**
     * Set only in the constructor, so the client is not checked again while this instance lives.
     */
    private boolean mIsSupportTimeline = false; // 是否支持分享朋友圈

    public WeiXinShare(Context context) {
        mContext = context;
        mWeiXinShareAPI = WXAPIFactory.createWXAPI(context,
                ThirdPartyConstants.getKuxiaoAppKeyForWechat(), true);
        // The app is registered at construction, before any request can be sent.
        mWeiXinShareAPI.registerApp(ThirdPartyConstants
                .getKuxiaoAppKeyForWechat());

        // 判断当前微信是否支持分享朋友圈
        mIsSupportTimeline = mWeiXinShareAPI.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;

    }

    @Override
    protected void share(ShareParams params) {
        // Any platform type other than 3 shares to a chat session.
        boolean isTimeline = false;
        // 平台类型 3：微信朋友圈
        if (params.getPlatformType() == 3) {
            isTimeline = true;
        }

        // 1 文字，2 图片，3 网页
        switch (params.getShareType()) {
        case 1:
            shareText(params.getText(), isTimeline);
            break;
        case 2:
            shareImage(params.getBitmap(), isTimeline);
            break;
        case 3:
            shareWebpage(params.getTitle(), params.getDescription(),
                    params.getBitmap(), params.getUrl(), isTimeline);
            break;
        default:
            break;
        }
    }

    public boolean isWeiXinAppInstalled() {
        // 检测是否安装了微信
        return mWeiXinShareAPI.isWXAppInstalled();
    }

    /**
     * 处理微信返回的分享结果
     * 
     * @param intent
     * @param response
     *            IWXAPIEventHandler
     */
    public void handleIntent(Intent intent, IWXAPIEventHandler response) {
        mWeiXinShareAPI.handleIntent(intent, response);
    }

    /**
     * 检测是否安装了微信客户端
     * 
     * @return
     */
    private boolean checkEnvironment() {
        boolean result = false;
        // Only installation is checked here; the API level matters only for timeline shares, in
        // sendShareRequest.
        if (!isWeiXinAppInstalled()) {
            Toast.makeText(mContext, R.string.weixin_need_install_hint,
                    Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * The overloads without isTimeline always share to a chat session.
     */
    public void shareText(final String content) {
        shareText(content, false);
    }

    /**
     * 分享文字
     * 
     * @param content
     * @param isTimeline
     */
    public void shareText(final String content, final boolean isTimeline) {
        if (checkEnvironment()) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = content;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            // The same text also fills the message description.
            msg.description = content;

            sendShareRequest(msg, "text", isTimeline);
        }
    }

    public void shareImage(final Bitmap bitmap) {
        shareImage(bitmap, false);
    }

    public void shareImage(final Bitmap bitmap, final boolean isTimeline) {
        if (checkEnvironment()) {
            WXImageObject imgObj = new WXImageObject(bitmap);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // The thumbnail is a copy of the bitmap scaled to exactly 150 by 150, stretched
            // whatever its aspect ratio, then turned into bytes by ShareUtil.
            msg.thumbData = ShareUtil.bmpToByteArray(Bitmap
                    .createScaledBitmap(bitmap, 150, 150, true), false);

            sendShareRequest(msg, "img", isTimeline);
        }
    }

    public void shareWebpage(String title, String description, Bitmap bitmap,
            String url) {
        shareWebpage(title, description, bitmap, url, false);
    }

    public void shareWebpage(String title, String description, Bitmap bitmap,
            String url, final boolean isTimeline) {
        if (checkEnvironment()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            // Uses the same 150 by 150 thumbnail as image shares.
            msg.thumbData = ShareUtil.bmpToByteArray(Bitmap
                    .createScaledBitmap(bitmap, 150, 150, true), false);

            sendShareRequest(msg, "webpage", isTimeline);
        }
    }

    /**
     * 发送请求到微信，等待微信返回onResp
     */
    private void sendShareRequest(WXMediaMessage msg, String tag,
            final boolean isTimeline) {
        // The message is already built when this check runs, so an unsupported timeline share only
        // shows the toast and sends nothing.
        if (isTimeline && !mIsSupportTimeline) {
            Toast.makeText(mContext, R.string.weixin_not_support_timeline_hint,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(tag);
        req.message = msg;
        // Chooses between the timeline scene and the chat session scene.
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        mWeiXinShareAPI.sendReq(req);
    }

    /**
     * For example, tag "img" at time 12345 gives "img12345"; a null tag gives only the millisecond
     * count.
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }
    
    /**
     * Compared with getWXAppSupportAPI in the constructor; a client reporting a lower level cannot
     * share to the timeline.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
}
