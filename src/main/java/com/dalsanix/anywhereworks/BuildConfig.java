package com.dalsanix.anywhereworks;

/**
 * Build constants of the app (debug build).
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.dalsanix.anywhereworks";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1097;
  public static final String VERSION_NAME = "1.0.0.20260114";
}
