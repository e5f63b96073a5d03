package lorritro.hearing.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "lorritro.hearing.core";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION_NAME = "0.8.7";
}
