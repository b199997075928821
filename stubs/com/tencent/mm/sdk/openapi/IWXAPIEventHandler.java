package com.tencent.mm.sdk.openapi;

/**
 * STAND-IN for the old WeChat SDK (package com.tencent.mm.sdk, not served by any registry): a plain stand-in, no
 * WeChat service behind it; the WeChat app counts as not installed. What the WeChat app answers to.
 */
public interface IWXAPIEventHandler {
}
