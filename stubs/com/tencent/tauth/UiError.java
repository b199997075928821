package com.tencent.tauth;

/**
 * STAND-IN for the Tencent QQ SDK (not served by any registry): a plain stand-in, no QQ service behind it; the QQ
 * app counts as not installed. An error.
 */
public class UiError {
    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
