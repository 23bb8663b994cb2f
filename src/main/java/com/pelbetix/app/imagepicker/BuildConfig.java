package com.pelbetix.app.imagepicker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pelbetix.app.imagepicker";
  public static final String BUILD_TYPE = "release";
}
