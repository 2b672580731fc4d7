package com.mibetec.itamsmobile;

/**替代数据类，一个用于区分两种构建类型（调试 Vs 发布）之间的功能*/
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mibetec.itamsmobile";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.8";
  public static final int VERSION_CODE = 9;
}
