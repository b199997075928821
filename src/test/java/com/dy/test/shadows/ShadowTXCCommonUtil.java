package com.dy.test.shadows;

import com.tencent.liteav.basic.util.TXCCommonUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native part of the LiteAV SDK's common helper under Robolectric: its library can't load on the JVM, so the SDK
 * version it reports is the served package's.
 */
@Implements(value = TXCCommonUtil.class, isInAndroidSdk = false)
public class ShadowTXCCommonUtil {

    @Implementation
    protected static String nativeGetSDKVersion() {
        return "9.1.10566";
    }
}
