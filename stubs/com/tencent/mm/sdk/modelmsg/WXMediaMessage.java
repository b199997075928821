package com.tencent.mm.sdk.modelmsg;

/**
 * STAND-IN for the old WeChat SDK (package com.tencent.mm.sdk, not served by any registry): a plain stand-in, no
 * WeChat service behind it; the WeChat app counts as not installed. A shared message.
 */
public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** What a message carries. */
    public interface IMediaObject {
    }
}
