package com.dy.aikexue.csdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dy.aikexue.csdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from build type: release
  public static final String DOMAIN_DATA = "{\"chk\":{\"mobile\":\"http://m.stage1.example\",\"res\":\"http://res-test.example/\",\"akx\":\"http://api.stage1.example/\",\"cocos\":\"http://assets-test.example/base_android.json\",\"common\":\"http://assets-test.example/res_android/common/1/common1.zip\",\"host\":\"api.stage1.example\",\"sso\":\"http://auth.stage1.example/\",\"wx\":\"https://api.weixin.qq.com/\",\"uload\":\"http://files.stage1.example/usr/api/uload/\"},\"chk2\":{\"mobile\":\"http://m.stage2.example\",\"res\":\"http://res-test.example/\",\"akx\":\"http://api.stage2.example/\",\"cocos\":\"http://assets-test.example/base_android.json\",\"common\":\"http://assets-test.example/res_android/common/1/common1.zip\",\"host\":\"api.stage2.example\",\"sso\":\"http://auth.stage2.example/\",\"wx\":\"https://api.weixin.qq.com/\",\"uload\":\"http://files.stage2.example/usr/api/uload/\"},\"dev\":{\"mobile\":\"http://m.dev.example\",\"res\":\"http://res-test.example/\",\"akx\":\"http://api.dev.example/\",\"cocos\":\"http://assets-test.example/base_android.json\",\"common\":\"http://assets-test.example/res_android/common/1/common1.zip\",\"host\":\"api.dev.example\",\"sso\":\"http://auth.dev.example/\",\"wx\":\"https://api.weixin.qq.com/\",\"uload\":\"http://files.dev.example/usr/api/uload/\"},\"local\":{\"mobile\":\"http://localhost:18181/akxm\",\"res\":\"http://localhost:18181/akxres/\",\"akx\":\"http://localhost:18181/akx/\",\"cocos\":\"http://localhost:18181/akxres/base_android.json\",\"common\":\"http://localhost:18181/akxres/res_android/common/1/common1.zip\",\"host\":\"localhost\",\"sso\":\"http://localhost:18181/akxsso/\",\"wx\":\"http://localhost:18181/wx/\",\"uload\":\"http://localhost:18181/akxfile/usr/api/uload/\"},\"releases\":{\"mobile\":\"http://m.prod.example\",\"res\":\"http://res-test.example/\",\"akx\":\"http://api.prod.example/\",\"cocos\":\"http://assets.prod.example/base_android.json\",\"common\":\"http://assets.prod.example/res_android/common/1/common1.zip\",\"host\":\"api.prod.example\",\"sso\":\"http://auth.prod.example/\",\"wx\":\"https://api.weixin.qq.com/\",\"uload\":\"http://files.stage2.example/usr/api/uload/\"}}";
  public static final String DOMAIN_KEY_HOST = "host";
  public static final String DOMAIN_KEY_AKX = "akx";
  public static final String DOMAIN_KEY_SSO = "sso";
  public static final String DOMAIN_KEY_ULOAD = "uload";
  public static final String DOMAIN_KEY_COCOS = "cocos";
  public static final String DOMAIN_KEY_COMMON = "common";
  public static final boolean IS_LOG = Boolean.parseBoolean("true");
}
