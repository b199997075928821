package com.tencent.mm.sdk.modelbase;

/**
 * STAND-IN for the old WeChat SDK (package com.tencent.mm.sdk, not served by any registry): a plain stand-in, no
 * WeChat service behind it; the WeChat app counts as not installed. A request to the WeChat app.
 */
public abstract class BaseReq {
    public String transaction;
}
