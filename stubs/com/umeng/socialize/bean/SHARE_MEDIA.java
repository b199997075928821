package com.umeng.socialize.bean;

/** STAND-IN for the Umeng share SDK (see {@link com.umeng.socialize.UMShareAPI}): the platforms the code names. */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ
}
