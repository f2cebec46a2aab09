package com.prideza.gtspl_sdk;

public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "com.prideza.gtspl_sdk";
    public static final long VERSION_CODE = 1L;
    public static final String VERSION_NAME = "1.0.0";
}
