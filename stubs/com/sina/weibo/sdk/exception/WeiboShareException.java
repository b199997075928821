package com.sina.weibo.sdk.exception;

/**
 * STAND-IN for the old Weibo share SDK (package com.sina.weibo.sdk, not served by any registry): a plain stand-in,
 * no Weibo service behind it; the Weibo app counts as not installed.
 */
public class WeiboShareException extends Exception {
    public WeiboShareException(String message) {
        super(message);
    }
}
