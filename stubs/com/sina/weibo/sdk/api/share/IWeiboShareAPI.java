package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.exception.WeiboShareException;

/**
 * STAND-IN for the old Weibo share SDK (package com.sina.weibo.sdk, not served by any registry): a plain stand-in,
 * no Weibo service behind it; the Weibo app counts as not installed. The link to the Weibo app.
 */
public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    int getWeiboAppSupportAPI();

    boolean registerApp();

    boolean checkEnvironment(boolean showDownloadDialog) throws WeiboShareException;

    boolean sendRequest(SendMultiMessageToWeiboRequest request);

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
