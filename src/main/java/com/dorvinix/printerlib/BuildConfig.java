package com.dorvinix.printerlib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG_ENABLED = Boolean.parseBoolean("true");
  public static final String DEFAULT_TAG = "";
  public static final String VERSION_NAME = "1.0";
  public static final String PACKAGE_NAME = "com.dorvinix.printerlib";
  public static final int PRINTER_TYPE = 1;
  public static final String BUILD_TYPE = "debug";
}
