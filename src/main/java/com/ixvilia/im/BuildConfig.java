package com.ixvilia.im;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ixvilia.im";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qihu";
  public static final int VERSION_CODE = 382;
  public static final String VERSION_NAME = "3.8.2";
  public static final String PUSH_APP_ID_XIAOMI = "YOUR_XIAOMI_APP_ID";
  public static final String PUSH_APP_KEY_XIAOMI = "YOUR_XIAOMI_APP_KEY";
  public static final String BASE_URL = "https://api.service.example";
  public static final String BASE_CHAT_URL = "wss://chat.service.example:9810";
  public static final Boolean FLAG_DEBUG = false;
}
