package com.taldato.google360;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.taldato.google360";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.2";
  // Fields from build type: release
  public static final String GA_VERSION = "1";
  public static final String GA_DATA_SOURCE = "app";
  public static final String GA_SERVER = "https://www.google-analytics.com/";
}
