package com.calnotix.audiorecord;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.calnotix.audiorecord";
  public static final String FLAVOR = "hk3";
  public static final boolean LOGGER_ENABLE = false;
  public static final int VERSION_CODE = 116;
  public static final String VERSION_NAME = "2.8.1";
}
