package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * STAND-IN for the old WeChat SDK (package com.tencent.mm.sdk, not served by any registry): a plain stand-in, no
 * WeChat service behind it; the WeChat app counts as not installed. A share request.
 */
public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public WXMediaMessage message;
        public int scene;
    }
}
