package com.jalnetro.jalnetro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalnetro.hannahpizzaliverpool";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "HannahPizzaLiverpool";
  public static final int VERSION_CODE = 60;
  public static final String VERSION_NAME = "4.1.6";
}
