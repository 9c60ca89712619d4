package com.calravel;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.publicmediaapps.gpbclassical";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "gpbClassical";

  public static final int VERSION_CODE = 352;

  public static final String VERSION_NAME = "4.5.37";
}
