package com.quatano.dmax;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.quatano.dmax.prod";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "AndroidTVDMAX";
  public static final int VERSION_CODE = 30002;
  public static final String VERSION_NAME = "3.00.02";
  public static final String FLAVOR_variant = "DMAX";
  public static final String FLAVOR_all = "AndroidTV";
}
