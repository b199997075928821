package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.exception.WeiboShareException;

/**
 * STAND-IN for the old Weibo share SDK (package com.sina.weibo.sdk, not served by any registry): a plain stand-in,
 * no Weibo service behind it; the Weibo app counts as not installed. It hands out a link that finds no Weibo app: the environment check fails, nothing is sent.
 */
public final class WeiboShareSDK {
    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            public boolean isWeiboAppInstalled() {
                return false;
            }

            public boolean isWeiboAppSupportAPI() {
                return false;
            }

            public int getWeiboAppSupportAPI() {
                return 0;
            }

            public boolean registerApp() {
                return false;
            }

            public boolean checkEnvironment(boolean showDownloadDialog) throws WeiboShareException {
                throw new WeiboShareException("微博客户端未安装");
            }

            public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
                return false;
            }

            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                return false;
            }
        };
    }
}
