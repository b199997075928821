package com.tencent.tauth;

/**
 * STAND-IN for the Tencent QQ SDK (not served by any registry): a plain stand-in, no QQ service behind it; the QQ
 * app counts as not installed. What a share ends in.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
