package com.dy.sso.view;

import com.dy.sso.bean.SSOHTTP;

/**
 * What a login ends in.
 */
public interface SSOListener {
    void onComplete(SSOHTTP data);

    void onCancel();
}
