package com.zalvovik.hiperwebroutes;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvovik.hiperwebroutes";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3016;
  public static final String VERSION_NAME = "3.0.16";
}
