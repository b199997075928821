/*
 * Abstract base for share platforms; each subclass sends a ShareParams payload to its client in
 * share.
 */
package com.dy.sso.share;

public abstract class SharePlatform {

    /**
     * share
     * 
     * @param params
     */
    protected abstract void share(ShareParams params);

}
