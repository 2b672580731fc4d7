package com.mibetec.itamsmobile;

/** Build constants: the application id, the version, and whether this is a debug or a release build. */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mibetec.itamsmobile";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.8";
  public static final int VERSION_CODE = 9;
}
