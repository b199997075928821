package com.sina.weibo.sdk.api.share;

/**
 * STAND-IN for the old Weibo share SDK (package com.sina.weibo.sdk, not served by any registry): a plain stand-in,
 * no Weibo service behind it; the Weibo app counts as not installed. The Weibo app's answer to a request.
 */
public abstract class BaseResponse {
    public int errCode;
    public String errMsg;
}
