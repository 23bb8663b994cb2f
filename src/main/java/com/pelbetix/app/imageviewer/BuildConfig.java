package com.pelbetix.app.imageviewer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelbetix.app.imageviewer";
  public static final String BUILD_TYPE = "release";
}
