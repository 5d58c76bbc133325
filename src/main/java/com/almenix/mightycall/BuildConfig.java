package com.almenix.mightycall;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.almenix.mightycall";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "mightycall";

  public static final int VERSION_CODE = 1212;

  public static final String VERSION_NAME = "5.86.0";
}
