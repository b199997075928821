/*
 * Extends the HTTP cache callback with a keyTag string that is set once at construction and read
 * back through getKeyTag; both the success and error callbacks have empty bodies.
 */
package com.dy.rcp.bean;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

public class SearchHCacheCallback extends HCallback.HCacheCallback {

    private String keyTag;

    public SearchHCacheCallback(String keyTag) {
        this.keyTag = keyTag;
    }

    public String getKeyTag() {
        return keyTag;
    }

    @Override
    public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {

    }

    @Override
    public void onError(CBase cBase, String s, Throwable throwable) throws Exception {

    }
}
