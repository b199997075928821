package com.sina.weibo.sdk.api.share;

/**
 * STAND-IN for the old Weibo share SDK (package com.sina.weibo.sdk, not served by any registry): a plain stand-in,
 * no Weibo service behind it; the Weibo app counts as not installed.
 */
public interface IWeiboHandler {
    /** What the Weibo app answers to. */
    interface Response {
        void onResponse(BaseResponse response);
    }
}
