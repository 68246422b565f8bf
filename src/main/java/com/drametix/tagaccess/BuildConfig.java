package com.drametix.tagaccess;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drametix.tagaccess";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "defaultDevice";
  public static final int VERSION_CODE = 10005;
  public static final String VERSION_NAME = "1.0.5";
}
